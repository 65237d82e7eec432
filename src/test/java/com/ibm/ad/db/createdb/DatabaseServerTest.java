package com.ibm.ad.db.createdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ez.ezdao.api.DatabaseInfo;
import com.ez.ezdao.impl.DataConnectionFactory;
import com.ez.ezdao.impl.DataOperation;
import com.ez.ezsource.connection.EZSourceConnection;
import com.ez.ezsource.connection.ServerType;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The calls that reach a database server or the creation tool, on the stand-ins that stubs/db-server starts.
 */
class DatabaseServerTest {

	private static final int PORT = Integer.parseInt(System.getenv().getOrDefault("DB_PORT", "55432"));
	private static final String TOOL_DIR = Paths.get("stubs", "tool").toAbsolutePath().toString();
	/**
	 * Milliseconds at class load, appended to database names to make them unique for this run.
	 */
	private static final String RUN = Long.toString(System.currentTimeMillis());

	private static final DataConnectionFactory factory = new DataConnectionFactory();
	/**
	 * Set in connectToMaster and released in closeMaster; conn wraps the same JDBC connection.
	 */
	private static DataOperation master;
	private static EZSourceConnection conn;

	@BeforeAll
	static void connectToMaster() throws Exception {
		master = factory.create("master", settings(ServerType.SqlServer, "master", PORT));
		conn = new EZSourceConnection(master.getConnection());
	}

	@AfterAll
	static void closeMaster() {
		Db2LuwCreateDBUtils.releaseConnection(factory, master);
	}

	/**
	 * Host, user, password and node are fixed; only the engine, database and port vary between
	 * tests.
	 */
	private static DatabaseInfo settings(final ServerType type, final String database, final int port) {
		final DatabaseInfo info = new DatabaseInfo();
		info.setServerType(type.getName());
		info.setDatabase(database);
		info.setNodeName("NODE1");
		info.setHost("127.0.0.1");
		info.setPort(port);
		info.setUsername("postgres");
		info.setPassword("secret");
		return info;
	}

	private static Set<String> propertiesFiles() {
		// Names only, so comparing two snapshots with equals detects any file added or removed in
		// between.
		return Set.of(new File(System.getProperty("java.io.tmpdir")).list((dir, name) -> name.startsWith("db2CreateDB")));
	}

	@Test
	void checkDbExistenceRunsTheEngineCatalogQuery() {
		final DatabaseInfo sqlServer = settings(ServerType.SqlServer, "master", PORT);
		// master exists on the server, while a name made unique by RUN does not.
		assertTrue(CreateDBUtils.checkDbExistence(conn, sqlServer, "master"));
		assertFalse(CreateDBUtils.checkDbExistence(conn, sqlServer, "missing_" + RUN));
		// a quote in the name stays inside the literal
		assertFalse(CreateDBUtils.checkDbExistence(conn, sqlServer, "x' OR 'a'='a"));
		// Db2Z settings also get an answer from this server's catalog.
		assertTrue(CreateDBUtils.checkDbExistence(conn, settings(ServerType.Db2Z, "master", PORT), "master"));
		// With Db2 LUW settings the query fails, and the failure surfaces as a RuntimeException
		// instead of false.
		assertThrows(RuntimeException.class, () -> CreateDBUtils.checkDbExistence(conn, settings(ServerType.Db2, "master", PORT), "master"));
		// Null settings give false rather than an exception.
		assertFalse(CreateDBUtils.checkDbExistence(conn, null, "master"));
	}

	@Test
	void createDatabaseCreatesAMissingDatabaseThroughTheTool() throws Exception {
		final DatabaseInfo info = settings(ServerType.Db2, "created_" + RUN, PORT);
		final Path log = Paths.get("target", Db2LuwCreateDBUtils.generateDbToolLogName()).toAbsolutePath();
		// Precondition: the uniquely named database is absent, so createDatabase must really run
		// the tool.
		assertFalse(Db2LuwCreateDBUtils.checkDbExists(factory, info));
		final Set<String> files = propertiesFiles();

		assertTrue(Db2LuwCreateDBUtils.createDatabase(factory, info, TOOL_DIR, log.toString()));
		// The properties file written for the tool is deleted again, so the temp directory matches
		// the earlier snapshot.
		assertEquals(files, propertiesFiles());
		// The tool writes its own result to the given log file.
		assertTrue(Files.readString(log).contains("created database created_" + RUN));
		assertTrue(Db2LuwCreateDBUtils.checkDbExists(factory, info));
		// it exists now, so the tool is not needed
		assertTrue(Db2LuwCreateDBUtils.createDatabase(factory, info, "/nonexistent", log.toString()));
	}

	@Test
	void createDatabaseFailsWhenExistenceIsUnknownOrTheToolIsMissing() {
		final String log = Paths.get("target", "failed.log").toAbsolutePath().toString();
		// Nothing listens on port 1, so existence cannot be decided and creation is refused
		// without running the tool.
		assertFalse(Db2LuwCreateDBUtils.createDatabase(factory, settings(ServerType.Db2, "unknown_" + RUN, 1), TOOL_DIR, log));
		final DatabaseInfo info = settings(ServerType.Db2, "notool_" + RUN, PORT);
		final Set<String> files = propertiesFiles();
		// target holds no tool, so creation fails, still leaves no properties file behind, and
		// creates no database.
		assertFalse(Db2LuwCreateDBUtils.createDatabase(factory, info, Paths.get("target").toAbsolutePath().toString(), log));
		assertEquals(files, propertiesFiles());
		assertFalse(Db2LuwCreateDBUtils.checkDbExists(factory, info));
		// Null settings give false rather than an exception.
		assertFalse(Db2LuwCreateDBUtils.createDatabase(factory, null, TOOL_DIR, log));
	}

	@Test
	void checkSchemaExistsReadsTheSchemaCatalog() {
		// syscat exists on the master connection, and a run-unique schema name does not.
		assertTrue(Db2LuwCreateDBUtils.checkSchemaExists(conn, "syscat"));
		assertFalse(Db2LuwCreateDBUtils.checkSchemaExists(conn, "missing_" + RUN));
	}
}
