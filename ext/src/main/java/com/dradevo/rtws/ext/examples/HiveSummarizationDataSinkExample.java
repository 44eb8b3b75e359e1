package com.dradevo.rtws.ext.examples;

import com.dradevo.rtws.ext.datasink.HiveSummarizationDataSink;

import net.sf.json.JSONObject;

/**
 * Runs a HiveSummarizationDataSink as the pipeline host does: the three records, summarized by
 * city, into the Hive table sales_v4_0_raw, whose files are under /tmp/hiveDataSink in the HDFS
 * of the namenode given as the first two arguments (default localhost 8020).
 */
public class HiveSummarizationDataSinkExample {

	public static void main(String[] args) {
		HiveSummarizationDataSink sink = new HiveSummarizationDataSink();
		sink.setNamenodeHostname(args.length > 0 ? args[0] : "localhost");
		sink.setNamenodePort(args.length > 1 ? Integer.parseInt(args[1]) : 8020);
		sink.setReplicationFactor(1);
		sink.setHiveJdbcHostname("localhost");
		sink.setHiveJdbcPort(10000);
		sink.setHdfsWorkingFolder("/tmp/hiveDataSink");
		sink.setSumKeyFields(new String[] { "city" });
		// All setters run before initialize, and flush runs before dispose. This is the order the
		// pipeline host follows, and the three records go in between.
		sink.initialize();
		for (String record : ExampleRecords.SALES) {
			sink.process(JSONObject.fromObject(record));
		}
		sink.flush();
		sink.dispose();
	}
}
