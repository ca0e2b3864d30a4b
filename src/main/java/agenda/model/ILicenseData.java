/*
 * Lists the fields a license record carries: format version, license type, serial number, user
 * limit, creation and expiry dates, target application and operating system, owner contact
 * details, and a stored digest. The digest has a getter but no setter here; it changes only
 * through updateDigest.
 */
package agenda.model;

import java.security.NoSuchAlgorithmException;
import java.util.Date;

public interface ILicenseData {
	/**
	 * LicenseProperties uses this as the default and fallback version.
	 */
	public static final int CURRENT_VERSION = 1;
	public static final String LICENSE_FILETYPE = "agendalicense";
	/**
	 * Built from LICENSE_FILETYPE, so the name ends in ".agendalicense".
	 */
	public static final String LICENSE_FILENAME =
		"license" + '.' + LICENSE_FILETYPE;
	
	public String getAppVersion();
	public Date getCreated();
	public String getDigest();
	public Date getExpires();
	public int getMaxUsers();
	public String getOperatingSystem();
	public String getOwnerCity();
	public String getOwnerCompany();
	public String getOwnerCountry();
	public String getOwnerEmail();
	public String getOwnerFirstName();
	public String getOwnerLastName();
	public String getOwnerMiddleName();
	public String getOwnerPhone();
	public String getOwnerPostalCode();
	public String getOwnerState();
	public String getOwnerStreet1();
	public String getOwnerStreet2();
	public int getSerialNumber();
	public LicenseType getType();
	public int getVersion();
	/**
	 * Implementations decide which types count as trial; LicenseProperties counts regular and
	 * extended trial only.
	 */
	public boolean isTrial();
	
	public void setAppVersion(String appVersion);
	public void setCreated(Date created);
	public void setExpires(Date expires);
	public void setMaxUsers(int maxUsers);
	public void setOperatingSystem(String operatingSystem);
	public void setOwnerCity(String ownerCity);
	public void setOwnerCompany(String ownerCompany);
	public void setOwnerCountry(String ownerCountry);
	public void setOwnerEmail(String ownerEmail);
	public void setOwnerFirstName(String ownerFirstName);
	public void setOwnerLastName(String ownerLastName);
	public void setOwnerMiddleName(String ownerMiddleName);
	public void setOwnerPhone(String ownerPhone);
	public void setOwnerPostalCode(String ownerPostalCode);
	public void setOwnerState(String ownerState);
	public void setOwnerStreet1(String ownerStreet1);
	public void setOwnerStreet2(String ownerStreet2);
	public void setSerialNumber(int serialNumber);
	public void setType(LicenseType type);
	public void setVersion(int version);
	
	/**
	 * Recomputes the stored digest from the current field values. Call it after changing any
	 * hashed field; it throws when the hash algorithm is unavailable.
	 */
	public void updateDigest()
		throws NoSuchAlgorithmException;
}
