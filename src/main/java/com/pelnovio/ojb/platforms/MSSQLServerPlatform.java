package com.pelnovio.ojb.platforms;

/**
 * Platform to communicate with Microsoft SQL Server databases.
 */
public class MSSQLServerPlatform extends Platform {
	/** Package visible for instantiation by base class. */
	MSSQLServerPlatform() {
		super(
			"SQL Server",
			"MsSQLServer",
			"microsoft:sqlserver",
			"com.microsoft.jdbc.sqlserver.SQLServerDriver");
	}
}
