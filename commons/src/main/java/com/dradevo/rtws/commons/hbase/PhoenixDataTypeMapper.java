package com.dradevo.rtws.commons.hbase;

import org.apache.hadoop.hbase.util.Bytes;

/**
 * Encodes a value by its Java type the way Phoenix stores that SQL type, so that Phoenix tables
 * mapped over the record tables read the cells: INTEGER and BIGINT big-endian with the sign bit
 * flipped, DOUBLE as its bits made sortable, BOOLEAN as one byte 1 or 0, anything else as VARCHAR
 * (the UTF-8 bytes of its text).
 */
public class PhoenixDataTypeMapper {

	private PhoenixDataTypeMapper() {
	}

	/**
	 * @param key the field name; the encoding depends on the value alone
	 */
	public static byte[] convert(String key, Object value) {
		if (value instanceof Integer) {
			// Flipping the sign bit makes unsigned byte order match numeric order, e.g. -1 becomes
			// 0x7FFFFFFF and 0 becomes 0x80000000.
			return Bytes.toBytes(((Integer) value).intValue() ^ Integer.MIN_VALUE);
		}
		if (value instanceof Long) {
			return Bytes.toBytes(((Long) value).longValue() ^ Long.MIN_VALUE);
		}
		if (value instanceof Double) {
			long bits = Double.doubleToLongBits(((Double) value).doubleValue());
			return Bytes.toBytes((bits ^ ((bits >> 63) | Long.MIN_VALUE)) + 1);
		}
		if (value instanceof Boolean) {
			// True is the byte 1 and false the byte 0.
			return new byte[] { (byte) (((Boolean) value).booleanValue() ? 1 : 0) };
		}
		// A null value is stored as the text "null".
		return Bytes.toBytes(String.valueOf(value));
	}
}
