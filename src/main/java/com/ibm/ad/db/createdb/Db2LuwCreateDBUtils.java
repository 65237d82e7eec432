package com.ibm.ad.db.createdb;

import com.ez.ezdao.api.DatabaseInfo;
import com.ez.ezdao.impl.DataConnectionFactory;
import com.ez.ezdao.impl.DataOperation;
import com.ez.ezsource.connection.EZSourceConnection;
import com.ibm.ad.internal.PasswordUtils;

import java.io.File;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DB2 LUW specific create database utility.
 */
public class Db2LuwCreateDBUtils {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n"
			+ "5737-B16\n" + "© Copyright IBM Corp. 2003, 2023.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

	private static final Logger L = LoggerFactory.getLogger(Db2LuwCreateDBUtils.class);

	private static final String DB_CREATEDB2_TOOL = "CreateDb2LuwDB";
	/**
	 * Results of dbExistenceStatus. Unknown means existence could not be decided.
	 */
	private static final int DB_UNKNOWN_STATUS = -1;
	private static final int DB_EXISTS = 0;
	private static final int DB_NOT_EXIST = 1;

	/**
	 * Exit codes of the external creation tool, matched in createDatabaseByExternalTool.
	 */
	private static final int DB2LUW_TOOL_RET_CODE_SUCCESS = 0;
	private static final int DB2LUW_TOOL_RET_CODE_DB_EXISTS = -1005;
	private static final int DB2LUW_TOOL_RET_CODE_FAIL = -1;

	/**
	 * Creates the database, if not exists
	 *
	 * @param f                     connection factory
	 * @param dbInfo                DataBaseInfo database info to create
	 * @param createDbToolDirectory path to the directory of the tool that can create the database
	 * @param fullLogName           name of the log in which tool can save its messages
	 * @return true if the database exists or was created
	 */
	public static boolean createDatabase(DataConnectionFactory f, DatabaseInfo dbInfo, String createDbToolDirectory,
			String fullLogName) {

		boolean ok = false;
		boolean createDB = false;

		if (dbInfo == null) {
			L.warn("createDatabase: database info was not set");
			return false;
		}

		try {
			int connStatus = dbExistenceStatus(f, dbInfo);
			ok = (connStatus == DB_EXISTS);
			createDB = (connStatus == DB_NOT_EXIST);

			// With unknown status, creation is not attempted, so an existing database is never
			// re-created by mistake.
			if(!ok && !createDB){
				L.error("Cannot verify if database exists. It might be possible the cause to be related to the access to database server.");
				return false;
			}

			// An existing database returns true without running the tool.
			if (createDB) {
				ok = createDatabaseByExternalTool(dbInfo, createDbToolDirectory, fullLogName);
			}
		} catch (Exception e) {
			L.error("Error while creating or setting up database ", e);
			ok = false;
		}

		return ok;
	}

	/**
	 * Checks if database is defined in the system. This is based on establishing a connection to the DB.
	 *
	 * @param f      connection factory
	 * @param dbInfo database properties
	 * @return true if database exists, otherwise false
	 */

	public static boolean checkDbExists(DataConnectionFactory f, DatabaseInfo dbInfo){
		if(dbExistenceStatus(f, dbInfo) == DB_EXISTS){
			return true;
		}
		return false;
	}

	/**
	 * Existence is inferred from opening a connection. Returns DB_EXISTS, DB_NOT_EXIST or
	 * DB_UNKNOWN_STATUS.
	 */
	public static int dbExistenceStatus(DataConnectionFactory f, DatabaseInfo dbInfo){

		int status = DB_UNKNOWN_STATUS;
		String sqlDatabase = dbInfo.getDatabase();
		DataOperation c = null;

		L.info("Checking if database {} exists on the system... \n", sqlDatabase);
		try {
			c = f.create(sqlDatabase, dbInfo);
			if (c != null) {
				status = DB_EXISTS;
				L.info("Database {} exists on the system \n", sqlDatabase);
			}
		} catch (Exception e) {
			// Only a message containing both codes counts as "not found". Any other failure leaves
			// the status unknown.
			if(e.getMessage() != null && (e.getMessage().indexOf("ERRORCODE=-4499") > -1) && (e.getMessage().indexOf("SQLSTATE=08004") > -1) ){
				L.info("Database {} was not found on the system. ", sqlDatabase);
				L.debug("Message returned when attempting to connect to database: {} \n", e.getMessage() );
				status = DB_NOT_EXIST;
			} else{
				L.error("Could not create connection to check if {} database exists. {}", sqlDatabase, e.getMessage() );
				L.debug("Exception ", e );
			}
		}finally {
			// The connection is released on every path. releaseConnection ignores a null
			// connection.
			releaseConnection(f, c);
		}

		return status;
	}

	/**
	 * Creates the DB2 LUW database through an external tool.
	 *
	 * @param dbInfo          database info
	 * @param dbToolDirectory directory of the tool
	 * @param logName         pathname to log file
	 * @return true if database were created successfully, otherwise false
	 */
	private static boolean createDatabaseByExternalTool(DatabaseInfo dbInfo, String dbToolDirectory, String logName) {
		boolean ok = false;

		if (dbInfo == null) {
			L.error("Database info is null, therefore database could not be created.");
			return ok;
		}

		DBPropertiesFile propFile = new DBPropertiesFile();

		try {
			Properties dbProp = new Properties();
			String dbName = dbInfo.getDatabase();

			// Properties rejects null keys and values with NullPointerException. A missing node
			// name, host, user or database therefore ends in the catch below, and the method
			// returns false.
			dbProp.put("NodeName", dbInfo.getNodeName());
			dbProp.put("Hostname", dbInfo.getHost());
			// Port is written only when it is set.
			if (dbInfo.getPort() != null) {
				dbProp.put("Port", String.valueOf(dbInfo.getPort()));
			}
			dbProp.put("User", dbInfo.getUsername());
			dbProp.put("Spad", PasswordUtils.encrypt(dbInfo.getPassword()));
			dbProp.put("CreateDBName", dbInfo.getDatabase());
			dbProp.put("CreateDBAlias", dbInfo.getDatabase());
			dbProp.put("UseTLS", dbInfo.useTLS());
			propFile.setProperties(dbProp);

			// save db properties to file
			String propFileName = propFile.saveProperties();
			if (propFileName.isEmpty()) {
				L.error("Database properties could not be saved, therefore database {} could not be created.", dbName);
				return ok;
			}

			//if no logName was specified as parameter, generate a default log name
			if (logName == null || logName.isEmpty()) {
				// The generated name has no directory part. The tool is started with
				// dbToolDirectory as its working directory.
				logName = generateDbToolLogName();
			}

			// determine which database creation tool to be called depending on the OS
			String osName = System.getProperty("os.name").toLowerCase();
			// On Windows the tool is run as the ".exe" file.
			String toolName = ((osName != null && osName.contains("win"))  ? DB_CREATEDB2_TOOL.concat(".exe") :
				DB_CREATEDB2_TOOL);

			List<String> args = new ArrayList<String>();

			String dbTool = Paths.get(dbToolDirectory, toolName).normalize().toString();
			args.add(dbTool);
			args.add("-c");
			args.add(propFileName);
			args.add("-l");
			args.add(logName);

			ProcessBuilder pb = new ProcessBuilder(args);
			// stderr is merged into stdout so that one consumer reads both. An unread output pipe
			// can fill up and block the child process.
			pb.redirectErrorStream(true);
			pb.directory(new File(dbToolDirectory));

			L.debug("Service dir: " + pb.directory());
			L.debug("DB Create command: " + args.toString());
			L.info("Starting to create database {}... ", dbName);

			Process p = pb.start();
			StreamConsumer sc = new StreamConsumer(p.getInputStream());
			sc.start();
			// This blocks until the tool exits, with no timeout.
			int ret = p.waitFor();

			switch (ret) {
			case DB2LUW_TOOL_RET_CODE_DB_EXISTS:
				L.error(
						"Error when creating DB {}. It may be possible that database alias {} already exists in either the local database directory or system database directory.",
						dbName, dbName);
				break;
			case DB2LUW_TOOL_RET_CODE_SUCCESS:
				L.info("Database {} was created.", dbName);
				ok = true;
				break;
			case DB2LUW_TOOL_RET_CODE_FAIL:
				L.error("Error when creating DB {}. \n {}", dbName, sc.getOutput());
				break;
			default:
				L.error("Error when creating DB {}. Check DB2 LUW Creation Tool's log. \n {}", dbName, sc.getOutput());
				break;
			}
		} catch (Exception e) {
			L.error("Exception while creating db", e);
		} finally {
			// the tool has exited, or never started
			propFile.deleteFile();
		}

		// The tool's log is pointed to only on failure.
		if(!ok){
			L.info("Please check {} file for more information.", logName);
		}

		return ok;
	}

	/**
	 * Generates the log name for Create Db2Luw DB tool
	 * @return name for log file for  Create DB2 Luw DB tool
	 */
	public static String generateDbToolLogName(){
		// Gives "createDb2LuwDB_yyyyMMdd_HHmmss.log". Two calls within the same second produce the
		// same name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timestamp = sdf.format(new Date());
		String logName = "createDb2LuwDB_".concat(timestamp).concat(".log");
		return logName;

	}

	/**
	 * Verify if a database schema exists on host
	 *
	 * @param conn       host connection
	 * @param schemaName database schema name
	 * @return true if schema exist on host
	 */
	public static boolean checkSchemaExists(final EZSourceConnection conn, String schemaName) {
		// double single quotes so the name stays inside the SQL literal
		final String safeSchemaName = schemaName == null ? null : schemaName.replace("'", "''");
		// Looks up the name in the syscat.schemata catalog view as given. An unquoted Db2 schema
		// name is stored in upper case, so its lower-case spelling finds no row.
		final String querrySchemaExists = String.format("SELECT * FROM syscat.schemata WHERE schemaname = '%s'", safeSchemaName);
		boolean ok = true;

		try {
			final String[][] rez = conn.executeSQL(querrySchemaExists);
			ok = rez != null && rez.length > 0;
		} catch (final RuntimeException e) {
			L.error("Error encountered when checking if database schema exists.", e);
			ok = false;
			// The error is logged here and then rethrown to the caller.
			throw e;
		}

		return ok;
	}


	/**
	 * Accepts a null factory or connection, so it can be called from finally blocks.
	 */
	public static void releaseConnection(final DataConnectionFactory f, final DataOperation c) {
		if (f != null && c != null) {
			f.destroy(c);
		}
	}


}
