package com.dradevo.rtws.commons.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * RtwsConfig holds the system settings read from a plain properties file.
 * The file shipped with the code, <code>rtws-config.properties</code> on the
 * classpath, is read unless the system property <code>rtws.config</code>
 * names another file.
 */
public class RtwsConfig {

	public static final String CONFIG_FILE_PROPERTY = "rtws.config";

	private static final String DEFAULT_RESOURCE = "/rtws-config.properties";

	private static RtwsConfig instance;

	/**
	 * Read when the single instance is built, so an unreadable settings file fails the first
	 * getInstance call with IllegalStateException.
	 */
	private final Properties properties = load(CONFIG_FILE_PROPERTY, DEFAULT_RESOURCE);

	private RtwsConfig() {
	}

	/**
	 * Reads the file named by the system property fileProperty, or else the classpath resource.
	 */
	static Properties load(String fileProperty, String resource) {
		Properties properties = new Properties();
		String file = System.getProperty(fileProperty);
		try {
			// A file named by the system property takes precedence over the classpath resource.
			// The stream is closed even when parsing fails.
			InputStream in = file != null ? new FileInputStream(file) : RtwsConfig.class.getResourceAsStream(resource);
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read settings " + (file != null ? file : resource), e);
		}
		return properties;
	}

	/**
	 * Synchronized, so concurrent first calls build only one instance and the settings are read
	 * once per process.
	 */
	public static synchronized RtwsConfig getInstance() {
		if (instance == null) {
			instance = new RtwsConfig();
		}
		return instance;
	}

	/**
	 * @return the value of the key, or null when the key is missing
	 */
	public String getString(String key) {
		return properties.getProperty(key);
	}

	/**
	 * Sets the key for this run (UPDATE_CONFIGURATION); a null value removes it. The file is left
	 * as it is.
	 */
	public void setString(String key, String value) {
		// Every caller of getInstance shares the one instance, so this change is visible to all of
		// them.
		if (value == null) {
			properties.remove(key);
		} else {
			properties.setProperty(key, value);
		}
	}
}
