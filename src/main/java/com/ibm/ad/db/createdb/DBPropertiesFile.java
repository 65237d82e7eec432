package com.ibm.ad.db.createdb;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Utility for saving database properties to a temporary file.
 */
public class DBPropertiesFile {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n"
			+ "5737-B16\n" + "© Copyright IBM Corp. 2003, 2021.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

	private static final Logger L = LoggerFactory.getLogger(DBPropertiesFile.class);

	private Properties properties;
	/**
	 * Starts as "", so getFileName returns "" until a temporary file has been created.
	 */
	private String  fileName = "";

	public DBPropertiesFile(Properties props) {
		this.properties = props;
	}

	public DBPropertiesFile() {

	}

	/**
	 * Creates a temporary file, and saves its name.
	 *
	 * @return the name of the temporary file
	 */
	private String generateFileName(){
		try {
			// Each call creates a new, uniquely named file in the default temp directory and
			// replaces fileName.
			File tempFile = File.createTempFile("db2CreateDB", ".conf");
			if (tempFile != null) {
				fileName = tempFile.getAbsolutePath();
			}

		} catch (IOException e) {
			// On failure, fileName keeps its previous value.
			L.error("Exception when creating temporary DB properties file: " + e);
		}
		return fileName;
	}

	/**
	 * Sets the database properties
	 * @param props - Properties to be saved in temporary file
	 */
	public void setProperties(Properties props) {
		this.properties = props;
	}

	/**
	 * Returns the temporary file name
	 * @return the temporary file name
	 */
	public String getFileName() {
		return this.fileName;
	}

	/**
	 * Deletes the temporary properties file
	 */
	public void deleteFile() {
		if (this.fileName != null && !this.fileName.isEmpty()) {
			try {
				Files.delete(Paths.get(this.fileName));
			} catch (IOException e) {
				L.error("Exception when deleting temporary DB properties file: " + e);
			}
		}
	}

	/**
	 * Saves the properties into a temporary file
	 * @return the name of the temporary file used to save the properties
	 */
	public String saveProperties(){

		String fName = "";
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(generateFileName()));
			if(this.properties != null){
				// Entries are written as raw key=value lines without Properties escaping. The
				// order follows the table's iteration order, which is not fixed.
				properties.forEach((key,value) -> {
					try {
						writer.write(key +"=" +value);
						writer.newLine();
					} catch (IOException e) {
						// A failed entry is only logged, and the remaining entries are still
						// written.
						L.error("Exception when writing database properties to file: " + e);
					}
				});
			}
			writer.flush();
			writer.close();
			// Stays "" if anything above threw.
			fName = getFileName();
		} catch (Exception e) {
			L.error("Exception when saving database properties to file: " + e);
		}

		return fName;
	}
}
