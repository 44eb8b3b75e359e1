/*
 * Checks the bytes PhoenixDataTypeMapper.convert gives for int, long, double, boolean, string and
 * JSON array values, and that comparing them as unsigned bytes puts numbers in numeric order.
 */
package com.dradevo.rtws.commons.hbase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONArray;

import org.apache.hadoop.hbase.util.Bytes;
import org.junit.Test;

public class PhoenixDataTypeMapperTest {

	/**
	 * One field name is used throughout, so results differ by value alone.
	 */
	private static byte[] convert(Object value) {
		return PhoenixDataTypeMapper.convert("field", value);
	}

	/**
	 * Casting to byte keeps the low eight bits, so 0xff is stored as -1 and the expected arrays
	 * can be written as unsigned numbers.
	 */
	private static byte[] bytes(int... values) {
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			bytes[i] = (byte) values[i];
		}
		return bytes;
	}

	@Test
	public void encodesEachValueTypeAsPhoenixStoresItSortingAsTheValues() {
		assertArrayEquals(bytes(0x80, 0, 0, 1), convert(1));
		assertArrayEquals(bytes(0x7f, 0xff, 0xff, 0xff), convert(-1));
		assertArrayEquals(bytes(0x80, 0, 0, 0, 0, 0, 0, 2), convert(2L));
		assertArrayEquals(bytes(0xbf, 0xf0, 0, 0, 0, 0, 0, 1), convert(1.0d));
		assertArrayEquals(bytes(0x40, 0x10, 0, 0, 0, 0, 0, 0), convert(-1.0d));
		assertArrayEquals(bytes(1), convert(true));
		assertArrayEquals(bytes(0), convert(false));
		// Strings and JSON arrays are expected as the UTF-8 bytes of their text, the array in its
		// compact form.
		assertArrayEquals(Bytes.toBytes("abc"), convert("abc"));
		assertArrayEquals(Bytes.toBytes("[1,2]"), convert(JSONArray.fromObject("[1,2]")));

		// Unsigned byte order is numeric order, negatives first.
		assertTrue(Bytes.compareTo(convert(-5), convert(3)) < 0);
		// Each pair compares two values of one type, and a negative result means the first sorts
		// lower.
		assertTrue(Bytes.compareTo(convert(-5L), convert(3L)) < 0);
		assertTrue(Bytes.compareTo(convert(-2.5d), convert(-1.5d)) < 0);
		assertTrue(Bytes.compareTo(convert(-1.5d), convert(0.25d)) < 0);
	}
}
