/*
 * Listens on a UDP port and forwards each datagram's bytes as a persistent text message to an
 * ActiveMQ queue, tagged with a Data.Format property. main receives packets in a loop and hands
 * each one to a single-thread executor. The executor's task builds and sends the message, using a
 * session and producer that main creates once. The loop ends only on an exception, after which the
 * executor, socket and connection are shut down.
 */
package com.dradevo.rtws.tools;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;

public class UDPListener
{
	/**
	 * One queued forwarding job for a single datagram. It holds references to the shared session
	 * and producer and never closes them.
	 */
	private static class recdMessage implements Runnable
	{
		private DatagramPacket packet = null;
		private Session session = null;
		private MessageProducer producer = null;
		private String format = null;
		public recdMessage(DatagramPacket pkt, Session ses, MessageProducer prod, String fmt)
		{
			packet = pkt;
			session = ses;
			producer = prod;
			format = fmt;
		}
		@Override
		public void run()
		{
			System.out.println("processing a packet");
			try {
				// Only the first getLength bytes hold the datagram, and they are decoded with the
				// platform default charset.
				String s = new String(packet.getData(), 0, packet.getLength());

		        // Create the message from the packet contents
		        TextMessage message = session.createTextMessage(s);
		        message.setStringProperty("Data.Format", format);
		        
		        producer.send(message);
				System.out.println("done!");
			} catch (JMSException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	public static void main(String args[])
	{
		// A single worker thread runs the tasks one at a time in arrival order, so the session and
		// producer are never used by two threads at once, which a JMS session does not allow.
		ExecutorService ex = Executors.newSingleThreadExecutor();
		int port = Integer.parseInt(args[0]);
		System.out.println("will listen on port " + port);
		Connection connection = null;
		DatagramSocket socket = null;
        String format = args[1];
        String queue = args[2];
        String url = args[3];
        String user = ActiveMQConnection.DEFAULT_USER;
        String password = ActiveMQConnection.DEFAULT_PASSWORD;
		try
		{
	        ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(user, password, url);
            connection = connectionFactory.createConnection();
            connection.start();

            // Create a Session
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);

            // Create the destination (Topic or Queue)
            Destination destination = session.createQueue(queue);

            // Create a MessageProducer from the Session to the Topic or Queue
            MessageProducer producer = session.createProducer(destination);
            producer.setDeliveryMode(DeliveryMode.PERSISTENT);

			socket = new DatagramSocket(port);
			while (true) {
					// Each packet needs a fresh buffer because the queued task reads it later, and
					// a shared buffer could be overwritten by the next receive before its bytes
					// are sent. A datagram longer than 2048 bytes is cut to that length.
					byte[] buffer = new byte[2048];

					DatagramPacket pkt = new DatagramPacket(buffer, buffer.length);
		        
	                socket.receive(pkt);
					ex.submit(new recdMessage(pkt, session, producer, format));
			}
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JMSException e) {
			e.printStackTrace();
		} finally {
			ex.shutdown();
			if (socket != null)
				socket.close();
			try {
				if (connection != null)
					connection.close();
			} catch (JMSException e) {
				e.printStackTrace();
			}
		}
			
	}
}
