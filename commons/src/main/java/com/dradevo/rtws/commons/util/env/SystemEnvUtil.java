package com.dradevo.rtws.commons.util.env;

import com.dradevo.rtws.commons.config.UserDataProperties;

/**
 * Tells what kind of system this instance belongs to, from its user data.
 */
public final class SystemEnvUtil {

	private SystemEnvUtil() {
	}

	/**
	 * @return true when the user data property RTWS_IS_TMS is "true", in any case
	 */
	public static boolean isTmsSystem() {
		// The constant comes first, so a missing property (null) gives false instead of throwing.
		return "true".equalsIgnoreCase(UserDataProperties.getInstance().getString("RTWS_IS_TMS"));
	}
}
