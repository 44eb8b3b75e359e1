package com.dradevo.rtws.commons.net.listener.util;

public final class ParameterUtil {

	private ParameterUtil() {
	}

	/**
	 * @return true if any of the values is null
	 */
	public static boolean anyNull(Object... values) {
		// No values gives false.
		for (Object value : values) {
			if (value == null) {
				return true;
			}
		}
		return false;
	}
}
