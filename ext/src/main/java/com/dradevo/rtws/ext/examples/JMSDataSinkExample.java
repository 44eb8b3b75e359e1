package com.dradevo.rtws.ext.examples;

import com.dradevo.rtws.ext.datasink.JMSDataSink;

import net.sf.json.JSONObject;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * Runs a JMSDataSink as the pipeline host does: three records onto queue "rtws.example" of the
 * broker given as the first argument (default tcp://localhost:61616), with the header
 * "Data.Format: json".
 */
public class JMSDataSinkExample {

	public static void main(String[] args) {
		JMSDataSink sink = new JMSDataSink();
		sink.setConnectionFactory(new ActiveMQConnectionFactory(args.length > 0 ? args[0] : "tcp://localhost:61616"));
		sink.setQueues(new String[] { "rtws.example" });
		// The property names the message header that carries the data format, which gives each
		// message the header "Data.Format: json".
		sink.getProperties().setProperty("messaging.header.format", "Data.Format");
		sink.setMaxTimeBetweenFlush(60000);
		sink.setMaxBytesBetweenFlush(80000);
		sink.initialize();
		for (String record : ExampleRecords.SALES) {
			sink.process(JSONObject.fromObject(record));
		}
		sink.flush();
		sink.dispose();
	}
}
