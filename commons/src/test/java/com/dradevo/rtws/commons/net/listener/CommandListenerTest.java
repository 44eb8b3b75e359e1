/*
 * Runs the command listener on a daemon thread over SSL, with one PKCS12 store made by keytool,
 * and sends it one JSON request per connection through a socket factory built from the same store.
 * The class setup writes the store and listener settings into the shared RtwsConfig, allows a
 * single log folder holding a.log and b.log, and picks a free port. The tests check the command
 * answers, log listings and line ranges under the folder restriction, wildcards, missing files,
 * malformed requests and tails, both through the listener and with TailingLogSender writing to a
 * stream or socket directly.
 */
package com.dradevo.rtws.commons.net.listener;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dradevo.rtws.commons.config.RtwsConfig;
import com.dradevo.rtws.commons.net.shutdown.TailingLogSender;
import com.dradevo.rtws.commons.net.ssl.SslContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command listener on a free port, with a key store made by keytool, answering over SSL.
 */
public class CommandListenerTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static int port;
	private static SSLSocketFactory sockets;
	private static String logs;

	@BeforeClass
	public static void startListener() throws Exception {
		String store = new File(tmp.getRoot(), "store.p12").getPath();
		// keytool must exit with 0, or the setup fails before any setting is written.
		assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "listener",
				"-keyalg", "EC", "-dname", "CN=localhost", "-storetype", "PKCS12", "-keystore", store, "-storepass", "secret")
				.inheritIO().start().waitFor());
		// The one store serves as key store and trust store: its certificate is trusted.
		RtwsConfig config = RtwsConfig.getInstance();
		// Each key gets the store path and a .password companion, giving listener.keystore,
		// listener.keystore.password, listener.truststore and listener.truststore.password.
		for (String key : new String[] { "listener.keystore", "listener.truststore" }) {
			config.setString(key, store);
			config.setString(key + ".password", "secret");
		}
		logs = tmp.newFolder("logs").getPath();
		// Only this folder is allowed, so the temporary root and the store file in it are refused
		// by the log commands below.
		config.setString("log.transport.allowed.directories", logs);
		FileUtils.write(new File(logs, "a.log"), "one\ntwo\nthree\n", UTF_8);
		FileUtils.write(new File(logs, "b.log"), "uno\n", UTF_8);
		// The socket is closed before the listener binds, so the number is free but not held.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// On a daemon thread the listener does not keep the JVM alive after the tests finish.
		Thread listener = new Thread(() -> CommandListener.startServer(port, 2));
		listener.setDaemon(true);
		listener.start();
		SslContext client = new SslContext(store, "secret", store, "secret");
		client.initialize();
		// Built once for the class; every send opens a new socket from this factory.
		sockets = client.getSslContext().getSocketFactory();
	}

	/**
	 * Sends one request and reads the answer until the listener closes the connection.
	 */
	private static String send(String request) throws Exception {
		// Retries a refused connection up to 50 times, 200 ms apart, about ten seconds, then
		// rethrows; any other failure ends the test at once.
		for (int i = 0;; i++) {
			try (Socket socket = sockets.createSocket("localhost", port)) {
				// The request goes as a single line ended by a newline.
				socket.getOutputStream().write((request + "\n").getBytes(UTF_8));
				// Lines are appended to a.log from another thread only after the tail request is
				// sent.
				if (request.contains("TAIL_LOG")) {
					appendLines(new File(logs, "a.log"), 300, 10);
				}
				// Reading to end of stream waits until the listener closes the connection; trim
				// drops the trailing newline, and an empty string means the listener closed
				// without answering.
				return IOUtils.toString(socket.getInputStream(), UTF_8).trim();
			} catch (ConnectException e) {
				// the listener is still starting
				if (i == 50) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	private static String logs(String command, String logs) throws Exception {
		// logs is inserted as raw JSON: an array of objects, each with a name and an optional
		// start and end.
		return send("{\"command\":\"" + command + "\",\"logs\":" + logs + "}");
	}

	/**
	 * Lines appended while the tail runs; it sends the lines written after it started.
	 */
	private static void appendLines(File log, int lines, long pause) {
		// Each line is flushed at once and followed by the pause, so 300 lines at 10 ms take at
		// least three seconds, while the tail is still reading.
		new Thread(() -> {
			try (FileWriter out = new FileWriter(log, true)) {
				for (int i = 0; i < lines; i++) {
					out.write("tailed " + i + "\n");
					out.flush();
					Thread.sleep(pause);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
	}

	@Test
	public void answersEachCommandThroughItsExecutor() throws Exception {
		// Each answer echoes the command name with either a result or an error.
		assertEquals("{\"command\":\"LOG_STRING\",\"result\":\"OK\"}", send("{\"command\":\"LOG_STRING\",\"string\":\"hello\"}"));
		assertEquals("{\"command\":\"RESTART_NAMENODE\",\"error\":\"NameNode server is not installed on this instance.\"}",
				send("{\"command\":\"RESTART_NAMENODE\"}"));
		// This sets master.control to exit 3, so the MASTER_STATUS sent next reports Stopped; the
		// two sends must stay in this order.
		assertEquals("{\"command\":\"UPDATE_CONFIGURATION\",\"result\":\"OK\"}",
				send("{\"command\":\"UPDATE_CONFIGURATION\",\"settings\":{\"master.control\":\"exit 3;\"}}"));
		assertEquals("{\"command\":\"MASTER_STATUS\",\"result\":\"Stopped\"}", send("{\"command\":\"MASTER_STATUS\"}"));
		assertEquals("{\"command\":\"SHUTDOWN\",\"error\":\"No shutdown command is set (listener.shutdown.command).\"}",
				send("{\"command\":\"SHUTDOWN\"}"));
		assertEquals("{\"command\":\"NO_SUCH\",\"error\":\"Unknown command: NO_SUCH\"}", send("{\"command\":\"NO_SUCH\"}"));

		// The listing gives a.log and b.log in that order.
		assertEquals("{\"directory\":\"" + logs + "\",\"files\":[\"a.log\",\"b.log\"]}",
				logs("RETRIEVE_LOG_FILES_LISTING", "[{\"name\":\"" + logs + "\"}]"));
		// a directory that is not allowed is refused without an answer
		assertEquals("", logs("RETRIEVE_LOG_FILES_LISTING", "[{\"name\":\"" + tmp.getRoot() + "\"}]"));
		assertEquals("{\"log\":\"" + logs + "/a.log\",\"1\":\"two\"}",
				logs("RETRIEVE_LOGS", "[{\"name\":\"" + logs + "/a.log\",\"start\":1,\"end\":2}]"));
		String refused = tmp.getRoot() + "/store.p12";
		// A file outside the allowed folder is answered with Not Authorized.
		assertEquals("{\"directory\":\"" + refused + "\",\"error\":\"Not Authorized\"}",
				logs("RETRIEVE_LOGS", "[{\"name\":\"" + refused + "\"}]"));
	}

	@Test
	public void transmitsLogRangesWildcardsAndTails() throws Exception {
		// ?.log matches a.log and b.log; with start 0 and no end each file comes whole as its own
		// object, which holds only because the tail below, which appends to a.log, runs after
		// this.
		String all = logs("RETRIEVE_LOGS", "[{\"name\":\"" + logs + "/?.log\",\"start\":0}]");
		assertTrue(all, all.contains("{\"log\":\"" + logs + "/a.log\",\"0\":\"one\",\"1\":\"two\",\"2\":\"three\"}"));
		assertTrue(all, all.contains("{\"log\":\"" + logs + "/b.log\",\"0\":\"uno\"}"));
		// A missing file is answered with a plain text message, not JSON.
		assertEquals("Unable to transmit log: " + logs + "/c.log", logs("RETRIEVE_LOGS", "[{\"name\":\"" + logs + "/c.log\"}]"));
		// an end before the start, and an entry that is no object, are not served
		assertEquals("", logs("RETRIEVE_LOGS", "[{\"name\":\"" + logs + "/a.log\",\"start\":2,\"end\":1}]"));
		assertEquals("Invalid log retrieval request received, not processing.", logs("RETRIEVE_LOGS", "[\"a.log\"]"));

		// a tail ends after a hundred lines more
		String tail = logs("TAIL_LOG", "[{\"name\":\"" + logs + "/a.log\"}]");
		// The tail keys lines from 0, counting only lines written after it started, and the answer
		// ends after key 100 although 300 lines are written.
		assertTrue(tail, tail.startsWith("{\"log\":\"" + logs + "/a.log\",\"0\":\"tailed "));
		assertTrue(tail, tail.contains(",\"100\":\"tailed ") && tail.endsWith("\"}"));
		// TAIL_LOG of a missing file gets the same message as RETRIEVE_LOGS.
		assertEquals("Unable to transmit log: " + logs + "/c.log", logs("TAIL_LOG", "[{\"name\":\"" + logs + "/c.log\"}]"));
	}

	@Test
	public void tailsToAStreamAndEndsWhenItsClientGoes() throws Exception {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// For a missing file setLogFile itself writes the message and a newline to the stream,
		// before the sender is ever run.
		new TailingLogSender().setLogFile(new File(logs, "c.log"), 0, 0, stream);
		assertEquals("Unable to transmit log: " + logs + "/c.log\n", stream.toString("UTF-8"));

		stream.reset();
		File log = tmp.newFile("stream.log");
		TailingLogSender sender = new TailingLogSender();
		sender.setLogFile(log, 0, 0, stream);
		// Run on its own thread, the sender tails until it has sent key 100; join waits up to 15
		// seconds for that.
		Thread tail = new Thread(sender);
		tail.start();
		appendLines(log, 300, 10);
		tail.join(15000);
		String sent = stream.toString("UTF-8");
		assertTrue(sent, sent.contains(",\"100\":\"tailed ") && sent.endsWith("\"}"));

		// the client reads the start of the answer and leaves; fewer than a hundred lines follow
		log = tmp.newFile("left.log");
		try (ServerSocket server = new ServerSocket(0); Socket client = new Socket("localhost", server.getLocalPort())) {
			sender = new TailingLogSender();
			sender.setLogFile(log, 0, 0, server.accept());
			tail = new Thread(sender);
			tail.start();
			// Reading the first character proves the answer has started; closing both sockets then
			// leaves the sender writing to a client that is gone.
			assertEquals('{', client.getInputStream().read());
		}
		// 75 lines over about 7.5 seconds cannot end the tail by count, so the thread must finish
		// within the 15 second join because of the closed connection.
		appendLines(log, 75, 100);
		tail.join(15000);
		assertFalse(tail.isAlive());
	}
}
