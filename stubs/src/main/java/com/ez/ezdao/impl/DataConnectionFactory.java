/*
 * Stand-in for the host program's DataConnectionFactory: opens JDBC connections to the stand-in database
 * server (PostgreSQL, started by stubs/db-server) and reports a missing database as the Db2 driver does.
 */
package com.ez.ezdao.impl;

import com.ez.ezdao.api.DatabaseInfo;

import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens and closes connections to databases.
 */
public class DataConnectionFactory {

	/** SQLSTATE of PostgreSQL for a database that does not exist */
	private static final String INVALID_CATALOG_NAME = "3D000";

	/**
	 * Opens a connection to a database at dbInfo's host, port, user and password.
	 *
	 * @param databaseName the database
	 * @param dbInfo       the settings of the server
	 * @return the open connection
	 * @throws SQLException when no connection can be opened; for a missing database its message carries
	 *                      ERRORCODE=-4499 and SQLSTATE=08004
	 */
	public DataOperation create(final String databaseName, final DatabaseInfo dbInfo) throws SQLException {
		final String port = dbInfo.getPort() == null ? "" : ":" + dbInfo.getPort();
		final String url = "jdbc:postgresql://" + dbInfo.getHost() + port + "/" + databaseName;
		try {
			return new DataOperation(DriverManager.getConnection(url, dbInfo.getUsername(), dbInfo.getPassword()));
		} catch (final SQLException e) {
			if (INVALID_CATALOG_NAME.equals(e.getSQLState())) {
				throw new SQLException(e.getMessage() + " ERRORCODE=-4499, SQLSTATE=08004", "08004", -4499, e);
			}
			throw e;
		}
	}

	/**
	 * Closes a connection.
	 *
	 * @param c the connection
	 */
	public void destroy(final DataOperation c) {
		try {
			c.getConnection().close();
		} catch (final SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
