package com.pelnovio.ojb.platforms;

/** Corresponds to 'Other' database type. */
public class DefaultPlatform extends Platform {
	/** Package visible for instantiation by base class. */
	DefaultPlatform() {
		// The empty driver name makes driverIsAvailable return false, so addPlatform never puts
		// this platform in the map.
		super("Default", "Other", "", "");
	}
}
