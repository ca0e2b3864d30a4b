package com.pelnovio.ojb.platforms;

/** Platform to communicate with Oracle databases. */
public class OraclePlatform extends Platform {
	/** Package visible for instantiation by base class. */
	OraclePlatform() {
		super("Oracle", "Oracle", "oracle:thin", "oracle.jdbc.driver.OracleDriver");
	}
}
