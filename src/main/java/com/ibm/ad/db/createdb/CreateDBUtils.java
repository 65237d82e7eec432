package com.ibm.ad.db.createdb;

import com.ez.ezdao.api.DatabaseInfo;
import com.ez.ezsource.connection.EZSourceConnection;
import com.ez.ezsource.connection.ServerType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that build engine-specific SQL text for Db2, Db2Z and SqlServer from plain string
 * parts.
 */
public class CreateDBUtils {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n"
			+ "5737-B16\n" + "© Copyright IBM Corp. 2003, 2023.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

	private static final Logger L = LoggerFactory.getLogger(CreateDBUtils.class);

	/**
	 * generate sql to create database
	 *
	 * @param dbName database name
	 * @return sql
	 */
	public static String getCreateDBSqlString(final ServerType serverType, String dbName, String storageGroup) {
		// Example: Db2Z, "mydb" and "sg1" give "create database mydb STOGROUP SG1 CCSID UNICODE".
		// Other engines get only "create database mydb".
		String sqlStr = "create database " + dbName;

		if (ServerType.Db2Z.equals(serverType)) {
			if (storageGroup != null && !storageGroup.isEmpty()) {
				sqlStr += " STOGROUP " + storageGroup.toUpperCase();
			}

			// Db2Z always gets CCSID UNICODE, even without a storage group.
			sqlStr += " CCSID UNICODE";
		}
		return sqlStr;

	}

	/**
	 * check database existence in host
	 *
	 * @param conn   host connection
	 * @param dbInfo settings for database in the CCS
	 * @param dbName database name
	 * @return true if database exists
	 */
	public static boolean checkDbExistence(final EZSourceConnection conn, final DatabaseInfo dbInfo, final String dbName) {
		boolean ok = true;

		// A missing dbInfo is reported as "does not exist" instead of throwing.
		if (dbInfo == null) {
			L.warn("no settings for database info in CCS");
			return false;
		}

		final ServerType dbEngine = getServerType(dbInfo);
		try {
			final String query = getCheckDbExistanceQuery(dbEngine, dbName);
			final String[][] rez = conn.executeSQL(query);
			// The database counts as existing only if at least one row comes back. A null result
			// means it does not exist.
			ok = rez != null && rez.length > 0;
		} catch (final RuntimeException e) {
			L.error("checkDbExistence()", e);
			ok = false;
			// The error is logged here and then rethrown, so the caller still gets the exception.
			throw e;
		}

		return ok;
	}

	/**
	 * get server type
	 *
	 * @param dbInfo database info setting in the CCS
	 * @return server type
	 */
	public static ServerType getServerType(final DatabaseInfo dbInfo) {
		// An unrecognised server type name falls back to SqlServer.
		ServerType dbEngine = ServerType.findByName(dbInfo.getServerType());
		if (dbEngine == null) {
			L.warn("dbEngine unknown, assume it's SqlServer");
			dbEngine = ServerType.SqlServer;
		}
		return dbEngine;
	}

	/**
	 * depending on server type, get sql query to check database existence in host
	 *
	 * @param dbengine server type
	 * @param dbName   database name
	 * @return sql query
	 */
	private static String getCheckDbExistanceQuery(final ServerType dbengine, final String dbName) {
		String sqlStr = null;
		// double single quotes so the name stays inside the SQL literal
		final String safeName = dbName == null ? null : dbName.replace("'", "''");
		switch (dbengine) {
		case Db2Z:
			sqlStr = String.format("select * from sysibm.sysdatabase where name = '%s';", safeName);
			break;
		case SqlServer:
			// The N prefix makes the name a Unicode literal in SQL Server.
			sqlStr = String.format("SELECT name FROM master.sys.databases WHERE name = N'%s'", safeName);
			break;
		default:
			break;
		}

		// Any engine other than Db2Z or SqlServer, including Db2, ends here with an exception.
		if (sqlStr == null) {
			throw new RuntimeException("no query for dbengine=" + dbengine.getName());
		}

		return sqlStr;
	}

	/**
	 * Converts a user pattern into a SQL LIKE value: '*' becomes '%' and '?' becomes '_', unless preceded by
	 * the escape character, while literal '%' and '_' are escaped and single quotes are doubled.
	 *
	 * @param in                   values to convert
	 * @param isBackwardCompatible set to true to convert only a leading or trailing '*' or '?'
	 * @param regexEscapeChar      user defined escape character
	 * @return converted string
	 */
	public static final String convertDbLikeValue(String in, boolean isBackwardCompatible, char regexEscapeChar) throws IllegalArgumentException {
		if (in != null)
		{
			// This value is used inside regex patterns. A backslash is returned doubled, so it
			// matches one literal backslash; any other character is used unchanged.
			final String escapeRe = escapeAdapt(regexEscapeChar);

			in = in.replaceAll("&", "&amp"); // holding place for potentially-encountered &
			in = in.replaceAll(escapeRe + escapeRe, "&esch"); // placeholder for an escaped escape char
			in = in.replaceAll("(?<=" + escapeRe + ")[\\[]", "[[]"); // '[' preceded by escapeRe becomes "[[]"
			in = in.replaceAll("[%_]", escapeRe + "$0"); // escape % and _
			// only the leading and trailing wildcards are converted
			if (isBackwardCompatible)
			{
				// An empty string is skipped because charAt(0) would throw on it.
				if (!in.isEmpty())
				{
					// This length is taken before the leading replacements. Those replacements
					// swap one character for one, so the length stays the same.
					final int length = in.length();

					if (in.charAt(0) == '*')
						in = "%" + in.substring(1); // make the leading "*" a "%"

					if (in.charAt(0) == '?')
						in = "_" + in.substring(1); // make the leading "?" a "_"

					if (in.charAt(in.length() - 1) == '*')
						if (length == 1 || length > 0 && in.charAt(length - 2) != regexEscapeChar)
							in = in.substring(0, length - 1) + "%"; // make the last char, "*" to "%", and "\*" stays as "\*"

					if (in.charAt(in.length() - 1) == '?')
						if (length == 1 || length > 0 && in.charAt(length - 2) != regexEscapeChar)
							in = in.substring(0, length - 1) + "_"; // make the last char, "?" to "_", and "\?" stays as "\?"
				}
			}
			else
			{
				in = in.replaceAll("(?<!" + escapeRe + ")[*]", "%");// replace all non-preceded escapeRe, foo\*b*c -> foo\*b%c
				in = in.replaceAll("(?<!" + escapeRe + ")[?]", "_"); // replace all non-preceded escapeRe, foo\?b?c -> foo\?b_c
			}

			in = in.replaceAll(escapeRe + "([^%_])", "$1"); // drop the escape character before anything but % and _

			in = in.replaceAll("'", "''"); // replace ' to SQL understandable '' (2 apostrophes)
			in = in.replaceAll("&esch", escapeRe); // replace &esch -> escapeRe
			in = in.replaceAll("&amp", "&"); // original &

			in = in.replaceAll("\\\\(?![%_])", "\\\\\\\\"); // '\' not followed by % or _ is doubled
		}

		return in;
	}

	/**
	 * depending on whether the supplied char is a "\" or others, translates the to-be-regular-expression character
	 * @param escapeCharacter the char to escape
	 * @return the regex-escaped string representation of the escaped char
	 */
	public static String escapeAdapt(char escapeCharacter)
	{
		return escapeCharacter == '\\' ? "\\\\" : String.valueOf(escapeCharacter);
	}

	/**
	 * @param serverType targeted server database engine type
	 * @param tableName simple name
	 * @return full name should be used according to the serverType
	 */
	public static String toFullTempTableName(final ServerType serverType, final String tableName)
	{
		// Returns an empty string for an engine that is not listed.
		String tempTable = "";

		switch (serverType)
		{
		case Db2:
		case Db2Z:
			// Db2 declared temporary tables live in the SESSION schema. SQL Server marks a local
			// temporary table with a leading "#".
			tempTable = "SESSION." + tableName;
			break;
		case SqlServer:
			tempTable = "#" + tableName;
			break;
		default:
			break;
		}

		return tempTable;
	}

	/**
	 * get a SQL query string to create a temporary table suitable for the server database engine type specified
	 * @param serverType which matters in terms of how to syntactically prepare the query string
	 * @param fullTableName the full table name to be created
	 * @param colsList a columns list which define the table to be created
	 * @return SQL query ready to be executed by the engine
	 */
	public static String getCreateTempTableQuery(final ServerType serverType, final String fullTableName, final String colsList)
	{
		String createSql = "";
		switch (serverType)
		{
		case SqlServer:
			// colsList is appended directly, so it must carry its own parentheses, for example
			// "(id INT)".
			createSql = "CREATE TABLE ".concat(fullTableName).concat(colsList);
			break;
		case Db2:
			// On Db2, WITH REPLACE lets the table be declared again in the same session. The Db2Z
			// text has no WITH REPLACE and adds CCSID UNICODE.
			createSql = " DECLARE GLOBAL TEMPORARY TABLE ".concat(fullTableName).concat(colsList)
			.concat (" WITH REPLACE ON COMMIT PRESERVE ROWS NOT LOGGED ");
			break;
		case Db2Z:
			createSql = " DECLARE GLOBAL TEMPORARY TABLE ".concat(fullTableName).concat(colsList)
			.concat (" CCSID UNICODE ")
			.concat(" ON COMMIT PRESERVE ROWS NOT LOGGED ");
			break;
		default:
			break;
		}
		return createSql;
	}

	/**
	 * This is an exact, case-sensitive match on the enum's name string.
	 */
	public static boolean isDb2Luw(final String serverType) {
		return ServerType.Db2.getName().equals(serverType);
	}

	public static boolean isSqlServer(final String serverType) {
		return ServerType.SqlServer.getName().equals(serverType);
	}

	/**
	 * Returns the statement separator for each engine's scripts, or "" for any other engine.
	 */
	public static String getSqlSeparator(final ServerType dbEngine) {
		String sqlSeparator = "";
		switch (dbEngine) {
		case Db2Z:
			sqlSeparator = ";";
			break;
		case SqlServer:
			sqlSeparator = "GO";
			break;
		case Db2:
			sqlSeparator = "@";
			break;
		default:
			break;
		}
		return sqlSeparator;
	}
}
