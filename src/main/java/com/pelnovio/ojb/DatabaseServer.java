package com.pelnovio.ojb;

import com.pelnovio.ojb.platforms.Platform;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The server that holds databases of one platform: its host, port and login.
 * Stand-alone platforms have no host or port.
 */
public class DatabaseServer {
	private String hostName = "";
	private String password;
	private Platform platform;
	/** 0 means no port. */
	private int portNumber = 0;
	private String username;

	/**
	 * Creates a server with the platform's default login.
	 */
	public DatabaseServer(Platform platform) {
		this.platform = platform;
		username = platform.getUsername();
		password = platform.getPassword();
	}

	/**
	 * Runs a statement on the server itself, outside any database, for
	 * example to create a database.
	 * 
	 * @param sql The statement.
	 */
	public void executeUpdate(String sql)
		throws SQLException, ClassNotFoundException {
		Class.forName(platform.getJDBCDriverName());
		String alias = platform.getDBAlias(hostName, portNumber, "");
		// A server URL needs the slash after the host and port
		if (alias.startsWith("//") && !alias.endsWith("/"))
			alias += "/";
		Connection connection = DriverManager.getConnection(
			platform.getDatabaseURL(alias), username, password);
		try {
			Statement statement = connection.createStatement();
			statement.executeUpdate(sql);
			statement.close();
		}
		finally {
			connection.close();
		}
	}

	public String getHostName() {
		return hostName;
	}

	public String getPassword() {
		return password;
	}

	public Platform getPlatform() {
		return platform;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public String getUsername() {
		return username;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPlatform(Platform platform) {
		this.platform = platform;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
