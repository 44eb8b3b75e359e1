package com.dradevo.rtws.transport.Services;

import com.dradevo.rtws.transport.AbstractTransportService;
import com.dradevo.rtws.transport.Services.utils.SimpleUDPMessageProcessor;
import com.dradevo.rtws.transport.model.Encoding;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.log4j.Logger;

/**
 * Receives UDP datagrams on a port and forwards each, as text in the configured encoding, to the
 * JMS queue.
 */
public class UDPTransportService extends AbstractTransportService {

	private static final Logger log = Logger.getLogger(UDPTransportService.class);
	// The largest UDP payload.
	private static final int MAX_DATAGRAM_SIZE = 65507;

	private Encoding encoding;
	private DatagramSocket socket;
	// One thread keeps the packets in the order they arrived.
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	public UDPTransportService(int port, Encoding encoding) throws SocketException {
		this.encoding = encoding;
		this.socket = new DatagramSocket(port);
	}

	public Encoding getEncoding() {
		return encoding;
	}

	/**
	 * Receives datagrams until stop is called.
	 */
	public void run() {
		log.info("Listening for datagrams on port " + socket.getLocalPort() + ", encoding " + encoding);
		try {
			while (true) {
				// Each packet gets its own buffer, because it is processed after the loop moves on.
				DatagramPacket packet = new DatagramPacket(new byte[MAX_DATAGRAM_SIZE], MAX_DATAGRAM_SIZE);
				socket.receive(packet);
				executor.submit(new SimpleUDPMessageProcessor(packet, this));
			}
		}
		catch (IOException e) {
			// Closing the socket in stop ends receive with an exception; that is the normal end
			// and is not logged.
			if (!socket.isClosed()) {
				log.error("Receiving datagrams failed", e);
			}
		}
	}

	/**
	 * Stops receiving, processes the datagrams already received, then sends and closes.
	 */
	@Override
	public void stop() {
		// Order matters. Closing the socket ends the receive loop so nothing new is submitted,
		// queued packets then get up to 10 s to finish, and only then is the bundle sent and
		// closed.
		socket.close();
		executor.shutdown();
		try {
			executor.awaitTermination(10, TimeUnit.SECONDS);
		}
		catch (InterruptedException e) {
			// The interrupt flag is kept, and the bundle is still sent.
			Thread.currentThread().interrupt();
		}
		super.stop();
	}

	/**
	 * Arguments: port, encoding (None, Base16 or Base64), queue and broker url.
	 */
	public static void main(String[] args) throws SocketException {
		if (args.length != 4) {
			System.err.println("usage: java com.dradevo.rtws.transport.Services.UDPTransportService [port] [None|Base16|Base64] [queue] [url]");
			System.exit(1);
		}
		final UDPTransportService service = new UDPTransportService(Integer.parseInt(args[0]), Encoding.valueOf(args[1]));
		service.initialize(new ActiveMQConnectionFactory(args[3]), args[2]);
		// Stops the service on JVM shutdown, such as Ctrl-C, so bundled records are still sent.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				service.stop();
			}
		});
		service.run();
	}
}
