/*
 * Each test runs against a fresh in-memory ActiveMQ broker, started before the test and stopped
 * after it, and drives the command-line tools through their main methods, always passing the
 * broker's URL as the last argument. The tests check four things: a JSON file enqueued and then
 * dequeued comes back pretty-printed, the repeater keeps resending a file tagged tpch_csv, a UDP
 * datagram reaches a queue with its format property, and unbalanced JSON passes through format
 * unchanged. Tools that never return run on daemon threads, so they do not keep the JVM alive.
 */
package com.dradevo.rtws.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class JmsToolsTest {

	private BrokerService broker;
	private String url;

	@Before
	public void startBroker() throws Exception {
		broker = new BrokerService();
		// Without persistence or JMX, the broker writes nothing to disk and registers nothing, so
		// no state carries over from one test to the next.
		broker.setPersistent(false);
		broker.setUseJmx(false);
		// Port 0 leaves the choice of a free port to the system, so clients use the URL that the
		// connector publishes rather than a fixed one.
		url = broker.addConnector("tcp://localhost:0").getPublishableConnectString();
		broker.start();
	}

	@After
	public void stopBroker() throws Exception {
		broker.stop();
	}

	/** Starts a tool that runs until stopped; it ends with the broker. */
	private static void startDaemon(Runnable tool) {
		Thread thread = new Thread(tool);
		thread.setDaemon(true);
		thread.start();
	}

	@Test
	public void enqueuedFileIsDequeuedPrettyPrinted() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			File file = File.createTempFile("message", ".json");
			file.deleteOnExit();
			FileUtils.writeStringToFile(file, "{\"id\":7,\"tags\":[1,2],\"meta\":{\"empty\":{}}}", "UTF-8");
			JmsEnque.main(new String[] {"JSON", file.getPath(), "tools.test", url});
			// Output is captured only around the dequeue, so the buffer holds JmsDeque's output
			// alone, and the finally block restores System.out even if a tool throws.
			System.setOut(new PrintStream(printed, true));
			JmsDeque.main(new String[] {"2", "tools.test", url});
		} finally {
			System.setOut(out);
		}
		// The limit of 2 keeps everything after the first line together: the first line carries
		// the message ID, and the rest is the body followed by the empty-queue notice.
		String[] lines = printed.toString().split("\n", 2);
		assertTrue(lines[0].startsWith("ID:"));
		// Each nesting level indents two spaces, the empty object stays as {}, and the array's
		// numbers 1,2 stay on a single line.
		assertEquals("{\n  \"id\":7,\n  \"tags\":[\n    1,2\n  ],\n  \"meta\":{\n    \"empty\":{}\n  }\n}\n(Empty Queue)\n", lines[1]);
	}

	@Test
	public void repeaterResendsTheFileAsTpchCsv() throws Exception {
		File file = File.createTempFile("message", ".csv");
		file.deleteOnExit();
		FileUtils.writeStringToFile(file, "1|a|", "UTF-8");
		startDaemon(() -> {
			try {
				JmsEnqueRepeater.main(new String[] {"10", file.getPath(), "repeat.test", url});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		Connection connection = new ActiveMQConnectionFactory(url).createConnection();
		connection.start();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		MessageConsumer consumer = session.createConsumer(session.createQueue("repeat.test"));
		// receive returns null after 5000 ms without a message, so a missing repeat fails the test
		// through the cast and getText.
		for (int i = 0; i < 3; i++) {
			TextMessage message = (TextMessage) consumer.receive(5000);
			assertEquals("1|a|", message.getText());
			assertEquals("tpch_csv", message.getStringProperty("Data.Format"));
		}
		connection.close();
	}

	@Test
	public void datagramIsForwardedToTheQueueWithItsFormat() throws Exception {
		DatagramSocket sender = new DatagramSocket();
		// Binding and then closing a socket finds a free port for the listener to bind.
		int port = sender.getLocalPort();
		sender.close();
		startDaemon(() -> UDPListener.main(new String[] {String.valueOf(port), "fraud_udp", "udp.test", url}));
		Connection connection = new ActiveMQConnectionFactory(url).createConnection();
		connection.start();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		MessageConsumer consumer = session.createConsumer(session.createQueue("udp.test"));
		byte[] payload = "hello".getBytes("UTF-8");
		sender = new DatagramSocket();
		TextMessage message = null;
		// Datagrams sent before the listener binds are lost, so send until one arrives.
		for (int i = 0; i < 50 && message == null; i++) {
			sender.send(new DatagramPacket(payload, payload.length, InetAddress.getLoopbackAddress(), port));
			// Fifty tries of 200 ms give the listener about ten seconds to start.
			message = (TextMessage) consumer.receive(200);
		}
		sender.close();
		assertEquals("hello", message.getText());
		assertEquals("fraud_udp", message.getStringProperty("Data.Format"));
		connection.close();
	}

	@Test
	public void unbalancedJsonIsLeftAsIs() {
		// Both the extra closing brace and the lone bracket come back unchanged.
		assertEquals("{\"a\":1}}", JmsDeque.format("{\"a\":1}}"));
		assertEquals("]", JmsDeque.format("]"));
	}
}
