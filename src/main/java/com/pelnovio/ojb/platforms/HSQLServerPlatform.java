package com.pelnovio.ojb.platforms;

/** Platform to communicate with Hypersonic SQL (HSQL) server databases. */
public class HSQLServerPlatform extends HSQLPlatform {
	/** Package visible for instantiation by base class. */
	HSQLServerPlatform() {
		// Shares the DBMS name "Hsqldb" with the file and in-memory platforms, so that map key
		// goes to whichever registers last.
		super("Hypersonic SQL - Server", "Hsqldb");
	}

	/** @see com.pelnovio.ojb.platforms.Platform#acceptsDatabaseName() */
	public boolean acceptsDatabaseName() {
		return false;
	}

	/**
	 * Get database alias as URL.
	 * 
	 * @see com.pelnovio.ojb.platforms.Platform#getDBAlias(String,int,String)
	 */
	public String getDBAlias(
		String sHostName,
		int iPortNumber,
		String sDatabaseName) {
		// The database name is left out of the server alias
		return "hsql:"
			+ super.getDBAlias(
				sHostName,
				iPortNumber,
				"",
				(iPortNumber != 0));
	}
}
