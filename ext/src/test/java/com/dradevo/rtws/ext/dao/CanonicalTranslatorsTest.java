/*
 * Checks the Hive DDL built from one canonical model in three ways: the raw definition by default,
 * the flat column list of the simple translator, and the complex definition chosen when the
 * RTWS_ENABLE_COMPLEX_HIVE_SCHEMAS system property is "true". That property is process-wide, so
 * the @After hook clears it and later tests in the same JVM get the raw choice again.
 */
package com.dradevo.rtws.ext.dao;

import static org.junit.Assert.assertEquals;

import com.dradevo.rtws.core.framework.parser.CanonicalFormat;
import com.dradevo.rtws.core.framework.parser.EnrichmentConfig;

import org.junit.After;
import org.junit.Test;

public class CanonicalTranslatorsTest {

	/**
	 * The model mixes dotted nested paths, an array path, a date string and a field named like a
	 * reserved word ("table"), so each translation rule is used at least once.
	 */
	private static final CanonicalFormat MODEL = new CanonicalFormat("{'standardHeader.uuid': {type: 'string'}, 'order.id': {type: 'integer'},"
			+ " 'order.total': {type: 'number'}, 'order.from.city': {type: 'string'}, paid: {type: 'bool'}, 'items[*].sku': {type: 'string'},"
			+ " table: {type: 'datestring', parameters: 'yyyy'}}");
	/**
	 * A single enrichment output; the complex definition adds it as a struct column even though
	 * the model does not declare it.
	 */
	private static final EnrichmentConfig CONFIG = new EnrichmentConfig("[{outputField: 'company.dimension'}]");

	@After
	public void switchOff() {
		System.clearProperty("RTWS_ENABLE_COMPLEX_HIVE_SCHEMAS");
	}

	@Test
	public void rawSimpleAndComplexDefinitionsOfOneModel() {
		HiveTableSchema raw = HiveTableSchemaUtil.createDefinition(MODEL, CONFIG, "sales");
		assertEquals("CREATE EXTERNAL TABLE IF NOT EXISTS sales_raw (json string) LOCATION '/tmp/hiveDataSink/sales_raw'", raw.getTableDefinition());
		assertEquals("/tmp/hiveDataSink/sales_raw", raw.getLocation());

		// Simple columns turn dots and the [*] marker into underscores ("items[*].sku" becomes
		// items_sku), type every field except the boolean as string, keep a map column for
		// standardheader and end with a catch-all misc column; this translator takes the working
		// folder as an argument.
		assertEquals("CREATE EXTERNAL TABLE IF NOT EXISTS sales_simple (standardheader map<string,string>,standardHeader_uuid string,order_id string,"
				+ "order_total string,order_from_city string,paid boolean,items_sku string,table string,misc string)LOCATION '/tmp/hiveDataSink/sales_simple' ",
				new SimpleCanonicalTranslator().translate(MODEL, "sales", "/tmp/hiveDataSink").getTableDefinition());

		// The same createDefinition call now returns the complex table, so the property is read on
		// each call rather than once.
		System.setProperty("RTWS_ENABLE_COMPLEX_HIVE_SCHEMAS", "true");
		HiveTableSchema complex = HiveTableSchemaUtil.createDefinition(MODEL, CONFIG, "sales");
		// Nested objects become structs, arrays and enrichment outputs strings; reserved words are quoted.
		assertEquals("CREATE EXTERNAL TABLE IF NOT EXISTS sales_complex (standardheader map<string,string>,"
				+ " `order` struct<id:bigint,total:double,`from`:struct<city:string>>, paid boolean, items string, `table` string,"
				+ " company struct<dimension:string>) ROW FORMAT SERDE 'com.proofpoint.hive.serde.JsonSerde' WITH SERDEPROPERTIES"
				+ " ('errors.ignore' = 'true') LOCATION '/tmp/hiveDataSink/sales_complex'", complex.getTableDefinition());
		assertEquals("sales_complex", complex.getTableName());
		assertEquals("/tmp/hiveDataSink/sales_complex", complex.getLocation());
		// A model without fields stays raw.
		assertEquals("sales_raw", HiveTableSchemaUtil.createDefinition(new CanonicalFormat("{ }"), CONFIG, "sales").getTableName());
	}
}
