package com.pelnovio.ojb.platforms;

/** Platform to communicate with SAPDB databases. */
public class SAPDBPlatform extends Platform {
	/** Package visible for instantiation by base class. */
	SAPDBPlatform() {
		// Keys "Sapdb" and the short name "SAPDB" are distinct, because lookup is case-sensitive.
		super("SAP", "Sapdb", "sapdb", "com.sap.dbtech.jdbc.DriverSapDB");
	}
}
