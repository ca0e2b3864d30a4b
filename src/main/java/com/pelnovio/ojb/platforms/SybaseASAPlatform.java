package com.pelnovio.ojb.platforms;

/** Platform to communicate with Sybase Adaptive Server Anywhere databases. */
public class SybaseASAPlatform extends SybasePlatform {
	/** Package visible for instantiation by base class. */
	SybaseASAPlatform() {
		// The short name "SybaseASA" equals the DBMS name, so it is put twice for the same
		// platform.
		super("Sybase ASA", "SybaseASA");
	}
}
