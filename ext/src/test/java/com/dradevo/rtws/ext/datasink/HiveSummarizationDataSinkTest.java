/*
 * Sends three sales records through HiveSummarizationDataSink with complex schemas on, summarizing
 * by amount, then reads the single file the flush leaves in the complex table's folder on the
 * shared HDFS cluster. The two records with amount 5 collapse into one line with count 2, and the
 * record with amount 7 gives a second line with count 1. Setup reuses the cluster and the sales
 * model zip of the dao tests; tearDown also clears RTWS_ENABLE_COMPLEX_HIVE_SCHEMAS so later tests
 * get the default schema.
 */
package com.dradevo.rtws.ext.datasink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dradevo.rtws.ext.dao.DataModelParsingUtilImplTest;
import com.dradevo.rtws.ext.dao.JsonHiveDaoTest;

import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Summaries through HiveDataSink into the complex Hive table of their model, on a MiniDFSCluster
 * with the Hive stand-in.
 */
public class HiveSummarizationDataSinkTest {

	@BeforeClass
	public static void setUp() throws Exception {
		JsonHiveDaoTest.startCluster();
		DataModelParsingUtilImplTest.writeSalesModel();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		JsonHiveDaoTest.tearDown();
		System.clearProperty("RTWS_ENABLE_COMPLEX_HIVE_SCHEMAS");
	}

	@Test
	public void summariesGoToTheComplexTableOfTheirModelGzipped() throws Exception {
		HiveSummarizationDataSink sink = new HiveSummarizationDataSink();
		sink.setNamenodeHostname("localhost");
		// The cluster picks its own port at start, so the sink is pointed at whatever port that
		// was.
		sink.setNamenodePort(JsonHiveDaoTest.cluster.getNameNodePort());
		sink.setReplicationFactor(1);
		sink.setUseComplexSchema("true");
		// Records with equal amount fall into the same summary.
		sink.setSumKeyFields(new String[] { "amount" });
		sink.initialize();
		// The table name joins model "sales" and version "4.0" with the dot turned into an
		// underscore: sales_v4_0_complex.
		sink.process(DataModelParsingUtilImplTest.record("sales", "s1", "amount: 5, items: [{sold: '2024-01-02'}]"));
		sink.process(DataModelParsingUtilImplTest.record("sales", "s2", "amount: 5"));
		sink.process(DataModelParsingUtilImplTest.record("sales", "s3", "amount: 7"));
		sink.flush();
		sink.dispose();

		// The table's DDL made its location, the default working folder's table folder.
		String[] lines = JsonHiveDaoTest.readOnlyFile("/tmp/hiveDataSink/sales_v4_0_complex").split("\n");
		// Two distinct amounts, 5 and 7, give two summary lines.
		assertEquals(2, lines.length);
		JSONObject first = JSONObject.fromObject(lines[0]);
		assertEquals("s1", first.getJSONObject("standardHeader").getString("uuid"));
		// The line keeps the header of the first record (s1) and counts both records with amount
		// 5.
		assertEquals(2, first.getJSONObject("summary").getInt("count"));
		// Complex tables take arrays as their JSON text.
		assertTrue(lines[0].contains("\"items\":\"[{\\\"sold\\\":\\\"2024-01-02\\\"}]\""));
		assertEquals(1, JSONObject.fromObject(lines[1]).getJSONObject("summary").getInt("count"));
	}
}
