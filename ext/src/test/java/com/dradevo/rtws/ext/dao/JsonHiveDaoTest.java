/*
 * Runs JsonHiveDao against an in-process HDFS cluster, once with compression off and once on.
 * startCluster, readOnlyFile and tearDown are public static so the summarization sink test shares
 * the cluster and its fs.defaultFS system property; tearDown also clears RTWS_ENABLE_COMPRESSION.
 * The test checks that a table's DDL runs on its first record only, that records stay buffered
 * until flush, and that flush writes them newline-separated into one file under the working
 * folder, gzipped when compression is on.
 */
package com.dradevo.rtws.ext.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Properties;
import java.util.zip.GZIPInputStream;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hdfs.MiniDFSCluster;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * JsonHiveDao on a MiniDFSCluster with the Hive stand-in of stubs/.
 */
public class JsonHiveDaoTest {

	/**
	 * Public so other tests can read the namenode port of the running cluster.
	 */
	public static MiniDFSCluster cluster;
	private static FileSystem fs;

	/** Starts the cluster; the Hive stand-in works on it too. */
	public static void startCluster() throws Exception {
		cluster = new MiniDFSCluster.Builder(new Configuration()).numDataNodes(1).build();
		// Published as a system property for as long as the cluster runs; tearDown clears it
		// again.
		System.setProperty("fs.defaultFS", cluster.getURI().toString());
		// newInstance gives this class a FileSystem of its own instead of the cached one, so
		// closing it in tearDown leaves other holders of the cached instance untouched.
		fs = FileSystem.newInstance(cluster.getURI(), new Configuration());
	}

	@BeforeClass
	public static void setUp() throws Exception {
		startCluster();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		fs.close();
		cluster.shutdown();
		System.clearProperty("fs.defaultFS");
		System.clearProperty("RTWS_ENABLE_COMPRESSION");
	}

	/** The one file under dir, read whole (gunzipped when .gz). */
	public static String readOnlyFile(String dir) throws Exception {
		// Asserting exactly one file makes a second flushed file fail the test instead of being
		// silently skipped.
		FileStatus[] files = fs.listStatus(new Path(dir));
		assertEquals(1, files.length);
		try (InputStream in = fs.open(files[0].getPath())) {
			// The file name decides decompression: a ".gz" suffix wraps the stream in
			// GZIPInputStream; either way the bytes are decoded as UTF-8.
			return IOUtils.toString(files[0].getPath().getName().endsWith(".gz") ? new GZIPInputStream(in) : in, "UTF-8");
		}
	}

	@Test
	public void recordsOfATableAreBufferedThenFlushedAsTextOrGzipUnderTheWorkingFolder() throws Exception {
		// The flag is also appended to the table name (salesfalse, salestrue), so the two runs
		// write separate folders.
		for (String compress : new String[] { "false", "true" }) {
			System.setProperty("RTWS_ENABLE_COMPRESSION", compress);
			JsonHiveDao dao = new JsonHiveDao();
			((Configuration) dao.getConfiguration()).set("mapred.job.tracker", "localhost:8010");
			Properties props = new Properties();
			props.setProperty("fs.defaultFS", cluster.getURI().toString());
			// Flushed files land under this folder, in a subfolder named <table>_raw.
			props.setProperty("hdfs_working_storage", "/work");
			dao.configure(props);
			dao.initialize();

			String table = "sales" + compress;
			JSONObject first = JSONObject.fromObject("{standardHeader: {dataModel: 'sales', dataModelVersion: '4.0'}, amount: 1}");
			JSONObject second = JSONObject.fromObject("{standardHeader: {dataModel: 'sales', dataModelVersion: '4.0'}, amount: 2}");
			dao.writeRecord(table, first);
			// The raw table's DDL ran: the stand-in made its location. Not again for the next record.
			Path location = new Path("/tmp/hiveDataSink/" + table + "_raw");
			// The first record's DDL created the table location; deleting it and finding it still
			// absent after the second record shows the DDL is not run again for a table already
			// seen.
			assertTrue(fs.delete(location, false));
			dao.writeRecord(table, second);
			assertFalse(fs.exists(location));
			// Nothing is in the working folder before flush, so records are held in memory until
			// then.
			assertFalse(fs.exists(new Path("/work/" + table + "_raw")));

			dao.flush();
			dao.dispose();
			// Both records in write order, each followed by a newline, in a single file.
			assertEquals(first + "\n" + second + "\n", readOnlyFile("/work/" + table + "_raw"));
			// Compression decides the suffix: ".json.gz" when on, ".json" when off.
			assertTrue(fs.listStatus(new Path("/work/" + table + "_raw"))[0].getPath().getName().endsWith("true".equals(compress) ? ".json.gz" : ".json"));
		}
	}
}
