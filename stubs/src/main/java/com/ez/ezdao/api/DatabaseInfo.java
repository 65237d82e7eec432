/*
 * Stand-in for the host program's DatabaseInfo: the settings of one database that this library reads.
 */
package com.ez.ezdao.api;

/**
 * Settings of one database.
 */
public class DatabaseInfo {

	private String serverType;
	private String database;
	private String nodeName;
	private String host;
	private Integer port;
	private String username;
	private String password;
	private boolean useTLS;

	/**
	 * @return the name of a ServerType
	 */
	public String getServerType() {
		return serverType;
	}

	public void setServerType(final String serverType) {
		this.serverType = serverType;
	}

	public String getDatabase() {
		return database;
	}

	public void setDatabase(final String database) {
		this.database = database;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(final String nodeName) {
		this.nodeName = nodeName;
	}

	public String getHost() {
		return host;
	}

	public void setHost(final String host) {
		this.host = host;
	}

	/**
	 * @return the port, or null when it is not set
	 */
	public Integer getPort() {
		return port;
	}

	public void setPort(final Integer port) {
		this.port = port;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(final String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(final String password) {
		this.password = password;
	}

	public boolean useTLS() {
		return useTLS;
	}

	public void setUseTLS(final boolean useTLS) {
		this.useTLS = useTLS;
	}
}
