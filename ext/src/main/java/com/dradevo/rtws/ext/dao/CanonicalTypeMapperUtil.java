package com.dradevo.rtws.ext.dao;

import com.dradevo.rtws.core.framework.parser.CanonicalFormat;

/**
 * Maps canonical data types to Hive column types.
 */
public class CanonicalTypeMapperUtil {

	private CanonicalTypeMapperUtil() {
	}

	/**
	 * @return the Hive type with a leading space, ready to follow the column name; a date string
	 *         keeps the model's own format, so it stays a string
	 */
	public static String determineType(CanonicalFormat.DataTypes type) {
		// A missing type falls back to string, like any unmapped type.
		if (type == null) {
			return " string";
		}
		// Integers map to bigint so that 64-bit values fit.
		switch (type) {
		case integer:
			return " bigint";
		case number:
			return " double";
		case bool:
			return " boolean";
		default:
			return " string";
		}
	}
}
