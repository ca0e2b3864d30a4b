/*
 * Computes a SHA-1 hash over a license's fields, interleaved with three caller-supplied mixin
 * strings, and returns it Base64-encoded. LicenseProperties stores this value and later compares
 * it with a fresh computation.
 */
package agenda.model;

import org.apache.ojb.broker.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class LicenseDigest {

	public static String computeDigest(ILicenseData licenseData, String[] mixins)
		throws NoSuchAlgorithmException {
		// Exactly three mixins are required, one placed before each group of fields.
		if (mixins.length != 3)
			throw new IllegalArgumentException("mixins must contain 3 elements");

		SimpleDateFormat dateFormatter =
			(SimpleDateFormat) DateFormat.getDateTimeInstance();
		// Dates are hashed as day, full month name and year text, so time of day has no effect,
		// but the month name follows the default locale.
		dateFormatter.applyPattern("dd MMMM yyyy");

		MessageDigest digest = MessageDigest.getInstance("SHA-1");
		digest.reset();
		// The order of these updates is part of the result: reordering any of them changes every
		// digest computed before.
		digest.update(String.valueOf(licenseData.getVersion()).getBytes());
		digest.update(licenseData.getType().getName().getBytes());
		digest.update(mixins[0].getBytes());
		digest.update(String.valueOf(licenseData.getSerialNumber()).getBytes());
		digest.update(String.valueOf(licenseData.getMaxUsers()).getBytes());
		digest.update(dateFormatter.format(licenseData.getCreated()).getBytes());
		// A license with no expiry adds no bytes here.
		if (licenseData.getExpires() != null)
			digest.update(
				dateFormatter.format(licenseData.getExpires()).getBytes());

		digest.update(mixins[1].getBytes());
		// Strings are trimmed, so surrounding spaces do not change the digest. getBytes uses the
		// platform default charset.
		digest.update(licenseData.getAppVersion().trim().getBytes());
		digest.update(licenseData.getOperatingSystem().trim().getBytes());
		digest.update(licenseData.getOwnerFirstName().trim().getBytes());
		digest.update(licenseData.getOwnerMiddleName().trim().getBytes());
		digest.update(licenseData.getOwnerLastName().trim().getBytes());
		digest.update(licenseData.getOwnerCompany().trim().getBytes());
		digest.update(licenseData.getOwnerStreet1().trim().getBytes());
		digest.update(licenseData.getOwnerStreet2().trim().getBytes());

		digest.update(mixins[2].getBytes());
		digest.update(licenseData.getOwnerCity().trim().getBytes());
		digest.update(licenseData.getOwnerState().trim().getBytes());
		digest.update(licenseData.getOwnerPostalCode().trim().getBytes());
		digest.update(licenseData.getOwnerCountry().trim().getBytes());
		digest.update(licenseData.getOwnerPhone().trim().getBytes());
		digest.update(licenseData.getOwnerEmail().trim().getBytes());

		return Base64.encodeBytes(digest.digest());
	}

}
