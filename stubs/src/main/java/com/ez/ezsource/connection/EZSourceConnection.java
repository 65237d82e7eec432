/*
 * Stand-in for the host program's EZSourceConnection: runs a query on a JDBC connection and hands back its rows.
 */
package com.ez.ezsource.connection;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * A host connection.
 */
public class EZSourceConnection {

	private final Connection connection;

	public EZSourceConnection(final Connection connection) {
		this.connection = connection;
	}

	/**
	 * Runs a query.
	 *
	 * @param sql the query
	 * @return one array a row, one entry a column; an empty array when there are no rows
	 * @throws RuntimeException when the query fails
	 */
	public String[][] executeSQL(final String sql) {
		try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			final int columns = rs.getMetaData().getColumnCount();
			final List<String[]> rows = new ArrayList<String[]>();
			while (rs.next()) {
				final String[] row = new String[columns];
				for (int i = 0; i < columns; i++) {
					row[i] = rs.getString(i + 1);
				}
				rows.add(row);
			}
			return rows.toArray(new String[0][]);
		} catch (final SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
