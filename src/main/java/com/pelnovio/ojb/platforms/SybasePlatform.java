package com.pelnovio.ojb.platforms;

/** Platform to communicate with Sybase databases. */
public class SybasePlatform extends Platform {
	/** Creates the generic Sybase platform. */
	public SybasePlatform() {
		// Pretty name, DBMS name and short name are all "Sybase".
		this("Sybase", "Sybase");
	}

	/**
	 * Constructor for subclass instantiations.
	 * 
	 * @param sPrettyName Display name response from 
	 * {@link #getPrettyName}.  See the returned String for 
	 * more information.
	 * @param sDBMSName Raw DBMS name as returned by JDBC.
	 */
	SybasePlatform(String sPrettyName, String sDBMSName) {
		// All Sybase variants share this driver, so they register together or not at all.
		super(
			sPrettyName,
			sDBMSName,
			"sybase",
			"com.sybase.jdbc2.jdbc.SybDriver");
	}

}
