package com.dradevo.rtws.ext.datasink;

import com.dradevo.rtws.core.framework.parser.CanonicalFormat;
import com.dradevo.rtws.core.framework.processor.AbstractDataSink;
import com.dradevo.rtws.ext.dao.JsonHiveDao;

import java.util.Properties;

import net.sf.json.JSONObject;

import org.apache.hadoop.conf.Configuration;

/**
 * The HiveDataSink stores records in a Hive-managed HDFS repository and as well as managed tables
 * capable of being queried via SQL statements. Each record goes to the table of its data model;
 * the storing is done by a JsonHiveDao.
 */
public class HiveDataSink extends AbstractDataSink {

	private final JsonHiveDao dao = new JsonHiveDao();

	private long blockSize = 134217728;
	private String compressData = "true";
	private String hdfsWorkingFolder = "/tmp/hiveDataSink";
	private String hiveJdbcHostname = "localhost";
	private int hiveJdbcPort = 10000;
	private String jobtrackerHostname = "jobtracker.domain";
	private int jobtrackerPort = 8010;
	private String namenodeHostname = "namenode.domain";
	private int namenodePort = 8020;
	private int replicationFactor = 2;
	private String useComplexSchema = "false";

	/**
	 * Hands the settings to the DAO (the Hadoop ones through its Configuration, compression and
	 * complex schemas through the system properties it reads) and initializes it.
	 */
	@Override
	public void initialize() {
		// This is the DAO's own Configuration object, so the settings below reach it; they must be
		// in place before dao.initialize() reads them.
		Configuration conf = (Configuration) dao.getConfiguration();
		conf.set("fs.defaultFS", "hdfs://" + namenodeHostname + ":" + namenodePort);
		conf.set("mapred.job.tracker", jobtrackerHostname + ":" + jobtrackerPort);
		// dfs.blocksize is the current name of dfs.block.size
		conf.setLong("dfs.blocksize", blockSize);
		conf.setInt("dfs.replication", replicationFactor);
		// System properties are shared by the whole JVM, so the last sink initialized decides for
		// every sink in it.
		System.setProperty("RTWS_ENABLE_COMPRESSION", compressData);
		System.setProperty("RTWS_ENABLE_COMPLEX_HIVE_SCHEMAS", useComplexSchema);

		// These override the DAO's defaults; the DAO builds the Hive JDBC URL from host and port.
		Properties props = new Properties();
		props.setProperty(HiveDataSinkConstants.HIVE_JDBC_HOSTNAME_PROPERTY, hiveJdbcHostname);
		props.setProperty(HiveDataSinkConstants.HIVE_JDBC_PORT_PROPERTY, String.valueOf(hiveJdbcPort));
		props.setProperty(HiveDataSinkConstants.HDFS_PATH_TO_USE_PROPERTY, hdfsWorkingFolder);
		dao.configure(props);
		dao.initialize();
	}

	/**
	 * The table is named after the record's data model, e.g. sales_v4_0 for model sales 4.0.
	 */
	@Override
	protected void processInternal(JSONObject record, FlushCounter counter) {
		// \W turns every character outside letters, digits and underscore into "_", e.g.
		// "sales_v4.0" becomes "sales_v4_0". Names differing only in such characters, like "a.b"
		// and "a-b", share one table.
		String tableName = CanonicalFormat.getModel(record).getFullModelName().replaceAll("\\W", "_");
		dao.writeRecord(tableName, record);
		// The size counted is the length of the JSON text in characters, not bytes.
		counter.increment(1, record.toString().length());
	}

	@Override
	public void flush() {
		dao.flush();
	}

	@Override
	public void dispose() {
		dao.dispose();
	}

	public long getBlockSize() {
		return blockSize;
	}

	public void setBlockSize(long blockSize) {
		this.blockSize = blockSize;
	}

	public String getCompressData() {
		return compressData;
	}

	public void setCompressData(String compressData) {
		this.compressData = compressData;
	}

	public String getHdfsWorkingFolder() {
		return hdfsWorkingFolder;
	}

	public void setHdfsWorkingFolder(String hdfsWorkingFolder) {
		this.hdfsWorkingFolder = hdfsWorkingFolder;
	}

	public String getHiveJdbcHostname() {
		return hiveJdbcHostname;
	}

	public void setHiveJdbcHostname(String hiveJdbcHostname) {
		this.hiveJdbcHostname = hiveJdbcHostname;
	}

	public int getHiveJdbcPort() {
		return hiveJdbcPort;
	}

	public void setHiveJdbcPort(int hiveJdbcPort) {
		this.hiveJdbcPort = hiveJdbcPort;
	}

	public String getJobtrackerHostname() {
		return jobtrackerHostname;
	}

	public void setJobtrackerHostname(String jobtrackerHostname) {
		this.jobtrackerHostname = jobtrackerHostname;
	}

	public int getJobtrackerPort() {
		return jobtrackerPort;
	}

	public void setJobtrackerPort(int jobtrackerPort) {
		this.jobtrackerPort = jobtrackerPort;
	}

	public String getNamenodeHostname() {
		return namenodeHostname;
	}

	public void setNamenodeHostname(String namenodeHostname) {
		this.namenodeHostname = namenodeHostname;
	}

	public int getNamenodePort() {
		return namenodePort;
	}

	public void setNamenodePort(int namenodePort) {
		this.namenodePort = namenodePort;
	}

	public int getReplicationFactor() {
		return replicationFactor;
	}

	public void setReplicationFactor(int replicationFactor) {
		this.replicationFactor = replicationFactor;
	}

	public String getUseComplexSchema() {
		return useComplexSchema;
	}

	public void setUseComplexSchema(String useComplexSchema) {
		this.useComplexSchema = useComplexSchema;
	}
}
