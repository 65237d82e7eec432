/*
 * Unit tests for CreateDBUtils's pure string and lookup helpers, which open no connection: the
 * CREATE DATABASE text, server-type lookup, LIKE wildcard conversion, temporary-table names and
 * statements, and script separators per engine.
 */
package com.ibm.ad.db.createdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ez.ezdao.api.DatabaseInfo;
import com.ez.ezsource.connection.ServerType;

import org.junit.jupiter.api.Test;

class CreateDBUtilsTest {

	@Test
	void createDbSqlAddsStorageGroupAndCcsidOnlyForDb2Z() {
		// The storage group is upper-cased, so "sg1" becomes SG1. An empty storage group drops the
		// STOGROUP clause but keeps CCSID UNICODE.
		assertEquals("create database mydb STOGROUP SG1 CCSID UNICODE", CreateDBUtils.getCreateDBSqlString(ServerType.Db2Z, "mydb", "sg1"));
		assertEquals("create database mydb CCSID UNICODE", CreateDBUtils.getCreateDBSqlString(ServerType.Db2Z, "mydb", ""));
		// SqlServer ignores the storage-group argument entirely.
		assertEquals("create database mydb", CreateDBUtils.getCreateDBSqlString(ServerType.SqlServer, "mydb", "sg1"));
	}

	@Test
	void serverTypeFromSettingsFallsBackToSqlServer() {
		final DatabaseInfo info = new DatabaseInfo();
		info.setServerType("Db2Z");
		// The settings hold the engine as a name string. A name that matches no engine, such as
		// "Oracle", yields SqlServer rather than null.
		assertEquals(ServerType.Db2Z, CreateDBUtils.getServerType(info));
		info.setServerType("Oracle");
		assertEquals(ServerType.SqlServer, CreateDBUtils.getServerType(info));

		assertTrue(CreateDBUtils.isDb2Luw("Db2"));
		// The name checks are case-sensitive, so "db2" is not Db2 LUW.
		assertFalse(CreateDBUtils.isDb2Luw("db2"));
		assertTrue(CreateDBUtils.isSqlServer("SqlServer"));
		assertFalse(CreateDBUtils.isSqlServer("Db2"));
	}

	@Test
	void likeValueConvertsUnescapedWildcards() {
		// backward compatible: only the leading and trailing wildcards
		assertEquals("%ab*c_", CreateDBUtils.convertDbLikeValue("*ab*c?", true, '\\'));
		// An escaped trailing * stays a literal asterisk, and the escape character is dropped from
		// the result.
		assertEquals("ab*", CreateDBUtils.convertDbLikeValue("ab\\*", true, '\\'));
		// full: every wildcard that the escape character does not precede
		assertEquals("foo*b%c_", CreateDBUtils.convertDbLikeValue("foo\\*b*c?", false, '\\'));
		// The escape character is a parameter. Here '!' protects the first *, and only the
		// unescaped last * becomes %.
		assertEquals("a*b%", CreateDBUtils.convertDbLikeValue("a!*b*", false, '!'));
		// literal % and _ are escaped, quotes doubled, an escaped escape character stays escaped
		assertEquals("50\\%\\_it''s", CreateDBUtils.convertDbLikeValue("50%_it's", false, '\\'));
		// The Java input is a\\b\[x. The escaped escape character stays as \\, and the escaped [
		// becomes the bracket form [[].
		assertEquals("a\\\\b[[]x", CreateDBUtils.convertDbLikeValue("a\\\\b\\[x", false, '\\'));
		// An empty value converts to an empty string, while null comes back as null instead of
		// throwing.
		assertEquals("", CreateDBUtils.convertDbLikeValue("", true, '\\'));
		assertNull(CreateDBUtils.convertDbLikeValue(null, false, '\\'));
	}

	@Test
	void tempTableNameAndStatementPerEngine() {
		// Both Db2 engines qualify a temporary table with SESSION., and SqlServer prefixes #
		// instead.
		assertEquals("SESSION.t", CreateDBUtils.toFullTempTableName(ServerType.Db2, "t"));
		assertEquals("SESSION.t", CreateDBUtils.toFullTempTableName(ServerType.Db2Z, "t"));
		assertEquals("#t", CreateDBUtils.toFullTempTableName(ServerType.SqlServer, "t"));

		// The name is passed in already qualified and is used as given; the column list is
		// appended directly after it.
		assertEquals("CREATE TABLE #t(id INT)", CreateDBUtils.getCreateTempTableQuery(ServerType.SqlServer, "#t", "(id INT)"));
		// The comparison is exact, including the leading and trailing spaces and, for Db2Z, the
		// double space after CCSID UNICODE.
		assertEquals(" DECLARE GLOBAL TEMPORARY TABLE SESSION.t(id INT) WITH REPLACE ON COMMIT PRESERVE ROWS NOT LOGGED ",
				CreateDBUtils.getCreateTempTableQuery(ServerType.Db2, "SESSION.t", "(id INT)"));
		assertEquals(" DECLARE GLOBAL TEMPORARY TABLE SESSION.t(id INT) CCSID UNICODE  ON COMMIT PRESERVE ROWS NOT LOGGED ",
				CreateDBUtils.getCreateTempTableQuery(ServerType.Db2Z, "SESSION.t", "(id INT)"));
	}

	@Test
	void sqlSeparatorPerEngine() {
		// Each engine has its own script statement separator.
		assertEquals("@", CreateDBUtils.getSqlSeparator(ServerType.Db2));
		assertEquals(";", CreateDBUtils.getSqlSeparator(ServerType.Db2Z));
		assertEquals("GO", CreateDBUtils.getSqlSeparator(ServerType.SqlServer));
	}
}
