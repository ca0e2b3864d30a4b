package agenda.model;

import org.apache.ojb.broker.accesslayer.conversions.FieldConversion;

/**
 * Stores a license type as its integer value; null stays null.
 */
public class LicenseTypeConversion implements FieldConversion {
	public Object javaToSql(Object source) {
		if (source == null)
			return null;
		return Integer.valueOf(((LicenseType) source).getValue());
	}

	public Object sqlToJava(Object source) {
		if (source == null)
			return null;
		int value = ((Number) source).intValue();
		// getInstance has no instance for NONE
		return value == LicenseType.NONE ? LicenseType.None : LicenseType.getInstance(value);
	}
}
