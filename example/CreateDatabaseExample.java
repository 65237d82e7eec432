/*
 * Runs a Db2 LUW database-creation helper and its existence checks against a server given on the
 * command line, printing each result. It needs at least five arguments: host, port, user, database
 * and schema. First it creates the database through the tool in stubs/tool, with a log under
 * target, and checks that it exists. Then it opens a connection to that database to look for the
 * schema. Last, it connects to "master" with SqlServer settings and asks the catalog for the same
 * database name, releasing each connection after use.
 */
import com.ez.ezdao.api.DatabaseInfo;
import com.ez.ezdao.impl.DataConnectionFactory;
import com.ez.ezdao.impl.DataOperation;
import com.ez.ezsource.connection.EZSourceConnection;
import com.ez.ezsource.connection.ServerType;
import com.ibm.ad.db.createdb.CreateDBUtils;
import com.ibm.ad.db.createdb.Db2LuwCreateDBUtils;

import java.nio.file.Paths;

/**
 * Creates a Db2 LUW database through the creation tool in stubs/tool, then asks whether it and a schema in it exist.
 * Arguments: host port user database schema
 */
public class CreateDatabaseExample {

	public static void main(String[] args) throws Exception {
		final DataConnectionFactory factory = new DataConnectionFactory();
		final DatabaseInfo info = settings(ServerType.Db2, args);
		final String toolDir = Paths.get("stubs", "tool").toAbsolutePath().toString();
		// The log name comes from generateDbToolLogName and is made absolute under target, so it
		// does not depend on the tool's working directory.
		final String log = Paths.get("target", Db2LuwCreateDBUtils.generateDbToolLogName()).toAbsolutePath().toString();

		System.out.println("createDatabase: " + Db2LuwCreateDBUtils.createDatabase(factory, info, toolDir, log));
		System.out.println("checkDbExists: " + Db2LuwCreateDBUtils.checkDbExists(factory, info));

		// Opens a connection to the database created above; args[3] is the same name that settings
		// put into info.
		final DataOperation db = factory.create(args[3], info);
		System.out.println("checkSchemaExists " + args[4] + ": "
				+ Db2LuwCreateDBUtils.checkSchemaExists(new EZSourceConnection(db.getConnection()), args[4]));
		Db2LuwCreateDBUtils.releaseConnection(factory, db);

		final DatabaseInfo sqlServer = settings(ServerType.SqlServer, args);
		// Only the server type differs from the Db2 settings, so the catalog query runs against
		// the same host, port and user.
		final DataOperation master = factory.create("master", sqlServer);
		System.out.println("checkDbExistence on SqlServer: "
				+ CreateDBUtils.checkDbExistence(new EZSourceConnection(master.getConnection()), sqlServer, args[3]));
		Db2LuwCreateDBUtils.releaseConnection(factory, master);
	}

	/**
	 * Reads args[0] to args[3]. A non-numeric port makes Integer.valueOf throw
	 * NumberFormatException. No password is set, and the node name is fixed.
	 */
	private static DatabaseInfo settings(ServerType type, String[] args) {
		final DatabaseInfo info = new DatabaseInfo();
		info.setServerType(type.getName());
		info.setNodeName("NODE1");
		info.setHost(args[0]);
		info.setPort(Integer.valueOf(args[1]));
		info.setUsername(args[2]);
		info.setDatabase(args[3]);
		return info;
	}
}
