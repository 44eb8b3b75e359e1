package com.dradevo.rtws.commons.config;

import java.util.Properties;

/**
 * UserDataProperties holds the properties an instance is launched with (such as RTWS_DOMAIN and
 * RTWS_IS_NAT), read from a plain properties file: <code>user-data.properties</code> on the
 * classpath unless the system property <code>rtws.userdata</code> names another file.
 */
public class UserDataProperties {

	public static final String USER_DATA_FILE_PROPERTY = "rtws.userdata";

	private static UserDataProperties instance;

	/**
	 * Read the same way as RtwsConfig: a named file takes precedence, and a read failure throws
	 * IllegalStateException.
	 */
	private final Properties properties = RtwsConfig.load(USER_DATA_FILE_PROPERTY, "/user-data.properties");

	private UserDataProperties() {
	}

	/**
	 * Synchronized, so the file is read at most once per process.
	 */
	public static synchronized UserDataProperties getInstance() {
		if (instance == null) {
			instance = new UserDataProperties();
		}
		return instance;
	}

	/**
	 * @return the value of the key, or null when the key is missing
	 */
	public String getString(String key) {
		return properties.getProperty(key);
	}
}
