/*
 * Enumerates license types as shared constants, each pairing an int code with the name at the same
 * position in names. getInstance maps a code or a name back to the shared constant.
 */
package agenda.model;

import com.pelnovio.util.Enumeration;

public class LicenseType extends Enumeration {
	private static final String[] names;

	static {
		// Position in this array must match the int codes below: getInstance(String) turns a
		// name's position into a code, so "trial" at position 2 maps to REGULAR_TRIAL.
		names = new String[] {
			"none", "beta", "trial", "extended trial",
			"basic", "professional", "enterprise" };
	};

	public static final int NONE = 0;
	public static final int BETA = 1;
	public static final int REGULAR_TRIAL = 2;
	public static final int EXTENDED_TRIAL = 3;
	public static final int BASIC = 4;
	public static final int PROFESSIONAL = 5;
	public static final int ENTERPRISE = 6;

	public static final LicenseType None = new LicenseType(NONE);
	public static final LicenseType Beta = new LicenseType(BETA);
	public static final LicenseType RegularTrial = new LicenseType(REGULAR_TRIAL);
	public static final LicenseType ExtendedTrial = new LicenseType(EXTENDED_TRIAL);
	public static final LicenseType Basic = new LicenseType(BASIC);
	public static final LicenseType Professional = new LicenseType(PROFESSIONAL);
	public static final LicenseType Enterprise = new LicenseType(ENTERPRISE);

	public static LicenseType getInstance(int value) {
		// Returns the shared constant, so results can be compared with ==, as isTrial does.
		switch(value) {
			case BETA: return Beta;
			case REGULAR_TRIAL: return RegularTrial;
			case EXTENDED_TRIAL: return ExtendedTrial;
			case BASIC: return Basic;
			case PROFESSIONAL: return Professional;
			case ENTERPRISE: return Enterprise;
			default:
				throw new IllegalArgumentException(
					"Invalid license type: " + value);
		}
	}
	
	public static LicenseType getInstance(String name) {
		int value = Enumeration.valueForName(name, names);
		// A result of -1 means the name is not in names.
		if (value == -1)
			throw new IllegalArgumentException("Invalid license type: " + name);
		return getInstance(value);
	}

	public static String[] getNames() {
		return names;
	}

	/**
	 * Each call makes a new object that is not == to the shared constants.
	 */
	public LicenseType(int type) {
		super(type, names, null);
	}
}
