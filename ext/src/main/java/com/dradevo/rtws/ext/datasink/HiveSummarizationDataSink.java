/*
 * Wraps a HiveDataSink in a summarization sink and exposes its HDFS, Hive and Hadoop settings as
 * configurable properties. Each getter and setter forwards to the wrapped instance. The
 * constructor builds the HiveDataSink, passes it to the SummarizationDataSink parent, and keeps
 * whatever getBaseDataSink returns, so every setter writes to the sink the parent hands back. The
 * annotations supply defaults and descriptions to the framework's configuration. setName and
 * setShortname override only to attach fixed system values.
 */
package com.dradevo.rtws.ext.datasink;

import com.dradevo.rtws.core.framework.Description;
import com.dradevo.rtws.core.framework.SystemConfigured;
import com.dradevo.rtws.core.framework.UserConfigured;

/**
 * The HiveDataSink stores records in a Hive-managed HDFS repository and as well
 * as managed tables capable of being queried via SQL statements.
 *
 * This data sink summarizes records with identical keys.
 *
 *
 */
@Description("This data sink summarizes records with identical keys and stores them in a Hadoop/Hive environment.")
public class HiveSummarizationDataSink extends SummarizationDataSink<HiveDataSink> {

	/**
	 * The target of every property accessor below; being final, it cannot be swapped after
	 * construction.
	 */
	private final HiveDataSink baseDataSink;

	/**
	 * Constructor nominally called by introspection mechanisms.
	 */
	public HiveSummarizationDataSink() {
		// Java requires the super call to come first, so the sink is built inline here and read
		// back from the parent on the next line instead of being kept in a local first.
		super(new HiveDataSink());
		baseDataSink = super.getBaseDataSink();
		// Asserts run only when enabled; otherwise a null base sink surfaces as a
		// NullPointerException in the first getter or setter called.
		assert(baseDataSink != null);
	}

	/**
	 * Describe this data sink with a friendly name.
	 */
	@Override
	@SystemConfigured("Hive Summarization")
	public void setName(String name) {
		super.setName(name);
	}

	/**
	 * Describe this data sink with a short name.
	 */
	@Override
	@SystemConfigured("hive-sum")
	public void setShortname(String shortname) {
		super.setShortname(shortname);
	}

	/**
	 * The default of 134217728 bytes is 128 × 1024 × 1024, that is 128 MiB per HDFS block.
	 */
	@UserConfigured(value="134217728", description = "Controls the dfs.block.size factor on those files written to HDFS by this data sink.")
	public void setBlockSize(long blockSize) {
		baseDataSink.setBlockSize(blockSize);
	}

	public long getBlockSize() {
		return baseDataSink.getBlockSize();
	}

	/**
	 * The flag stays a String and is passed on unchanged; the validator limits the configured text
	 * to exactly true or false.
	 */
	@UserConfigured(value="true", description = "Flag indicating if the data should be compressed before storing.", flexValidator = "RegExpValidator expression=(true|false)")
	public void setCompressData(String compressData) {
		baseDataSink.setCompressData(compressData);
	}

	public String getCompressData() {
		return baseDataSink.getCompressData();
	}

	@UserConfigured(value="/tmp/hiveDataSink", description = "The path in HDFS where this datasink stores records corresponding to the created Hive tables.")
	public void setHdfsWorkingFolder(String hdfsWorkingFolder) {
		baseDataSink.setHdfsWorkingFolder(hdfsWorkingFolder);
	}

	public String getHdfsWorkingFolder() {
		return baseDataSink.getHdfsWorkingFolder();
	}

	/**
	 * This defaults to the embedded host request constant rather than a real hostname; keep it
	 * paired with the port default when changing either one.
	 */
	@UserConfigured(value=HiveDataSinkConstants.HIVE_SERVER_EMBEDDED_HOST_REQUEST, description = "The hostname of the server that is running the Hive thrift service.  Leave the default value unchanged to use embedded server.")
	public void setHiveJdbcHostname(String hiveJdbcHostname) {
		baseDataSink.setHiveJdbcHostname(hiveJdbcHostname);
	}

	public String getHiveJdbcHostname() {
		return baseDataSink.getHiveJdbcHostname();
	}

	/**
	 * The annotation default is the text "0" taken from the constants class, while the setter
	 * takes an int.
	 */
	@UserConfigured(value = HiveDataSinkConstants.HIVE_SERVER_EMBEDDED_PORT_REQUEST, description = "The port number of the server that is running the Hive thrift service. Leave the default value unchanged to use the embedded server.")
	public void setHiveJdbcPort(int hiveJdbcPort) {
		baseDataSink.setHiveJdbcPort(hiveJdbcPort);
	}

	public int getHiveJdbcPort() {
		return baseDataSink.getHiveJdbcPort();
	}

	/**
	 * These jobtracker and namenode defaults are placeholder host names, and their descriptions
	 * say that leaving them unchanged selects the internal Hadoop cluster.
	 */
	@UserConfigured(value = "jobtracker.domain", description = "The hostname of the server running the Hadoop Jobtracker Daemon.  Leave the default value unchanged to use the internal Hadoop cluster.")
	public void setJobtrackerHostname(String jobtrackerHostname) {
		baseDataSink.setJobtrackerHostname(jobtrackerHostname);
	}

	public String getJobtrackerHostname() {
		return baseDataSink.getJobtrackerHostname();
	}

	@UserConfigured(value = "8010", description = "The port to use to communicate with the Hadoop Jobtracker Daemon.  Leave the default value unchanged to use the internal Hadoop cluster.")
	public void setJobtrackerPort(int jobtrackerPort) {
		baseDataSink.setJobtrackerPort(jobtrackerPort);
	}

	public int getJobtrackerPort() {
		return baseDataSink.getJobtrackerPort();
	}

	@UserConfigured(value = "namenode.domain", description = "The hostname of the server running the Hadoop Namenode Daemon.  Leave the default value unchanged to use the internal Hadoop cluster.")
	public void setNamenodeHostname(String namenodeHostname) {
		baseDataSink.setNamenodeHostname(namenodeHostname);
	}

	public String getNamenodeHostname() {
		return baseDataSink.getNamenodeHostname();
	}

	@UserConfigured(value="8020", description = "The port to use to communicate with the Hadoop Namenode Daemon.  Leave the default value unchanged to use the internal Hadoop cluster.")
	public void setNamenodePort(int namenodePort) {
		baseDataSink.setNamenodePort(namenodePort);
	}

	public int getNamenodePort() {
		return baseDataSink.getNamenodePort();
	}

	/**
	 * The default of 2 is the dfs.replication value for files this sink writes.
	 */
	@UserConfigured(value = "2", description = "Controls the dfs.replication factor on those files written to HDFS by this data sink.")
	public void setReplicationFactor(int replicationFactor) {
		baseDataSink.setReplicationFactor(replicationFactor);
	}

	public int getReplicationFactor() {
		return baseDataSink.getReplicationFactor();
	}

	/**
	 * Like the compression flag, this is a String passed through as is, with default "false".
	 */
	@UserConfigured(value = "false", description = "Enables complex table schema definitions (map<>, array<>,struct<>, etc.) derived from the canonical data model.  Note, this requires the use of a supported SerDe.")
	public void setUseComplexSchema(String useComplexSchema) {
		baseDataSink.setUseComplexSchema(useComplexSchema);
	}

	public String getUseComplexSchema() {
		return baseDataSink.getUseComplexSchema();
	}
}
