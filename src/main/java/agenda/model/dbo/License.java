/*
 * Persistent license record holding license terms, owner contact details and a stored digest, with
 * edits tracked through the base class's beginUpdate/endUpdate bracket. Every setter returns early
 * when the new value equals the current one; otherwise it wraps the assignment in that bracket.
 * The setters do not touch the digest. updateDigest recomputes it from this record and the fixed
 * mixins, and isDigestValid recomputes it again to compare with the stored value. setLicenseData
 * copies a whole ILicenseData and then refreshes the digest, so code that sets fields one by one
 * must call updateDigest itself afterwards.
 */
package agenda.model.dbo;

import agenda.model.ILicenseData;
import agenda.model.LicenseDigest;
import agenda.model.LicenseType;

import com.pelnovio.ojb.DatabaseObject;
import com.pelnovio.ojb.EditingContext;

import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class License extends DatabaseObject
implements ILicenseData
{
    /**
     * Passed, together with this record, to every LicenseDigest.computeDigest call here. Changing
     * these strings changes every computed digest, so stored digests made with other values will
     * no longer match in isDigestValid.
     */
    private static String[] mixins = { "<MIXIN_1>", "<MIXIN_2>", "<MIXIN_3>" };
    
    private String appVersion;
    private Date   created;
    /**
     * Holds whatever was last stored through setDigest or updateDigest, not a live value; it goes
     * stale once any other field changes.
     */
    private String digest;
    /**
     * Null when the license has no expiry date; the public constructor starts it as null.
     */
    private Date   expires;
    private int    maxUsers;
    private String operatingSystem;
    private String ownerCity;
    private String ownerCompany;
    private String ownerCountry;
    private String ownerEmail;
    private String ownerFirstName;
    private String ownerLastName;
    private String ownerMiddleName;
    private String ownerPhone;
    private String ownerPostalCode;
    private String ownerState;
    private String ownerStreet1;
    private String ownerStreet2;
    private int    serialNumber;
    /**
     * Only RegularTrial and ExtendedTrial count as trial types in isTrial.
     */
    private LicenseType type;
    /**
     * Set only through setVersion; setLicenseData does not copy it, so it keeps its own value
     * across a data copy.
     */
    private int    version;

    /**
     * Package-private constructor that leaves every field at its Java default (null references,
     * zero ints), unlike the public constructors, which fill in defaults.
     */
    License()
    { super(); }
    
    /**
     * Starts a new record as a single-user RegularTrial with empty owner strings, an empty digest
     * and no expiry. The digest is not computed here, so it stays empty until updateDigest runs.
     */
    public License(EditingContext ec)
    { 
        super(ec);

        digest          = "";
        version         = 1;
        type            = LicenseType.RegularTrial;
        serialNumber    = 0;
        maxUsers        = 1;
        appVersion      = "1.0.5";
        operatingSystem = "";
        // Creation time is the moment of construction; setCreated or setLicenseData can overwrite
        // it later.
        created         = new Date();
        expires         = null;
        ownerFirstName  = "";
        ownerMiddleName = "";
        ownerLastName   = "";
        ownerCompany    = "";
        ownerStreet1    = "";
        ownerStreet2    = "";
        ownerCity       = "";
        ownerState      = "";
        ownerPostalCode = "";
        ownerCountry    = "";
        ownerPhone      = "";
        ownerEmail      = "";
    }
    
    /**
     * Throws NoSuchAlgorithmException if the digest cannot be computed at the end of
     * setLicenseData.
     */
    public License(EditingContext ec, ILicenseData licenseData)
    throws NoSuchAlgorithmException
    {
        // Defaults are applied first, so version and anything setLicenseData leaves untouched keep
        // the values from the other constructor.
        this(ec);
        setLicenseData(licenseData);
    }
    
    
    // ---------------------------------------------------------------
    // Property Accessors
    // ---------------------------------------------------------------
    
    public String    getAppVersion       ()      { return appVersion;       }
    public Date      getCreated          ()      { return created;          }
    public String    getDigest           ()      { return digest;           }
    public Date      getExpires          ()      { return expires;          }
    public int       getMaxUsers         ()      { return maxUsers;         }
    public String    getOperatingSystem  ()      { return operatingSystem;  }
    public String    getOwnerCity        ()      { return ownerCity;        }
    public String    getOwnerCompany     ()      { return ownerCompany;     }
    public String    getOwnerCountry     ()      { return ownerCountry;     }
    public String    getOwnerEmail       ()      { return ownerEmail;       }
    public String    getOwnerFirstName   ()      { return ownerFirstName;   }
    public String    getOwnerLastName    ()      { return ownerLastName;    }
    public String    getOwnerMiddleName  ()      { return ownerMiddleName;  }
    public String    getOwnerPhone       ()      { return ownerPhone;       }
    public String    getOwnerPostalCode  ()      { return ownerPostalCode;  }
    public String    getOwnerState       ()      { return ownerState;       }
    public String    getOwnerStreet1     ()      { return ownerStreet1;     }
    public String    getOwnerStreet2     ()      { return ownerStreet2;     }
    public int       getSerialNumber     ()      { return serialNumber;     }
    public LicenseType  getType          ()      { return type;             }
    public int       getVersion          ()      { return version;          }

    /**
     * Recomputes the digest from the current field values and the mixins and compares it with the
     * stored one. If the algorithm is unavailable, it prints the stack trace and reports the
     * digest as invalid rather than throwing.
     */
    public boolean isDigestValid()
    {
        boolean digestValid; 

        try {
            String digest = LicenseDigest.computeDigest(this, License.mixins);
            // Compares in this direction, so the stored digest must be non-null for the comparison
            // to run.
            digestValid = getDigest().equals(digest);
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            digestValid = false;
        }
        
        return digestValid;
    }
    
    /**
     * Reads the type through getType, so an overriding getter would be honoured.
     */
    public boolean isTrial()
    {
        LicenseType type = getType();
        return type == LicenseType.RegularTrial
        || type == LicenseType.ExtendedTrial;
    }

    public void setAppVersion(String appVersion)
    {
        // Identity catches two nulls or the same instance; otherwise equals decides. For example,
        // with a current value of null and a new value of "x", both tests fail and the field is
        // updated. With a current value of "x" and a new, separate "x", equals matches and nothing
        // happens.
        if (this.appVersion == appVersion
        ||  this.appVersion != null
        &&  this.appVersion.equals(appVersion))
            return;

        // Brackets the assignment so the base DatabaseObject sees the edit; skipped entirely on
        // the no-change path above.
        beginUpdate();
        this.appVersion = appVersion;
        endUpdate();
    }

    public void setCreated(Date created)
    {
        if (this.created == created
        ||  this.created != null
        &&  this.created.equals(created))
            return;

        beginUpdate();
        // Stores a copy, so later mutation of the caller's Date object does not silently alter
        // this record.
        this.created = (created != null) ? (Date)created.clone() : null;
        endUpdate();
    }

    /**
     * Has the same no-change check as the other setters, so writing an identical digest causes no
     * update bracket.
     */
    public void setDigest(String digest)
    {
        if (this.digest == digest
        ||  this.digest != null
        &&  this.digest.equals(digest))
            return;

        beginUpdate();
        this.digest = digest;
        endUpdate();
    }

    public void setExpires(Date expires)
    {
        if (this.expires == expires
        ||  this.expires != null
        &&  this.expires.equals(expires))
            return;

        beginUpdate();
        // Stores a copy of the caller's Date, as setCreated does, and keeps null as "no expiry".
        this.expires = (expires != null) ? (Date)expires.clone() : null;
        endUpdate();
    }

    /**
     * Copies every field of the source except digest and version, each through its own setter, so
     * only fields that differ trigger an update. The digest is refreshed last.
     */
    public void setLicenseData(ILicenseData ld)
    throws NoSuchAlgorithmException
    {
        setType           (ld.getType());
        setSerialNumber   (ld.getSerialNumber());
        setMaxUsers       (ld.getMaxUsers());
        setAppVersion     (ld.getAppVersion());
        setOperatingSystem(ld.getOperatingSystem());
        setCreated        (ld.getCreated());
        setExpires        (ld.getExpires());
        setOwnerFirstName (ld.getOwnerFirstName());
        setOwnerMiddleName(ld.getOwnerMiddleName());
        setOwnerLastName  (ld.getOwnerLastName());
        setOwnerCompany   (ld.getOwnerCompany());
        setOwnerStreet1   (ld.getOwnerStreet1());
        setOwnerStreet2   (ld.getOwnerStreet2());
        setOwnerCity      (ld.getOwnerCity());
        setOwnerState     (ld.getOwnerState());
        setOwnerPostalCode(ld.getOwnerPostalCode());
        setOwnerCountry   (ld.getOwnerCountry());
        setOwnerPhone     (ld.getOwnerPhone());
        setOwnerEmail     (ld.getOwnerEmail());
        
        // Must come after all the copies so the digest covers the new values. If it throws, the
        // copied fields remain set but the stored digest is left unchanged.
        updateDigest();
    }
    
    public void setMaxUsers(int maxUsers)
    {
        // Primitive comparison is enough here; there is no null case, unlike the reference
        // setters.
        if (this.maxUsers == maxUsers) return;

        beginUpdate();
        this.maxUsers = maxUsers;
        endUpdate();
    }

    public void setOperatingSystem(String operatingSystem)
    {
        if (this.operatingSystem == operatingSystem
        ||  this.operatingSystem != null
        &&  this.operatingSystem.equals(operatingSystem))
            return;

        beginUpdate();
        this.operatingSystem = operatingSystem;
        endUpdate();
    }

    public void setOwnerCity(String ownerCity)
    {
        if (this.ownerCity == ownerCity
        ||  this.ownerCity != null
        &&  this.ownerCity.equals(ownerCity))
            return;

        beginUpdate();
        this.ownerCity = ownerCity;
        endUpdate();
    }

    public void setOwnerCompany(String ownerCompany)
    {
        if (this.ownerCompany == ownerCompany
        ||  this.ownerCompany != null
        &&  this.ownerCompany.equals(ownerCompany))
            return;

        beginUpdate();
        this.ownerCompany = ownerCompany;
        endUpdate();
    }

    public void setOwnerCountry(String ownerCountry)
    {
        if (this.ownerCountry == ownerCountry
        ||  this.ownerCountry != null
        &&  this.ownerCountry.equals(ownerCountry))
            return;

        beginUpdate();
        this.ownerCountry = ownerCountry;
        endUpdate();
    }

    public void setOwnerEmail(String ownerEmail)
    {
        if (this.ownerEmail == ownerEmail
        ||  this.ownerEmail != null
        &&  this.ownerEmail.equals(ownerEmail))
            return;

        beginUpdate();
        this.ownerEmail = ownerEmail;
        endUpdate();
    }

    public void setOwnerFirstName(String ownerFirstName)
    {
        if (this.ownerFirstName == ownerFirstName
        ||  this.ownerFirstName != null
        &&  this.ownerFirstName.equals(ownerFirstName))
            return;

        beginUpdate();
        this.ownerFirstName = ownerFirstName;
        endUpdate();
    }

    public void setOwnerLastName(String ownerLastName)
    {
        if (this.ownerLastName == ownerLastName
        ||  this.ownerLastName != null
        &&  this.ownerLastName.equals(ownerLastName))
            return;

        beginUpdate();
        this.ownerLastName = ownerLastName;
        endUpdate();
    }

    public void setOwnerMiddleName(String ownerMiddleName)
    {
        if (this.ownerMiddleName == ownerMiddleName
        ||  this.ownerMiddleName != null
        &&  this.ownerMiddleName.equals(ownerMiddleName))
            return;

        beginUpdate();
        this.ownerMiddleName = ownerMiddleName;
        endUpdate();
    }

    public void setOwnerPhone(String ownerPhone)
    {
        if (this.ownerPhone == ownerPhone
        ||  this.ownerPhone != null
        &&  this.ownerPhone.equals(ownerPhone))
            return;

        beginUpdate();
        this.ownerPhone = ownerPhone;
        endUpdate();
    }

    public void setOwnerPostalCode(String ownerPostalCode)
    {
        if (this.ownerPostalCode == ownerPostalCode
        ||  this.ownerPostalCode != null
        &&  this.ownerPostalCode.equals(ownerPostalCode))
            return;

        beginUpdate();
        this.ownerPostalCode = ownerPostalCode;
        endUpdate();
    }

    public void setOwnerState(String ownerState)
    {
        if (this.ownerState == ownerState
        ||  this.ownerState != null
        &&  this.ownerState.equals(ownerState))
            return;

        beginUpdate();
        this.ownerState = ownerState;
        endUpdate();
    }

    public void setOwnerStreet1(String ownerStreet1)
    {
        if (this.ownerStreet1 == ownerStreet1
        ||  this.ownerStreet1 != null
        &&  this.ownerStreet1.equals(ownerStreet1))
            return;

        beginUpdate();
        this.ownerStreet1 = ownerStreet1;
        endUpdate();
    }

    public void setOwnerStreet2(String ownerStreet2)
    {
        if (this.ownerStreet2 == ownerStreet2
        ||  this.ownerStreet2 != null
        &&  this.ownerStreet2.equals(ownerStreet2))
            return;

        beginUpdate();
        this.ownerStreet2 = ownerStreet2;
        endUpdate();
    }

    public void setSerialNumber(int serialNumber)
    {
        if (this.serialNumber == serialNumber) return;

        beginUpdate();
        this.serialNumber = serialNumber;
        endUpdate();
    }

    public void setType(LicenseType type)
    {
        // Enum constants are singletons, so identity comparison is equivalent to equals; null
        // equal to null also counts as no change.
        if (this.type == type) return;

        beginUpdate();
        this.type = type;
        endUpdate();
    }

    public void setVersion(int version)
    {
        // Nothing else in this record changes version, so it only moves when a caller sets it
        // explicitly.
        if (this.version == version) return;

        beginUpdate();
        this.version = version;
        endUpdate();
    }

    
    // ---------------------------------------------------------------
    // Other Public Methods
    // ---------------------------------------------------------------

    public void updateDigest()
    throws NoSuchAlgorithmException
    { setDigest(LicenseDigest.computeDigest(this, License.mixins)); }
}
