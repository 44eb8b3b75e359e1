/*
 * Each test here starts its own in-memory ActiveMQ broker, pushes data through a transport, and
 * reads the result back from a queue with receive. The UDP test sends datagrams to a
 * UDPTransportService. The tar test stores a tar in a LocalFolderStorage folder and runs
 * S3TransportUtils.processTarFile with a JMSBundler.
 */
package com.dradevo.rtws.transport.Services.utils;

import static org.junit.Assert.assertEquals;

import com.dradevo.rtws.core.net.jms.JMSBundler;
import com.dradevo.rtws.splitter.Splitter;
import com.dradevo.rtws.transport.Services.UDPTransportService;
import com.dradevo.rtws.transport.model.Encoding;
import com.dradevo.rtws.transport.tools.LocalFolderStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TransportToQueueTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private BrokerService broker;
	private ActiveMQConnectionFactory factory;

	@Before
	public void startBroker() throws Exception {
		broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		// Port 0 lets the operating system pick a free port, so parallel runs do not collide.
		broker.addConnector("tcp://localhost:0");
		broker.start();
		// The publishable connect string carries the port the broker actually bound, not the 0 it
		// was given.
		factory = new ActiveMQConnectionFactory(broker.getTransportConnectors().get(0).getPublishableConnectString());
	}

	@After
	public void stopBroker() throws Exception {
		broker.stop();
	}

	private String receive(String queue) throws Exception {
		Connection connection = factory.createConnection();
		connection.start();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		MessageConsumer consumer = session.createConsumer(session.createQueue(queue));
		// Waits at most 5 s; if no message arrives, receive returns null and getText throws, which
		// fails the test.
		String text = ((TextMessage) consumer.receive(5000)).getText();
		connection.close();
		return text;
	}

	@Test
	public void datagramReachesQueueInTheServiceEncoding() throws Exception {
		byte[] payload = { 'h', 'i', '!' };
		// Each row pairs an Encoding name with the expected message text: the bytes 0x68 0x69 0x21
		// become "686921" in Base16 and "aGkh" in Base64, and every expected text ends with a
		// newline.
		String[][] expected = { { "None", "hi!\n" }, { "Base16", "686921\n" }, { "Base64", "aGkh\n" } };
		for (String[] encoding : expected) {
			// The port comes from a socket that is opened and closed at once, so the service can
			// bind a port that was free a moment ago.
			DatagramSocket sender = new DatagramSocket();
			int port = sender.getLocalPort();
			sender.close();
			UDPTransportService service = new UDPTransportService(port, Encoding.valueOf(encoding[0]));
			service.initialize(factory, "udp." + encoding[0]);
			new Thread(service).start();
			// A zero-length datagram is dropped.
			sender = new DatagramSocket();
			sender.connect(InetAddress.getLoopbackAddress(), port);
			sender.send(new DatagramPacket(new byte[0], 0));
			sender.send(new DatagramPacket(payload, payload.length));
			sender.close();
			// Gives the service time to forward the datagram before stop is called.
			Thread.sleep(500);
			service.stop();
			assertEquals(encoding[1], receive("udp." + encoding[0]));
		}
	}

	@Test
	public void tarInStorageEndsAsSplitMessagesOnQueue() throws Exception {
		File store = folder.newFolder();
		TarArchiveOutputStream tar = new TarArchiveOutputStream(new FileOutputStream(new File(store, "batch.tar")));
		tar.putArchiveEntry(new TarArchiveEntry("records/"));
		tar.closeArchiveEntry();
		// The second file has no trailing newline, yet the expected message still ends with
		// "b1\n".
		String[][] files = { { "records/a.txt", "a1\na2\n" }, { "records/b.txt", "b1" } };
		for (String[] file : files) {
			TarArchiveEntry entry = new TarArchiveEntry(file[0]);
			// The tar header must hold the entry size before its data is written; String length
			// equals the byte count here only because the text is ASCII.
			entry.setSize(file[1].length());
			tar.putArchiveEntry(entry);
			tar.write(file[1].getBytes("UTF-8"));
			tar.closeArchiveEntry();
		}
		tar.close();

		JMSBundler jmsBundler = new JMSBundler();
		jmsBundler.setConnectionFactory(factory);
		jmsBundler.setQueues(new String[] { "s3" });
		jmsBundler.initialize();
		new S3TransportUtils().processTarFile("batch.tar", folder.newFolder().getPath(), new LocalFolderStorage(store), null,
				new Splitter(), jmsBundler);
		jmsBundler.dispose();
		// The directory entry adds nothing, and the lines of both files arrive in entry order in a
		// single message.
		assertEquals("a1\na2\nb1\n", receive("s3"));
	}
}
