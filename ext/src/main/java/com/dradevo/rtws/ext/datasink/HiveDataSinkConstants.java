/*
 * Property keys and default values shared by the Hive data sink classes. The embedded host and
 * port request values serve as the hostname and port defaults in HiveSummarizationDataSink, and
 * the inactivity threshold default is kept as text.
 */
package com.dradevo.rtws.ext.datasink;

/**
 * Class containing set of constants used by either HiveDataSink and/or its supporting classes
 *
 *
 */
public class HiveDataSinkConstants {
	public static final String HIVE_JDBC_HOSTNAME_PROPERTY = "hive_jdbc_hostname";
	public static final String HIVE_JDBC_PORT_PROPERTY = "hive_jdbc_port";
	public static final String HIVE_JDBC_URL_PROPERTY = "hive_jdbc_url";
	public static final String HDFS_PATH_TO_USE_PROPERTY = "hdfs_working_storage";
	/**
	 * Together with the port value "0" below, this value is the default that the configuration
	 * descriptions tie to the embedded Hive server.
	 */
	public static final String HIVE_SERVER_EMBEDDED_HOST_REQUEST = "embedded";
	public static final String HIVE_SERVER_EMBEDDED_PORT_REQUEST = "0";
	public static final String DEFAULT_HDFS_WRITER_INACTIVE_THRESHOLD = "1";
	public static final String HDFS_WRITER_INACTIVE_THRESHOLD_PROPERTY = "hdfs_stream_inactivity_threshold";
}
