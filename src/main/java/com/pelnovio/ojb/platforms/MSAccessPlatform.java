package com.pelnovio.ojb.platforms;

/** Platform to communicate with MS Access databases. */
public class MSAccessPlatform extends Platform {
	/** Package visible for instantiation by base class. */
	MSAccessPlatform() {
		super(
			"MS Access",
			"MsAccess",
			"odbc",
			"sun.jdbc.odbc.JdbcOdbcDriver");
	}
}
