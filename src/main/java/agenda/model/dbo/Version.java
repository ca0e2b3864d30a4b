package agenda.model.dbo;

import com.pelnovio.ojb.DatabaseObject;
import com.pelnovio.ojb.EditingContext;

/**
 * Model class that represents a named version stored in the database.
 * This class extends DatabaseObject directly rather than AgendaDatabaseObject.
 */
public class Version
	extends DatabaseObject
{
	private String name;
	private String version;
	
	// mandatory default constructor for OJB
	protected Version()
	{
	}

	//
	// Instance creation methods
	//

	/**
	 * Creates new version.
	 * 
	 * @param context
	 */
	public Version(EditingContext context)
	{
		super(context);
	}

	//
	// Attribute accessor methods
	//

	/**
	 * Returns name of version.
	 * 
	 * @return name of version
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Returns the version string.
	 * 
	 * @return the version string
	 */
	public String getVersion()
	{
		return version;
	}

	//
	// Attribute mutator methods
	//

	/**
	 * Sets name of version.
	 * 
	 * @param name name of version
	 */
	public void setName(String name)
	{
		// Unlike the other model setters, this one posts no property change, only the update
		// bracket. setVersion below does the same.
		if (this.name != name && (this.name == null || !this.name.equals(name)))
		{
			beginUpdate();
			this.name = name;
			endUpdate();
		}
	}

	/**
	 * Sets the version string.
	 * 
	 * @param version the version string
	 */
	public void setVersion(String version)
	{
		if (this.version != version && (this.version == null || !this.version.equals(version)))
		{
			beginUpdate();
			this.version = version;
			endUpdate();
		}
	}
}
