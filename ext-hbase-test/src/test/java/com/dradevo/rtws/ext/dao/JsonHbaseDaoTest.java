/*
 * Starts one HBase mini cluster for the whole class and writes a settings file with its ZooKeeper
 * port. rtws.config then points at that file, so every JsonHbaseDao created in a test connects to
 * the cluster. The tests cover table creation, columns written by three put producers, buffered
 * writes that only reach the table on dispose, and a time-driven flush. The cluster is shut down
 * after the last test.
 */
package com.dradevo.rtws.ext.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dradevo.rtws.ext.datasink.HbaseOperationProducer;
import com.dradevo.rtws.ext.datasink.JsonAllFieldsPutProducer;
import com.dradevo.rtws.ext.datasink.JsonMetadataPutProducer;
import com.dradevo.rtws.ext.datasink.JsonObjectPutProducer;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONObject;

import org.apache.hadoop.hbase.HBaseTestingUtility;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.HTable;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.util.Bytes;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * JsonHbaseDao and the put producers on an HBase 0.94 mini cluster (Hadoop 1 classpath).
 */
public class JsonHbaseDaoTest {

	private static HBaseTestingUtility hbase;

	@BeforeClass
	public static void startCluster() throws Exception {
		// HBase 0.94's ClassSize rejects a "17.0.x" java.version; it reads it once, when it loads.
		String javaVersion = System.getProperty("java.version");
		// The property is changed only while ClassSize loads and is restored in the finally block,
		// so other code reads the real version.
		System.setProperty("java.version", "1.8.0_17");
		try {
			Class.forName("org.apache.hadoop.hbase.util.ClassSize");
		} finally {
			System.setProperty("java.version", javaVersion);
		}
		hbase = new HBaseTestingUtility();
		hbase.startMiniCluster();

		// The DAO finds the cluster through the settings.
		File settings = new File("target/rtws-hbase-test.properties");
		// The file sets the operational environment, a localhost quorum and the mini cluster's
		// client port.
		try (FileWriter out = new FileWriter(settings)) {
			out.write("execution.environment=operational\nhbase.zookeeper.quorum=localhost\nhbase.zookeeper.property.clientPort="
					+ hbase.getZkCluster().getClientPort() + "\n");
		}
		// This must be set before any DAO is initialized, since the DAO reads the cluster address
		// from this file.
		System.setProperty("rtws.config", settings.getAbsolutePath());
	}

	@AfterClass
	public static void stopCluster() throws Exception {
		hbase.shutdownMiniCluster();
	}

	@Test
	public void recordsAreWrittenByTheProducersIntoATablePreSplitByKeys() throws Exception {
		JsonHbaseDao dao = new JsonHbaseDao();
		dao.initialize();
		// The two split keys give three regions: keys below "g", keys from "g" up to "p", and keys
		// from "p" on.
		assertTrue(dao.createTable("records", new String[] { "g", "p" }));
		assertTrue(dao.isTableCreated("records") && dao.isTableEnabled("records"));
		assertEquals(3, hbase.getHBaseAdmin().getTableRegions(Bytes.toBytes("records")).size());

		JSONObject record = JSONObject.fromObject("{standardHeader: {uuid: 'u1', source: {host: 'h'}}, amount: 5, order: {id: 7, ship: {city: 'Rome'}}}");
		JsonAllFieldsPutProducer phoenixFields = new JsonAllFieldsPutProducer();
		// With Phoenix support, numbers are stored as Phoenix-encoded ints instead of text. For
		// example, 5 is stored as 5 ^ Integer.MIN_VALUE, which is 0x80000005.
		phoenixFields.enablePhoenixSupport();
		List<HbaseOperationProducer> producers = Arrays.<HbaseOperationProducer> asList(new JsonMetadataPutProducer(), new JsonObjectPutProducer(),
				phoenixFields);
		dao.writeRecord("records", "k1", record, producers);
		HTable table = new HTable(hbase.getConfiguration(), "records");
		// Buffered until a flush finds the buffer full, 5 minutes gone or the DAO shut down.
		dao.flush();
		// The put is still buffered after the flush, so the row is empty until dispose writes it.
		assertTrue(table.get(new Get(Bytes.toBytes("k1"))).isEmpty());
		dao.dispose();

		Result row = table.get(new Get(Bytes.toBytes("k1")));
		// Family m holds the raw record and the uuid and host taken from the standard header.
		assertEquals(record.toString(), Bytes.toString(row.getValue(Bytes.toBytes("m"), Bytes.toBytes("raw"))));
		assertEquals("u1", Bytes.toString(row.getValue(Bytes.toBytes("m"), Bytes.toBytes("uuid"))));
		assertEquals("h", Bytes.toString(row.getValue(Bytes.toBytes("m"), Bytes.toBytes("host"))));
		// Family f holds every leaf value; nested leaves are named by their dotted path, such as
		// ship.city.
		assertArrayEquals(Bytes.toBytes(5 ^ Integer.MIN_VALUE), row.getValue(Bytes.toBytes("f"), Bytes.toBytes("amount")));
		assertArrayEquals(Bytes.toBytes(7 ^ Integer.MIN_VALUE), row.getValue(Bytes.toBytes("f"), Bytes.toBytes("id")));
		assertEquals("Rome", Bytes.toString(row.getValue(Bytes.toBytes("f"), Bytes.toBytes("ship.city"))));
		// Family o holds each nested object as JSON text, both top-level and nested ones, but not
		// the standard header.
		assertEquals("{\"city\":\"Rome\"}", Bytes.toString(row.getValue(Bytes.toBytes("o"), Bytes.toBytes("ship"))));
		assertEquals(record.getJSONObject("order").toString(), Bytes.toString(row.getValue(Bytes.toBytes("o"), Bytes.toBytes("order"))));
		assertFalse(row.containsColumn(Bytes.toBytes("o"), Bytes.toBytes("standardHeader")));
		// raw, the two header fields, amount, id and ship.city
		assertEquals(6, Bytes.toInt(row.getValue(Bytes.toBytes("m"), Bytes.toBytes("columnCount"))));
		table.close();

		// The table is disabled through the DAO, and the DAO then reports it as not enabled.
		assertTrue(dao.disableTable("records"));
		assertFalse(dao.isTableEnabled("records"));
	}

	@Test
	public void flushesUnderFiveMinutesApartWriteOnceFiveMinutesHavePassed() throws Exception {
		JsonHbaseDao dao = new JsonHbaseDao();
		dao.initialize();
		// A single split key is enough here; only the timed flush is under test.
		assertTrue(dao.createTable("timed", new String[] { "m" }));
		dao.writeRecord("timed", "k1", JSONObject.fromObject("{order: {id: 7}}"), Arrays.<HbaseOperationProducer> asList(new JsonObjectPutProducer()));
		// Three minutes pass before each of two flushes (the DAO's time mark is moved back by them).
		Field lastCalculated = JsonHbaseDao.class.getDeclaredField("lastCalculated");
		lastCalculated.setAccessible(true);
		for (int i = 0; i < 2; i++) {
			// After two moves the mark lies six minutes back. The row only appears if the first
			// flush, at three minutes, left the mark in place.
			lastCalculated.setLong(dao, lastCalculated.getLong(dao) - TimeUnit.MINUTES.toNanos(3));
			dao.flush();
		}
		HTable table = new HTable(hbase.getConfiguration(), "timed");
		assertFalse(table.get(new Get(Bytes.toBytes("k1"))).isEmpty());
		table.close();
		dao.dispose();
	}
}
