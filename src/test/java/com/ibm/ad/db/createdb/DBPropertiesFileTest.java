/*
 * Tests that DBPropertiesFile writes a Properties object to a temporary file and removes it. The
 * file name returned by saveProperties must equal getFileName. The file must hold exactly one
 * key=value line for each property. deleteFile must leave nothing on disk.
 */
package com.ibm.ad.db.createdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class DBPropertiesFileTest {

	@Test
	void savesPropertiesToATemporaryFileAndDeletesIt() throws Exception {
		final Properties props = new Properties();
		props.put("User", "db2inst1");
		props.put("Port", "50000");
		final DBPropertiesFile file = new DBPropertiesFile(props);

		final String name = file.saveProperties();
		assertEquals(file.getFileName(), name);
		final Path path = Paths.get(name);
		final List<String> lines = Files.readAllLines(path);
		// Two lines for two properties means the file holds no header or comment line.
		assertEquals(2, lines.size());
		assertTrue(lines.contains("User=db2inst1"));
		assertTrue(lines.contains("Port=50000"));

		file.deleteFile();
		assertFalse(Files.exists(path));
	}
}
