package com.pelnovio.ojb.platforms;

import com.pelnovio.ojb.Database;

/**
 * Platform to communicate with Hypersonic SQL (HSQL) in-memory databases.
 */
public class HSQLInMemoryPlatform extends HSQLPlatform {
	/** Package visible for instantiation by base class. */
	HSQLInMemoryPlatform() {
		super("Hypersonic SQL - In-Memory", "Hsqldb");
	}

	/** @see com.pelnovio.ojb.platforms.Platform#acceptsDatabaseName() */
	public boolean acceptsDatabaseName() {
		// requiresDatabaseName follows this, so a name is neither accepted nor required.
		return false;
	}

	/** @see com.pelnovio.ojb.platforms.Platform#databaseExists(Database) */
	public boolean databaseExists(Database database) {
		// Always false, but isAutoCreate makes createDatabase a no-op here anyway.
		return false;
	}

	/**
	 * @see com.pelnovio.ojb.platforms.Platform#getDBAlias(String,int,String)
	 */
	public String getDBAlias(
		String sHostName,
		int iPortNumber,
		String sDatabaseName) {
		// Host, port and name are all ignored. The URL is always "jdbc:hsqldb:.".
		return ".";
	}

	/** @see com.pelnovio.ojb.platforms.Platform#usesServer() */
	public boolean usesServer() {
		// Turns off hostname, port, username and password input.
		return false;
	}
}
