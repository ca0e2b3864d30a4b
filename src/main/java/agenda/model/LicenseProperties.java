/*
 * Keeps license data as string properties that can be loaded from and stored to a properties file,
 * with typed getters and setters for each field. Dates are held as day-month-year text, numbers as
 * decimal text and the type by its name. The constructors give every field a default.
 * setLicenseData copies another record and recomputes the digest, and isDigestValid compares the
 * stored digest with one recomputed using the same three mixins.
 */
package agenda.model;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class LicenseProperties extends Properties implements ILicenseData {
	/**
	 * These mixins are passed to every digest computation, so changing them makes every stored
	 * digest fail isDigestValid.
	 */
	private static String[] mixins;
	
	static {
		mixins = new String[] { "MIXIN_1", "MIXIN_2", "MIXIN_3" };
	}

	private SimpleDateFormat dateFormatter;

	public LicenseProperties() {
		this((Properties) null);
	}

	public LicenseProperties(ILicenseData licenseData)
		throws NoSuchAlgorithmException 
	{
		this((Properties) null);
		setLicenseData(licenseData);
	}

	public LicenseProperties(Properties defaultProps) {
		super(defaultProps);

		// The pattern drops time of day, so a date read back is the start of that day in the
		// default time zone.
		dateFormatter = (SimpleDateFormat) DateFormat.getDateInstance();
		dateFormatter.applyPattern("dd MMMM yyyy");

		// The digest starts empty and is not computed here; call updateDigest once the fields are
		// filled.
		setDigest("");
		setVersion(CURRENT_VERSION); 
		setType(LicenseType.RegularTrial);
		setSerialNumber(0);
		setMaxUsers(1);
		// Matches the fallback used by getAppVersion.
		setAppVersion("1.0.5");
		setOperatingSystem("");
		setCreated(new Date());
		// A null expiry is stored as an empty string, which getExpires reads back as null.
		setExpires(null);

		setOwnerFirstName("");
		setOwnerMiddleName("");
		setOwnerLastName("");
		setOwnerCompany("");
		setOwnerStreet1("");
		setOwnerStreet2("");
		setOwnerCity("");
		setOwnerState("");
		setOwnerPostalCode("");
		setOwnerCountry("");
		setOwnerPhone("");
		setOwnerEmail("");
	}

	public String getAppVersion() {
		return getProperty(
			"appVersion", "1.0.5");
	}

	public Date getCreated() {
		Date value = null;

		try {
			// An unparsable value prints its stack trace and yields null.
			value = dateFormatter.parse(getProperty("created"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return value;
	}

	public String getDigest() {
		return getProperty("digest", "");
	}

	public Date getExpires() {
		Date value = null;

		try {
			String expires = getProperty("expires");
			// Empty text means no expiry, and null is returned without parsing.
			if (!expires.equals(""))
				value = dateFormatter.parse(expires);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return value;
	}

	public int getMaxUsers() {
		// Non-numeric text throws NumberFormatException.
		return Integer.parseInt(getProperty("maxUsers", "1"));
	}

	public String getOperatingSystem() {
		return getProperty("operatingSystem", "");
	}

	public String getOwnerCity() {
		return getProperty("ownerCity", "");
	}

	public String getOwnerCompany() {
		return getProperty("ownerCompany", "");
	}

	public String getOwnerCountry() {
		return getProperty("ownerCountry", "");
	}

	public String getOwnerEmail() {
		return getProperty("ownerEmail", "");
	}

	public String getOwnerFirstName() {
		return getProperty("ownerFirstName", "");
	}

	public String getOwnerLastName() {
		return getProperty("ownerLastName", "");
	}

	public String getOwnerMiddleName() {
		return getProperty("ownerMiddleName", "");
	}

	public String getOwnerPhone() {
		return getProperty("ownerPhone", "");
	}

	public String getOwnerPostalCode() {
		return getProperty("ownerPostalCode", "");
	}

	public String getOwnerState() {
		return getProperty("ownerState", "");
	}

	public String getOwnerStreet1() {
		return getProperty("ownerStreet1", "");
	}

	public String getOwnerStreet2() {
		return getProperty("ownerStreet2", "");
	}

	public int getSerialNumber() {
		return Integer.parseInt(getProperty("serialNumber", "0"));
	}

	public LicenseType getType() {
		// There is no fallback here: an unknown name throws IllegalArgumentException from
		// LicenseType.
		return LicenseType.getInstance(getProperty("type"));
	}

	public int getVersion() {
		return Integer.parseInt(getProperty(
			"version", String.valueOf(CURRENT_VERSION)));
	}

	/**
	 * @return true if the stored digest matches the digest computed from the
	 *         current license data
	 */
	public boolean isDigestValid() {
		boolean digestValid = false;
		try {
			// Returns false if any hashed field changed after the digest was stored. It also
			// returns false if SHA-1 is unavailable.
			String computedDigest = LicenseDigest.computeDigest(this, mixins);
			digestValid = getDigest().equals(computedDigest);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return digestValid;
	}

	public boolean isTrial() {
		LicenseType licenseType = getType();
		// Only regular and extended trial count; beta does not.
		return licenseType == LicenseType.RegularTrial
			|| licenseType == LicenseType.ExtendedTrial;
	}

	/**
	 * @param filename
	 */
	public void load(String filename) throws IOException {
		InputStream inputStream = new FileInputStream(filename);
		// Keys present in the file replace current values; other keys keep their defaults.
		load(inputStream);
		inputStream.close();
	}

	public void setAppVersion(String appVersion) {
		setProperty("appVersion", appVersion);	
	}

	public void setCreated(Date created) {
		setProperty("created", dateFormatter.format(created));
	}

	public void setDigest(String digest) {
		setProperty("digest", digest);
	}

	public void setExpires(Date expires) {
		setProperty(
			"expires",
			expires != null ? dateFormatter.format(expires) : "");
	}

	/**
	 * Copies all license data and recomputes the digest.
	 * 
	 * @param licenseData
	 */
	public void setLicenseData(ILicenseData licenseData)
		throws NoSuchAlgorithmException 
	{
		// Version and digest are not copied: the version keeps its current value and the digest is
		// recomputed below.
		setType(licenseData.getType());
		setSerialNumber(licenseData.getSerialNumber());
		setMaxUsers(licenseData.getMaxUsers());
		setAppVersion(licenseData.getAppVersion());
		setOperatingSystem(licenseData.getOperatingSystem());
		setCreated(licenseData.getCreated());
		setExpires(licenseData.getExpires());

		setOwnerFirstName(licenseData.getOwnerFirstName());
		setOwnerMiddleName(licenseData.getOwnerMiddleName());
		setOwnerLastName(licenseData.getOwnerLastName());
		setOwnerCompany(licenseData.getOwnerCompany());
		setOwnerStreet1(licenseData.getOwnerStreet1());
		setOwnerStreet2(licenseData.getOwnerStreet2());
		setOwnerCity(licenseData.getOwnerCity());
		setOwnerState(licenseData.getOwnerState());
		setOwnerPostalCode(licenseData.getOwnerPostalCode());
		setOwnerCountry(licenseData.getOwnerCountry());
		setOwnerPhone(licenseData.getOwnerPhone());
		setOwnerEmail(licenseData.getOwnerEmail());
		// Runs last, so the digest covers every copied field.
		updateDigest();
	}

	public void setMaxUsers(int maxUsers) {
		setProperty("maxUsers", String.valueOf(maxUsers));
	}

	public void setOperatingSystem(String operatingSystem) {
		setProperty("operatingSystem", operatingSystem);
	}

	public void setOwnerCity(String ownerCity) {
		setProperty("ownerCity", ownerCity);
	}

	public void setOwnerCompany(String ownerCompany) {
		setProperty("ownerCompany", ownerCompany);
	}

	public void setOwnerCountry(String ownerCountry) {
		setProperty("ownerCountry", ownerCountry);
	}

	public void setOwnerEmail(String ownerEmail) {
		setProperty("ownerEmail", ownerEmail);
	}

	public void setOwnerFirstName(String ownerFirstName) {
		setProperty("ownerFirstName", ownerFirstName);
	}

	public void setOwnerLastName(String ownerLastName) {
		setProperty("ownerLastName", ownerLastName);
	}

	public void setOwnerMiddleName(String ownerMiddleName) {
		setProperty("ownerMiddleName", ownerMiddleName);
	}

	public void setOwnerPhone(String ownerPhone) {
		setProperty("ownerPhone", ownerPhone);
	}

	public void setOwnerPostalCode(String ownerPostalCode) {
		setProperty("ownerPostalCode", ownerPostalCode);
	}

	public void setOwnerState(String ownerState) {
		setProperty("ownerState", ownerState);
	}

	public void setOwnerStreet1(String ownerStreet1) {
		setProperty("ownerStreet1", ownerStreet1);
	}

	public void setOwnerStreet2(String ownerStreet2) {
		setProperty("ownerStreet2", ownerStreet2);
	}

	public void setSerialNumber(int serialNumber) {
		setProperty("serialNumber", String.valueOf(serialNumber));
	}

	public void setType(LicenseType type) {
		// Stored by name so that getType can map it back with LicenseType.getInstance(String).
		setProperty("type", type.getName());
	}

	public void setVersion(int version) {
		setProperty("version", String.valueOf(version));
	}

	/**
	 * @param filename
	 */
	public void store(String filename) throws IOException {
		OutputStream outputStream = new FileOutputStream(filename);
		// The text is written as the comment header of the file.
		store(outputStream, "License file for Agenda");
		outputStream.close();
	}

	public void updateDigest() throws NoSuchAlgorithmException {
		// Stores the digest of the current values, replacing any previous one.
		setDigest(LicenseDigest.computeDigest(this, mixins));
	}
}
