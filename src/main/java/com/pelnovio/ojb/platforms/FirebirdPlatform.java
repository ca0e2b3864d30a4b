package com.pelnovio.ojb.platforms;

/** Platform to communicate with Firebird (Interbase) databases. */
public class FirebirdPlatform extends Platform {
	/** Package visible for instantiation by base class. */
	FirebirdPlatform() {
		// The pretty and DBMS names are both "Firebird", so one map key serves both.
		super("Firebird", "Firebird", "firebirdsql", "org.firebirdsql.jdbc.FBDriver");
	}
}
