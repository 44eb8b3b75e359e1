package com.dradevo.rtws.transport;

import com.dradevo.rtws.core.net.jms.JMSBundler;

import javax.jms.ConnectionFactory;

/**
 * A transport that receives data and forwards each record as text to a JMS queue.
 */
public abstract class AbstractTransportService implements Runnable {

	private JMSBundler jmsBundler;

	/**
	 * Connects the transport to the queue. Records can be sent once this has run.
	 */
	public void initialize(ConnectionFactory connectionFactory, String queue) {
		jmsBundler = new JMSBundler();
		jmsBundler.setConnectionFactory(connectionFactory);
		jmsBundler.setQueues(new String[] { queue });
		jmsBundler.initialize();
	}

	/**
	 * Queues one record for the JMS queue; records are sent in bundles.
	 */
	public void SendJMSRecord(String message) {
		// Calling this before initialize throws NullPointerException, because the bundler is
		// created there.
		jmsBundler.appendln(message);
	}

	/**
	 * The same as SendJMSRecord.
	 */
	public void SendJMSMessage(String message) {
		SendJMSRecord(message);
	}

	/**
	 * Sends what is still bundled and closes the JMS connection.
	 */
	public void stop() {
		// A subclass that overrides stop calls this last, once nothing more will be appended, as
		// UDPTransportService does.
		jmsBundler.dispose();
	}
}
