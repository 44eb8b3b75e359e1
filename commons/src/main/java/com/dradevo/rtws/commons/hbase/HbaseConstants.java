package com.dradevo.rtws.commons.hbase;

import org.apache.hadoop.hbase.util.Bytes;

/**
 * Column families of the record tables and the qualifier of the column count.
 */
public class HbaseConstants {

	/** The raw record, the header fields and the column count. */
	public static final byte[] METADATA_CF = Bytes.toBytes("m");

	/** The JSON text of each nested object. */
	public static final byte[] OBJECTS_CF = Bytes.toBytes("o");

	/** The field values. */
	public static final byte[] FIELDS_CF = Bytes.toBytes("f");

	/**
	 * Qualifier of the column count cell in METADATA_CF; Bytes.toBytes encodes the name as UTF-8.
	 */
	public static final byte[] COLUMN_COUNT = Bytes.toBytes("columnCount");

	private HbaseConstants() {
	}
}
