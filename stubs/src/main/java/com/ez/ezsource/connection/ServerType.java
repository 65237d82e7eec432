/*
 * Stand-in for the host program's ServerType: only the engines and members that this library calls.
 */
package com.ez.ezsource.connection;

/**
 * Database engines: Db2 (Db2 LUW), Db2Z (Db2 for z/OS) and SqlServer.
 */
public enum ServerType {
	Db2, Db2Z, SqlServer;

	/**
	 * @return the engine's name, the same as the constant's
	 */
	public String getName() {
		return name();
	}

	/**
	 * @param name an engine's name, case-sensitive
	 * @return the engine of that name, or null for any other name
	 */
	public static ServerType findByName(final String name) {
		for (final ServerType type : values()) {
			if (type.getName().equals(name)) {
				return type;
			}
		}
		return null;
	}
}
