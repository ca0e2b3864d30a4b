package com.pelnovio.ojb.platforms;

import com.pelnovio.ojb.Database;
import com.pelnovio.ojb.DatabaseServer;

import java.io.File;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.regexp.RE;

/**
 * Base class for platform capabilities.
 * 
 * Platform requirements vary from database to database.
 * Sometimes reccommended JDBC drivers
 * differ between platforms.
 */
public abstract class Platform implements Comparable {
	/** DBMS name as returned by JDBC. */
	protected String dbmsName = "";
	/** JDBC driver available for this platform. */
	protected String jdbcDriverName = "";
	/** Pretty name for the registered platform, comparable to <code>getPrettyName()</code> */
	protected String prettyName = "";
	/**
	 * Preferred JDBC driver level for this platform.
	 * Default value is 2.0.
	 */
	protected double jdbcLevel = 2.0;
	/**
	 * If no hostname is supplied, should 'localhost' be used as the hostname?
	 * Most databases connections using JDBC go through 
	 * a client/server connection, even if it is on 'localhost'.
	 */
	protected boolean localhostSupplied = false;
	/** Default password for logins. */
	protected String password = "";
	/** JDBC protocol, usually 'jdbc'. */
	protected String protocol = "jdbc";
	/** JDBC subprotocol, specified by driver. */
	protected String subprotocol = "";
	/** Default username for logins. */
	protected String username = "sa";

	/** Platform map (key=DBMS/platform name [ex: "Oracle"]/class name/classname [ex: "OraclePlatform"]/short classname [ex: "Oracle"]). */
	private static Map f_platforms;
	/** Sorted set of the available platforms. */
	private static Set f_supportedPlatforms;
	
	/**
	 * Registers a platform under its DBMS name, pretty name,
	 * class name, unqualified class name and short name.
	 * @param p The platform to be added to the predefined ones
	 * @return <code>false</code> if the driver class for this platform was not found and the platform is therefore not available
	 * and <code>true</code> if all is ok
	 */
	static boolean addPlatform(Platform p) {
		// A platform whose driver does not load gets no keys at all. Callers see false, not an
		// exception.
		if(!p.driverIsAvailable())
			return false;
		// Keys are case-sensitive and can collide across platforms. A later put replaces the
		// earlier entry.
		f_platforms.put(p.getDBMSName(), p);
		f_platforms.put(p.getPrettyName(), p);
		// The Class name and other useful implementations
		String sClassName = p.getClass().getName();
		// The greedy match strips everything up to the last dot. Example:
		// "com.pelnovio.ojb.platforms.OraclePlatform" gives "OraclePlatform".
		String sUnqualifiedClassName =
			new RE("^.*\\.").subst(sClassName, "", 1);
		f_platforms.put(sClassName, p);
		f_platforms.put(sUnqualifiedClassName, p);
		// Short name
		if (sUnqualifiedClassName.endsWith("Platform")) {
			// The endsWith guard ensures the suffix exists. Example: "OraclePlatform" gives the
			// key "Oracle".
			String sShortName =
				new RE("Platform$").subst(sUnqualifiedClassName, "", 1);
			f_platforms.put(sShortName, p);
		}
		return true;
	}
	
	/**
	 * Return platform based on the specified Class.
	 * This method takes the package name (ex: "com.pelnovio")
	 * into account when looking up the given class.
	 * @param cls
	 * @return The platform based on the class (never <code>null</code>)
	 * @exception IllegalArgumentException Thrown if the platform can not be found
	 * or is unavailable
	 * @see #getPlatform(String)
	 */
	public static Platform getPlatform(Class cls) {
		// The fully qualified class name is always one of the registered keys.
		return getPlatform(cls.getName());
	}
	/**
	 * Return platform based on the specified name, class or label.
	 * This String can be supplied with or without the preceeding
	 * package name (ex: "com.pelnovio").
	 * @param sName
	 * @return The platform based on the name (never <code>null</code>)
	 * @exception IllegalArgumentException Thrown if the platform can not be found
	 * or is unavailable
	 * @see #getPlatform(Class)
	 */
	public static Platform getPlatform(String sName) {
		// Triggers the one-time registration. Lookup must match a key exactly. A null or unknown
		// name ends in IllegalArgumentException, never a null return.
		Platform p = (Platform) getPlatforms().get(sName);
		if (p == null)
			throw new IllegalArgumentException(
				"Platform '" + sName + "' is unavailable");
		return p;
	}
	
	/**
	 * Lazily registers the built-in platforms whose drivers are available.
	 * @return The map of platforms.
	 */
	private static Map getPlatforms() {
		// The map is built only once. Drivers added to the classpath afterwards are not picked up.
		if (f_platforms == null) {
			// Assigned before registration, because addPlatform writes straight into f_platforms.
			f_platforms = new HashMap();
			// Set up supported platform implementations
			addPlatform(new DB2Platform());
			addPlatform(new FirebirdPlatform());
			// Order matters for shared keys. The three HSQL platforms all use "Hsqldb", and
			// HSQLFilePlatform, registered last, ends up owning it.
			addPlatform(new HSQLInMemoryPlatform());
			addPlatform(new HSQLServerPlatform());
			addPlatform(new HSQLFilePlatform());
			addPlatform(new InformixPlatform());
			addPlatform(new MSAccessPlatform());
			addPlatform(new MSSQLServerPlatform());
			addPlatform(new MySQLPlatform());
			addPlatform(new OraclePlatform());
			addPlatform(new PostgrePlatform());
			addPlatform(new SAPDBPlatform());
			addPlatform(new SybasePlatform());
			addPlatform(new SybaseASAPlatform());
			addPlatform(new SybaseASEPlatform());
			// Never actually added, since its driver name is empty.
			addPlatform(new DefaultPlatform());

		}
		return f_platforms;
	}

	/**
	 * Return the supported platforms as loaded by the {@link #getPlatforms()}
	 * method.
	 * @see #getPlatforms()
	 * @return The list of supported platforms.
	 */
	public static Collection getSupportedPlatforms() {
		if (f_supportedPlatforms == null)
			f_supportedPlatforms = new TreeSet(getPlatforms().values());
		return f_supportedPlatforms;
	}

		
	/**
	 * Platform constructor.
	 * 
	 * @param sPrettyName Display name response from 
	 * {@link #getPrettyName}.  See the returned String for 
	 * more information.
	 * @param sDBMSName Raw DBMS name as returned by JDBC 
	 * {@link DatabaseMetaData#getDatabaseProductName}.
	 * @param sSubProtocol JDBC subprotocol specifier.  For 
	 * example: with JDBC url of jdbc:oracle:thin, this 
	 * property is 'oracle:thin'.
	 * @param sDriverName Fully qualified JDBC driver name.
	 */
	Platform(
		String sPrettyName,
		String sDBMSName,
		String sSubProtocol,
		String sDriverName) {
		prettyName = sPrettyName;
		dbmsName = sDBMSName;
		subprotocol = sSubProtocol;
		jdbcDriverName = sDriverName;
	}
	
	/**
	 * Can the user specify a database name/alias at connect-time?
	 * Some databases only have stand-alone databases.
	 * 
	 * @return true if the user can specify a database name,
	 * false otherwise.
	 * @see #requiresDatabaseName
	 */
	public boolean acceptsDatabaseName() {
		// requiresDatabaseName returns this value unless overridden, so accepting a name also
		// means requiring one.
		return true;
	}

	/**
	 * Can the user specify a hostname at connect-time?
	 * Stand-alone databases have no hostname.
	 * 
	 * @return true if the user can specify a hostname,
	 * false otherwise.
	 * @see #requiresHostname
	 */
	public boolean acceptsHostname() {
		// Hostname, password, port and username acceptance all follow usesServer, so overriding
		// usesServer alone switches all four.
		return usesServer();
	}

	/**
	 * Can the user specify a password at connect-time?
	 * Some databases do not require passwords.
	 * 
	 * @return true if the user can specify a password,
	 * false otherwise.
	 * @see #requiresPassword
	 */
	public boolean acceptsPassword() {
		return usesServer();
	}

	/**
	 * Can the user specify a port number at connect-time?
	 * Stand-alone databases have no port number.
	 * 
	 * @return true if the user can specify a port number,
	 * false otherwise.
	 * @see #requiresPortNumber
	 */
	public boolean acceptsPortNumber() {
		return usesServer();
	}

	/**
	 * Can the user specify a username at connect-time?
	 * Some databases do not require usernames.
	 * 
	 * @return true if the user can specify a username,
	 * false otherwise.
	 * @see #requiresUsername
	 */
	public boolean acceptsUsername() {
		return usesServer();
	}

	/**
	 * Order platforms based on their pretty name, ignoring case.
	 * 
	 * @param oObject Platform to compare to.
	 * @return Negative, 0, or positive based on the difference.
	 * @see Comparable#compareTo
	 */
	public int compareTo(Object oObject) {
		// Case-insensitive: "MS Access" sorts before "MySQL" because 's' precedes 'y'. Throws
		// ClassCastException for a non-Platform argument.
		return getPrettyName().compareToIgnoreCase(((Platform) oObject).getPrettyName());
	}

	/**
	 * Creates a database, if neccessary.
	 * Some databases, like <code>HSQLDB</code> automatically
	 * create the specified database if it doesn't already exist.
	 * If so, do nothing.
	 *
	 * @param database The database that must be created.
	 * @exception ClassNotFoundException
	 * @see #isAutoCreate()
	 */
	public void createDatabase(Database database)
		throws SQLException, ClassNotFoundException {
		// Databases that are not created on demand need an explicit statement
		if (!isAutoCreate()) {
		    // Example: database name "sales" runs "CREATE DATABASE sales" on the database's
		    // server. Auto-create platforms skip this.
		    database.getServer().executeUpdate("CREATE DATABASE " + database.getDatabaseName());
		}
	}

	/**
	 * Determine if the specified database exists.
	 * The default implementation should work,
	 * provided the username and password are valid,
	 * but some databases need special considerations.
	 * 
	 * @param database The database to check.
	 * @return True if the database can be found, false otherwise.
	 */
	public boolean databaseExists(Database database) {
		// File-based check. For HSQL file name "data/test.script", the alias is "data/test" and
		// the file tested is "data/test.script". A relative path resolves against the working
		// directory.
		if (databaseNameIsFilename()) {
			String sAlias =
				database.getServer().getPlatform().getDBAlias(database);
			File file = new File(sAlias + ".script");
			return file.exists();
		} else {
			try {
				// Any Throwable during connecting counts as "does not exist".
				return database.getConnection() != null;
			} catch (Throwable e) {
				return false;
			}
		}
	}

	/**
	 * Can the user use the database name supplied as a filename?
	 * If so, the database dependencies (file sizes, create dates,
	 * etc) can be checked.
	 * 
	 * @return true if the user can specify a filename, false 
	 * otherwise.
	 */
	public boolean databaseNameIsFilename() {
		return false;
	}

	/**
	 * Check to see if the JDBC driver is available on the classpath.
	 * If not, then Class.forName(String) will throw a 
	 * ClassNotFoundException.
	 * 
	 * @return true if the driver is available,
	 * false otherwise.
	 */
	public boolean driverIsAvailable() {
		// The name must not be null. A NullPointerException here is not caught.
		try {
			String sDriverName = getJDBCDriverName();
			// The empty check runs first, so forName is never called with "". forName also
			// initializes the driver class.
			return (
				!sDriverName.equals("")
					&& (Class.forName(sDriverName) != null));
		} catch (ClassNotFoundException e) {
		    // forName failed, so the driver isn't available
			return false;
		}
	}

	/**
	 * Verifies two objects are equal, using <code>getPrettyName()</code>.
	 * 
	 * @param oObject Value to compare to.
	 * @return True when the pretty names match and the value is a Platform,
	 * false otherwise (including null).
	 * @see Object#equals(Object)
	 */
	public boolean equals(Object oObject) {
		// instanceof rejects null and non-Platforms before compareTo can throw. Names equal
		// ignoring case count as equal.
		return oObject instanceof Platform && compareTo(oObject) == 0;
	}

	/**
	 * Return the (forName-ready) JDBC Name for the database.
	 * 
	 * @param oDatabase Database that will be connected to.
	 * @return The JDBC Name for the database.
	 * @see #getDBAlias
	 */
	public String getDatabaseURL(Database oDatabase) {
		return getDatabaseURL(getDBAlias(oDatabase));
	}

	/**
	 * Return the (forName-ready) JDBC Name for the database.
	 * 
	 * @param sDatabaseAlias DB Alias during connection attempt.
	 * @return A properly escaped URL string.
	 * @see #getDatabaseURL(Database)	
	 */
	public String getDatabaseURL(String sDatabaseAlias) {
		// The subprotocol may itself contain colons, as in "oracle:thin".
		return getProtocol() + ":" + getSubprotocol() + ":" + sDatabaseAlias;
	}

	/**
	 * Get database alias for the given database server.
	 * 
	 * @param oDatabase Database to get attributes of.
	 * @return DB Alias during connection attempt.
	 */
	public String getDBAlias(Database oDatabase) {
		// Host and port come from the server and the name from the database. Subclass overrides of
		// the three- and four-argument forms still apply.
		DatabaseServer oServer = oDatabase.getServer();
		return getDBAlias(
			oServer.getHostName(),
			oServer.getPortNumber(),
			oDatabase.getDatabaseName());
	}

	/**
	 * Get database alias for the given database server.
	 * 
	 * @param sHostname Host name of database.
	 * @param iPortNumber Port number that database is listening to.
	 * @param sDatabaseName Database name or files.
	 * @return DB Alias during connection attempt.
	 */
	public String getDBAlias(
		String sHostname,
		int iPortNumber,
		String sDatabaseName) {
		// localhostSupplied defaults to false, so an empty host stays empty unless a subclass or
		// setter changes it.
		return getDBAlias(
			sHostname,
			iPortNumber,
			sDatabaseName,
			isLocalhostSupplied());
	}

	/**
	 * Get database alias for the given database server.
	 * 
	 * @param sHostname Host name of database.
	 * @param iPortNumber Port number that database is listening to.
	 * @param sDatabaseName Database name or files.
	 * @param bLocalhostSupplied Are non-specified hostnames assumed to be 'localhost'?
	 * @return DB Alias during connection attempt.
	 */
	public String getDBAlias(
		String sHostname,
		int iPortNumber,
		String sDatabaseName,
		boolean bLocalhostSupplied) {
		// Without the flag, a null host is appended as the text "null", and an empty host gives
		// "///name".
		StringBuffer buffer = new StringBuffer("//");
		if (bLocalhostSupplied)
			if (sHostname == null || sHostname.equals(""))
				sHostname = "localhost";
		buffer.append(sHostname);
		// Port 0 means "none", and the colon is left out.
		if (iPortNumber != 0)
			buffer.append(":").append(iPortNumber);
		// A null or empty name adds no slash. MySQLPlatform adds one back.
		if (sDatabaseName != null && !sDatabaseName.equals(""))
			buffer.append("/").append(sDatabaseName);
		return buffer.toString();
	}

	/**
	 * DBMS name, as asked for through JDBC.
	 */
	public String getDBMSName() {
		return dbmsName;
	}

	/**
	 * Fully qualified JDBC driver name. 
	 * Used with Class.forName(String).
	 * 
	 * @return The fully qualified JDBC driver class.
	 */
	public String getJDBCDriverName() {
		return jdbcDriverName;
	}

	/**
	 * JDBC version preferred with this platform.
	 * 
	 * @return Double representation of the preferred JDBC version.
	 */
	public double getJDBCLevel() {
		return jdbcLevel;
	}

	/**
	 * Platform-specific default password.
	 */
	public String getPassword() {
		return password;
	}	

	/**
	 * "Pretty" display name for this platform,
	 * used for represetnation in GUI listboxes.
	 * 
	 * @return Display name response from 
	 * {@link #getPrettyName}.
	 */
	public String getPrettyName() {
		return prettyName;
	}
	
	/**
	 * JDBC protocol, usually 'jdbc'.
	 */
	public String getProtocol() {
		return protocol;
	}

	/**
	 * JDBC subprotocol, as given by the driver's implemenatation.
	 */
	public String getSubprotocol() {
		return subprotocol;
	}

	/**
	 * Platform-specific default username.
	 */
	public String getUsername() {
		return username;
	}
	  

	/**
	 * Hashcode consistent with {@link #equals(Object)}.
	 * 
	 * @return Hashcode based on the pretty name.
	 * @see Object#hashCode
	 */
	public int hashCode() {
		// Lower-cased, as equals ignores case.
		return getPrettyName().toLowerCase(Locale.ROOT).hashCode();
	}

	/**
	 * Is the database created automatically when a connection is opened ?
	 * Some databases create a database on demand, such as HSQLDB
	 * 
	 * @return true if the database is created automatically when a connection is opened.
	 */
	public boolean isAutoCreate() {
		// False makes createDatabase send an explicit CREATE DATABASE.
		return false;
	}
	

	/**
	 * Is 'localhost' assumed when no hostname is supplied?
	 * 
	 * @return True if an empty hostname is replaced by 'localhost'.
	 */
	public boolean isLocalhostSupplied() {
		return localhostSupplied;
	}

	/**
	 * Does this database REQUIRE a database name at connect-time?
	 * Some databases require names, but may not accept them.
	 * 
	 * @return true if database name is required, false otherwise.
	 * @see #acceptsDatabaseName
	 */
	public boolean requiresDatabaseName() {
		// Defaults to accepting. Only the other requires* methods default to false regardless of
		// accepts*.
		return acceptsDatabaseName();
	}
	  
	/**
	 * Does this database REQUIRE a hostname at connect-time?
	 * Some databases require hostnames, but may not accept them.
	 * 
	 * @return true if hostname is required, false otherwise.
	 * @see #acceptsHostname
	 */
	public boolean requiresHostname() {
		return false;
	}
	  
	/**
	 * Does this database REQUIRE a password at connect-time?
	 * Some databases require passwords, but may not accept them.
	 * 
	 * @return true if password is required, false otherwise.
	 * @see #acceptsPassword
	 */
	public boolean requiresPassword() {
		return false;
	}
	  
	/**
	 * Does this database REQUIRE a port number at connect-time?
	 * Some databases require port numbers, but may not accept them.
	 * 
	 * @return true if port number is required, false otherwise.
	 * @see #acceptsPortNumber
	 */
	public boolean requiresPortNumber() {
		return false;
	}
	  
	/**
	 * Does this database REQUIRE a userame at connect-time?
	 * Some databases require usernames, but may not accept them.
	 * 
	 * @return true if username is required, false otherwise.
	 * @see #acceptsUsername
	 */
	public boolean requiresUsername() {
		return false;
	}
	  
	/**
	 * Fully qualified JDBC driver name for this platform.
	 * 
	 * @param sDriverName The fully qualified name of the
	 * JDBC driver system to support.
	 */
	public void setJDBCDriverName(String sDriverName) {
		// Availability is checked only when platforms are registered. Changing the driver
		// afterwards does not add or remove map entries.
		jdbcDriverName = sDriverName;
	}
	
	/**
	 * Override the default JDBC level selection for this platform.
	 * 
	 * @param dLevel Preferred JDBC level for this platform.
	 * @see #getJDBCLevel
	 */
	public void setJDBCLevel(double dLevel) {
		jdbcLevel = dLevel;
	}

	/**
	 * If no hostname is supplied, should 'localhost' be used as the hostname?
	 * Most databases connections using JDBC go through 
	 * a client/server connection, even if it is on 'localhost'.
	 * 
	 * @param bLocalhostSupplied Is localhost used instead of null?
	 */
	public void setLocalhostSupplied(boolean bLocalhostSupplied) {
		// Used only by the three-argument getDBAlias. HSQLServerPlatform decides localhost from
		// the port instead.
		localhostSupplied = bLocalhostSupplied;
	}

	/** Default password for logins. */
	public void setPassword(String sPassword) {
		password = sPassword;
	}

	/** "Pretty" name of this platform. */
	public void setPrettyName(String sName) {
		// The supported-platform set is sorted by this name when first built and is not re-sorted.
		// equals and hashCode also depend on it.
		prettyName = sName;
	}

	/**
	 * Specify the JDBC protocol to use with this database platform.
	 * 
	 * @param sProtocol The JDBC protocol for this platform.
	 */
	public void setProtocol(String sProtocol) {
		// Joined to the subprotocol and alias with ":" separators in getDatabaseURL.
		protocol = sProtocol;
	}

	/**
	 * Specify the JDBC subprotocol for this platform.
	 * 
	 * @param sSubprotocolName Specific database JDBC subprotocol.
	 */
	public void setSubprotocol(String sSubprotocolName) {
		subprotocol = sSubprotocolName;
	}

	/** Default username for logins. */
	public void setUsername(String sUsername) {
		username = sUsername;
	}

	/**
	 * Will the user be using a hostname with a server to access data?
	 * If not, the database dependencies (num connections, etc)
	 * will not be checked.
	 * 
	 * @return false if the user cannot use hostnames,
	 * true otherwise.
	 */
	public boolean usesServer() {
		// Drives the default acceptsHostname, acceptsPassword, acceptsPortNumber and
		// acceptsUsername.
		return true;
	}
}
