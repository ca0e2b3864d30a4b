package com.pelnovio.ojb.platforms;

/** Platform to communicate with IBM DB2 databases. */
public class DB2Platform extends Platform {
	/** Package visible for instantiation by base class. */
	DB2Platform() {
		super("DB2", "Db2", "db2", "COM.ibm.db2.jdbc.app.DB2Driver");
	}
}
