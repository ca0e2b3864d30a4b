package com.pelnovio.ojb.platforms;

/** Platform to communicate with MySQL databases. */
public class MySQLPlatform extends Platform {
	/** Package visible for instantiation by base class. */
	MySQLPlatform() {
		super("MySQL", "MySQL", "mysql", "com.mysql.jdbc.Driver");
		// Replaces the base default login "sa".
		username = "root";
	}

	/** @see com.pelnovio.ojb.platforms.Platform#getDBAlias(String,int,String,boolean) */
	public String getDBAlias(
		String sHostName,
		int iPortNumber,
		String sDatabaseName,
		boolean bLocalhostSupplied) {
		// The flag is passed through unchanged, so localhost handling stays with the base class.
		String sAlias =
			super.getDBAlias(
				sHostName,
				iPortNumber,
				sDatabaseName,
				bLocalhostSupplied);
		// Without a name, a trailing slash is still added. Example: host "db", port 3306 gives
		// "//db:3306/".
		if (sDatabaseName == null || sDatabaseName.equals(""))
			sAlias += "/";
		return sAlias;
	}
}
