package com.pelnovio.ojb.platforms;

/** Platform to communicate with Informix databases. */
public class InformixPlatform extends Platform {
	/** Package visible for instantiation by base class. */
	InformixPlatform() {
		super(
			"Informix",
			"Informix",
			"informix-sqli",
			"com.informix.jdbc.IfxDriver");
	}
}
