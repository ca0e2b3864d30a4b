package agenda.model.dbo;

import com.pelnovio.ojb.EditingContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Model class that represents a user account and associated preferences of the
 * Agenda desktop application.
 */
public class User
	extends AgendaDatabaseObject
{
	/**
	 * Only the public constructor sets books to an empty list. The default constructor leaves it
	 * null.
	 */
	private List books;
	private String name;
	private String password;

	// mandatory default constructor for OJB
	/* default package */ User()
	{
	}

	//
	// Instance creation methods
	//

	/**
	 * Create new user
	 * @param context
	 * @param name name of user
	 * @param password password of user
	 */
	public User(EditingContext context, String name, String password)
	{
		super(context);
		// The constructor assigns fields directly and posts no property changes.
		this.name = name;
		this.password = password;
		books = new ArrayList();
	}

	//
	// Attribute accessor methods
	//

	/**
	 * Returns the list of books that belong to this user.
	 * 
	 * @return the list of books that belong to this user
	 */
	public List getBooks()
	{
		return books;
	}

	/**
	 * Returns the user name.
	 * 
	 * @return the user name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Returns the password for this user.
	 * 
	 * @return the password for this user
	 */
	public String getPassword()
	{
		return password;
	}

	//
	// Attribute mutator methods
	//

	/**
	 * Sets the user name
	 * @param name name of user
	 */
	public void setName(String name)
	{
		// A change is posted only when the value really differs. Identity is checked first, then
		// equals, which handles null on either side.
		if (this.name != name && (this.name == null || !this.name.equals(name)))
		{
			String oldValue = this.name;
			beginUpdate();
			this.name = name;
			endUpdate();
			postPropertyChange("name", oldValue, this.name);
		}
	}

	/**
	 * Sets the password.
	 * @param password password of user
	 */
	public void setPassword(String password)
	{
		if (this.password != password && (this.password == null || !this.password.equals(password)))
		{
			String oldValue = this.password;
			beginUpdate();
			this.password = password;
			endUpdate();
			postPropertyChange("password", oldValue, this.password);
		}
	}
}
