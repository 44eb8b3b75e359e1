package com.dradevo.rtws.core.net.jms;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.log4j.Logger;

/**
 * Bundles appended text into JMS text messages of about the preferred message size and sends a
 * copy of each message, with the configured string properties, to every queue. A bundle is sent
 * when the next text would take it past the preferred size, on every flush interval and on
 * flush(). When the broker cannot be reached the bundle is kept and the connection is tried again
 * once the reconnect interval has passed.
 * <p>
 * Set the connection factory, properties, queues and delivery mode, then call initialize().
 */
public class JMSBundler {
	private static final Logger log = Logger.getLogger(JMSBundler.class);

	private ConnectionFactory connectionFactory;
	private int flushInterval = 60000;
	private int reconnectInterval = 10000;
	private int preferredMessageSize = 80000;
	private Properties properties = new Properties();
	private String[] queues = {};
	private int deliveryMode = DeliveryMode.PERSISTENT;

	private final StringBuilder bundle = new StringBuilder();
	private Connection connection;
	private Session session;
	private final List<MessageProducer> producers = new ArrayList<MessageProducer>();
	private long lastConnectFailure;
	private Timer timer;

	public void setConnectionFactory(ConnectionFactory connectionFactory) {
		this.connectionFactory = connectionFactory;
	}

	/**
	 * @param flushInterval
	 *            milliseconds between timed flushes; 0 or less sends only on size and flush()
	 */
	public void setFlushInterval(int flushInterval) {
		this.flushInterval = flushInterval;
	}

	public void setReconnectInterval(int reconnectInterval) {
		this.reconnectInterval = reconnectInterval;
	}

	public void setPreferredMessageSize(int preferredMessageSize) {
		this.preferredMessageSize = preferredMessageSize;
	}

	/**
	 * @param properties
	 *            string properties set on every message
	 */
	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public void setQueues(String[] queues) {
		this.queues = queues;
	}

	public void setDeliveryMode(int deliveryMode) {
		this.deliveryMode = deliveryMode;
	}

	/**
	 * Connects and starts the flush timer. A failed connection is logged and tried again on the
	 * next send.
	 */
	public synchronized void initialize() {
		connect();
		if (flushInterval > 0) {
			// The timer thread is a daemon, so it does not keep the JVM alive. Text still in the
			// bundle is sent only if dispose() or flush() is called.
			timer = new Timer("JMSBundler flush", true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					flush();
				}
			}, flushInterval, flushInterval);
		}
	}

	/**
	 * Adds the text to the bundle.
	 */
	public synchronized void append(String text) {
		// Lengths are counted in characters, not bytes. An empty bundle always takes the text, so
		// a single text longer than the preferred size goes out as one oversized message.
		if (bundle.length() > 0 && bundle.length() + text.length() > preferredMessageSize) {
			send();
		}
		bundle.append(text);
	}

	/**
	 * Adds the text and a line feed to the bundle.
	 */
	public void appendln(String text) {
		append(text + "\n");
	}

	/**
	 * Sends the bundle, if it holds any text.
	 */
	public synchronized void flush() {
		if (bundle.length() > 0) {
			send();
		}
	}

	/**
	 * Stops the timer, sends what is left and closes the connection.
	 */
	public synchronized void dispose() {
		if (timer != null) {
			timer.cancel();
		}
		// The timer is cancelled first so no timed flush runs after the connection closes.
		flush();
		disconnect();
	}

	private void send() {
		// lastConnectFailure starts at 0, so the first retry is never delayed.
		if (session == null && System.currentTimeMillis() - lastConnectFailure >= reconnectInterval) {
			connect();
		}
		if (session == null) {
			log.warn("Not connected to the JMS broker; " + bundle.length() + " characters wait for the next try");
			return;
		}
		try {
			TextMessage message = session.createTextMessage(bundle.toString());
			for (String name : properties.stringPropertyNames()) {
				message.setStringProperty(name, properties.getProperty(name));
			}
			for (MessageProducer producer : producers) {
				producer.send(message);
			}
			// The bundle is cleared only after every producer has sent. If a send fails partway,
			// the whole bundle is kept and later sent again, including to queues that already
			// received it.
			bundle.setLength(0);
		} catch (JMSException e) {
			log.error("Sending to the JMS queues failed; reconnecting", e);
			disconnect();
			lastConnectFailure = System.currentTimeMillis();
		}
	}

	private void connect() {
		try {
			connection = connectionFactory.createConnection();
			connection.start();
			session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			for (String queue : queues) {
				// Queue names are trimmed of surrounding whitespace.
				MessageProducer producer = session.createProducer(session.createQueue(queue.trim()));
				producer.setDeliveryMode(deliveryMode);
				producers.add(producer);
			}
		} catch (JMSException e) {
			log.error("Cannot connect to the JMS broker", e);
			// This drops any producers created before the failure, so a later connect does not add
			// a second set.
			disconnect();
			lastConnectFailure = System.currentTimeMillis();
		}
	}

	private void disconnect() {
		// connect() adds producers without clearing the list, so it must be cleared here before
		// any reconnect.
		producers.clear();
		session = null;
		if (connection != null) {
			try {
				connection.close();
			} catch (JMSException e) {
				log.warn("Closing the JMS connection failed", e);
			}
			connection = null;
		}
	}
}
