package com.pelnovio.ojb.platforms;

/** Abstract base class for the Hypersonic SQL platforms. */
public abstract class HSQLPlatform extends Platform {
	/**
	 * Protected constructor for subclass instantiations.
	 * 
	 * @param sPrettyName Display name response from 
	 * {@link #getPrettyName}.  See the returned String for 
	 * more information.
	 * @param sDBMSName Raw DBMS name as returned by JDBC.
	 */
	protected HSQLPlatform(String sPrettyName, String sDBMSName) {
		// All HSQL variants share this driver, so all of them register or none do.
		super(sPrettyName, sDBMSName, "hsqldb", "org.hsqldb.jdbcDriver");
	}

	/**
	 * @see com.pelnovio.ojb.platforms.Platform#isAutoCreate()
	 */
	public boolean isAutoCreate() {
	    // createDatabase issues no statement, because the database appears on first connection.
	    return true;
	}
}
