/*
 * Runs JMSDataSink against an embedded, non-persistent ActiveMQ broker. The first test shows
 * records bundled newline-separated into text messages by a byte limit, each bundle sent to every
 * configured queue with the format header set to "json". The second starts the sink while nothing
 * listens on its port, then starts a broker there and expects the pending record to arrive through
 * the sink's timed flush, with no explicit flush call.
 */
package com.dradevo.rtws.ext.datasink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.ServerSocket;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import net.sf.json.JSONObject;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.Test;

public class JMSDataSinkTest {

	/**
	 * Port 0 lets the broker choose a free port, which the connector's publishable connect string
	 * then reports to clients; with persistence and JMX off the broker lives only in memory.
	 */
	private static BrokerService broker(int port) throws Exception {
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector("tcp://localhost:" + port);
		broker.start();
		return broker;
	}

	@Test
	public void bundlesRecordsIntoMessagesOnEveryQueue() throws Exception {
		BrokerService broker = broker(0);
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(broker.getTransportConnectors().get(0).getPublishableConnectString());
		try {
			JMSDataSink sink = new JMSDataSink();
			sink.setConnectionFactory(factory);
			sink.setQueues(new String[] { "first", "second" });
			sink.getProperties().setProperty("messaging.header.format", "Data.Format");
			sink.setMaxTimeBetweenFlush(60000);
			// Two 9-character records fit in a bundle; the third starts the next one.
			sink.setMaxBytesBetweenFlush(20);
			sink.initialize();
			for (int i = 1; i <= 3; i++) {
				sink.process(JSONObject.fromObject("{\"n\":" + i + "}"));
			}
			sink.flush();
			sink.dispose();

			Connection conn = factory.createConnection();
			conn.start();
			Session session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
			for (String queue : new String[] { "first", "second" }) {
				MessageConsumer consumer = session.createConsumer(session.createQueue(queue));
				TextMessage message = (TextMessage) consumer.receive(5000);
				// Records 1 and 2 share the first message, in order, each ending in a newline.
				assertEquals("{\"n\":1}\n{\"n\":2}\n", message.getText());
				// The property named by messaging.header.format carries the value "json".
				assertEquals("json", message.getStringProperty("Data.Format"));
				assertEquals("{\"n\":3}\n", ((TextMessage) consumer.receive(5000)).getText());
				// The short receive returning null shows each queue got exactly two messages.
				assertNull(consumer.receive(200));
			}
			conn.close();
		} finally {
			broker.stop();
		}
	}

	@Test
	public void sendsOnTheFlushIntervalOnceTheBrokerCanBeReached() throws Exception {
		// Binding port 0 and closing at once yields a port nothing listens on, so the sink starts
		// unable to connect; the broker is started on that same port later.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("tcp://localhost:" + port);
		JMSDataSink sink = new JMSDataSink();
		sink.setConnectionFactory(factory);
		sink.setQueues(new String[] { "late" });
		sink.getProperties().setProperty("messaging.header.format", "Data.Format");
		// A reconnect interval of 0 and a 100 ms flush interval keep the wait short; the consumer
		// below allows up to 10 seconds.
		sink.setReconnectInterval(0);
		sink.setMaxTimeBetweenFlush(100);
		sink.initialize();
		// Processed before any broker exists; no flush call follows, so delivery has to come from
		// the timed flush.
		sink.process(JSONObject.fromObject("{\"n\":1}"));
		BrokerService broker = broker(port);
		try {
			Connection conn = factory.createConnection();
			conn.start();
			Session session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
			TextMessage message = (TextMessage) session.createConsumer(session.createQueue("late")).receive(10000);
			assertEquals("{\"n\":1}\n", message.getText());
			// dispose comes only after the message was received, so a final send in dispose cannot
			// be what delivered it.
			sink.dispose();
			conn.close();
		} finally {
			broker.stop();
		}
	}
}
