/*
 * Stand-in for the host program's DataOperation: an open connection to one database.
 */
package com.ez.ezdao.impl;

import java.sql.Connection;

/**
 * An open connection to one database, made by DataConnectionFactory.
 */
public class DataOperation {

	private final Connection connection;

	DataOperation(final Connection connection) {
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}
}
