package com.pelnovio.ojb.platforms;

/** Platform to communicate with PostgreSQL databases. */
public class PostgrePlatform extends Platform {
	/** Package visible for instantiation by base class. */
	PostgrePlatform() {
		// Registered under "PostgreSQL", "Postgre SQL", both class names and the short key
		// "Postgre".
		super("Postgre SQL", "PostgreSQL", "postgresql", "org.postgresql.Driver");
	}

}
