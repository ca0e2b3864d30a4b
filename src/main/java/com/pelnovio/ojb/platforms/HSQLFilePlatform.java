package com.pelnovio.ojb.platforms;

import org.apache.regexp.RE;

/** Platform to communicate with Hypersonic SQL (HSQL) file databases. */
public class HSQLFilePlatform extends HSQLPlatform {
	/** Package visible for instantiation by base class. */
	HSQLFilePlatform() {
		super("Hypersonic SQL - File", "Hsqldb");
	}

	/** @see com.pelnovio.ojb.platforms.Platform#databaseNameIsFilename() */
	public boolean databaseNameIsFilename() {
		// Makes databaseExists check for a file named alias plus ".script" instead of opening a
		// connection.
		return true;
	}

	/**
	 * @see com.pelnovio.ojb.platforms.Platform#getDBAlias(String,int,String)
	 */
	public String getDBAlias(
		String sHostName,
		int iPortNumber,
		String sDatabaseName) {
		// Chop off last dot, it's the file extension
		String sFileSeparator = System.getProperty("file.separator", "/");
		// Strips a last extension that holds no separator or further dot. Host and port are
		// ignored. Example: "data/test.script" gives "data/test", while "data.v1/test" stays
		// unchanged.
		return new RE("\\..[^" + sFileSeparator + "\\..]*$").subst(
			sDatabaseName,
			"");
	}

	/** @see com.pelnovio.ojb.platforms.Platform#usesServer() */
	public boolean usesServer() {
		// Through the base class, this turns off hostname, port, username and password input.
		return false;
	}
}
