package com.dradevo.rtws.commons.config;

/**
 * Tells whether this process runs in the operational environment, where the cluster services
 * (HBase and the like) are to be used. The setting <code>execution.environment</code> names the
 * environment; <code>operational</code> is the operational one.
 */
public class ExecutionEnvironment {

	public static final String ENVIRONMENT_PROPERTY = "execution.environment";

	public static final String OPERATIONAL = "operational";

	private ExecutionEnvironment() {
	}

	/**
	 * Case-insensitive, so "Operational" also matches. A missing setting gives false, since
	 * equalsIgnoreCase returns false for null.
	 */
	public static boolean isInOperationalEnvironment() {
		return OPERATIONAL.equalsIgnoreCase(RtwsConfig.getInstance().getString(ENVIRONMENT_PROPERTY));
	}
}
