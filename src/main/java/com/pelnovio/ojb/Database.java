package com.pelnovio.ojb;

import com.pelnovio.ojb.platforms.Platform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

import org.apache.ojb.broker.PBKey;
import org.apache.ojb.broker.cache.ObjectCacheDefaultImpl;
import org.apache.ojb.broker.metadata.JdbcConnectionDescriptor;
import org.apache.ojb.broker.metadata.MetadataManager;
import org.apache.ojb.broker.metadata.ObjectCacheDescriptor;
import org.apache.ojb.odmg.ImplementationExt;
import org.apache.ojb.odmg.OJB;
import org.odmg.ODMGException;

/**
 * A database on a database server, used through Apache OJB. Its connection
 * is registered with OJB at run time, from the server's platform, under the
 * database's JDBC URL. The objects are then loaded and saved through the
 * database's editing context.
 */
public class Database {
	private Connection connection;
	private String databaseName = "";
	private ODMGEditingContext editingContext;
	private ImplementationExt odmg;
	private org.odmg.Database odmgDatabase;
	private String password;
	private DatabaseServer server;
	private String username;

	/**
	 * A database that uses the login of its server.
	 */
	protected Database(DatabaseServer server) {
		this.server = server;
	}

	/**
	 * A database with its own login.
	 */
	protected Database(DatabaseServer server, String username, String password) {
		this(server);
		this.username = username;
		this.password = password;
	}

	/**
	 * A copy of the server, name and login of another database, which is not
	 * registered or connected.
	 */
	protected Database(Database database) {
		this(database.server, database.username, database.password);
		databaseName = database.databaseName;
	}

	/**
	 * Opens the ODMG database. The connection must be registered.
	 */
	public void connect() throws ODMGException {
		odmg = OJB.getInstance();
		odmgDatabase = odmg.newDatabase();
		odmgDatabase.open(getAlias(), org.odmg.Database.OPEN_READ_WRITE);
	}

	/**
	 * Creates the database on its server, if the platform does not create it
	 * on the first connection. The editing context connects to it.
	 */
	public void create() throws SQLException, ClassNotFoundException {
		getPlatform().createDatabase(this);
	}

	/**
	 * Runs a script of statements, each ended by a semicolon. Lines starting
	 * with "--" are comments.
	 * 
	 * @exception SQLWarning The script ran, but with warnings.
	 */
	public void executeUpdate(InputStream script)
		throws IOException, SQLException, ClassNotFoundException {
		if (script == null)
			throw new IOException("No SQL script for " + getPlatform().getDBMSName());
		BufferedReader reader = new BufferedReader(new InputStreamReader(script, "UTF-8"));
		StringBuffer sql = new StringBuffer();
		SQLWarning warnings = null;
		Statement statement = getConnection().createStatement();
		try {
			for (String line; (line = reader.readLine()) != null;) {
				if (line.trim().startsWith("--"))
					continue;
				sql.append(line).append('\n');
				int end;
				while ((end = sql.indexOf(";")) != -1) {
					String command = sql.substring(0, end).trim();
					sql.delete(0, end + 1);
					if (command.length() == 0)
						continue;
					statement.execute(command);
					SQLWarning warning = statement.getWarnings();
					if (warning != null) {
						if (warnings == null)
							warnings = warning;
						else
							warnings.setNextWarning(warning);
						statement.clearWarnings();
					}
				}
			}
		}
		finally {
			statement.close();
			reader.close();
		}
		if (warnings != null)
			throw warnings;
	}

	/**
	 * @see Platform#databaseExists(Database)
	 */
	public boolean exists() {
		return getPlatform().databaseExists(this);
	}

	/**
	 * The name under which the connection is registered with OJB.
	 */
	private String getAlias() {
		return getPlatform().getDatabaseURL(this);
	}

	/**
	 * A plain JDBC connection to the database, opened once and kept.
	 */
	public Connection getConnection() throws SQLException, ClassNotFoundException {
		if (connection == null) {
			Class.forName(getPlatform().getJDBCDriverName());
			connection = DriverManager.getConnection(getAlias(), getUsername(), getPassword());
		}
		return connection;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	/**
	 * The editing context of the database, connecting first if needed.
	 */
	public EditingContext getEditingContext() {
		if (editingContext == null) {
			try {
				if (odmgDatabase == null)
					connect();
			}
			catch (ODMGException e) {
				throw new org.odmg.ODMGRuntimeException(e.getMessage());
			}
			editingContext = new ODMGEditingContext(odmg, odmgDatabase);
		}
		return editingContext;
	}

	private String getPassword() {
		return password != null ? password : server.getPassword();
	}

	private Platform getPlatform() {
		return server.getPlatform();
	}

	public DatabaseServer getServer() {
		return server;
	}

	private String getUsername() {
		return username != null ? username : server.getUsername();
	}

	/**
	 * @see Platform#isAutoCreate()
	 */
	public boolean isAutoCreate() {
		return getPlatform().isAutoCreate();
	}

	/**
	 * Is the connection of this database registered with OJB?
	 */
	public boolean isRegistered() {
		return MetadataManager.getInstance().connectionRepository().getDescriptor(
			new PBKey(getAlias(), getUsername(), getPassword())) != null;
	}

	/**
	 * Registers the connection of this database with OJB.
	 * 
	 * @param isDefault Make it OJB's default connection.
	 */
	public void registerJDBCConnectionDescriptor(boolean isDefault) {
		Platform platform = getPlatform();
		JdbcConnectionDescriptor jcd = new JdbcConnectionDescriptor();
		jcd.setJcdAlias(getAlias());
		jcd.setDefaultConnection(isDefault);
		jcd.setDbms(platform.getDBMSName());
		jcd.setDriver(platform.getJDBCDriverName());
		jcd.setProtocol(platform.getProtocol());
		jcd.setSubProtocol(platform.getSubprotocol());
		jcd.setDbAlias(platform.getDBAlias(this));
		jcd.setUserName(getUsername());
		jcd.setPassWord(getPassword());
		jcd.setJdbcLevel(platform.getJDBCLevel());
		// Cached objects never expire, since the loaded objects are shared by
		// identity; the cache is kept apart per connection.
		ObjectCacheDescriptor cache = new ObjectCacheDescriptor(ObjectCacheDefaultImpl.class);
		cache.addAttribute("timeout", "-1");
		cache.addAttribute("cachingKeyType", "1");
		jcd.setObjectCacheDescriptor(cache);
		MetadataManager manager = MetadataManager.getInstance();
		manager.connectionRepository().addDescriptor(jcd);
		if (isDefault)
			manager.setDefaultPBKey(jcd.getPBKey());
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public void setServer(DatabaseServer server) {
		this.server = server;
	}
}
