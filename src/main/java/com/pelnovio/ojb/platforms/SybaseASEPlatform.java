package com.pelnovio.ojb.platforms;

/** Platform to communicate with Sybase ASE databases. */
public class SybaseASEPlatform extends SybasePlatform {
	/** Package visible for instantiation by base class. */
	SybaseASEPlatform() {
		// The short name "SybaseASE" equals the DBMS name, so it is put twice for the same
		// platform.
		super("Sybase ASE", "SybaseASE");
	}
}
