package com.dradevo.rtws.ext.datasink;

import com.dradevo.rtws.commons.cloud.platform.aws.AwsConnectionFactory;
import com.dradevo.rtws.core.framework.Description;
import com.dradevo.rtws.core.framework.SystemConfigured;
import com.dradevo.rtws.core.framework.UserConfigured;
import com.dradevo.rtws.core.framework.processor.AbstractDataSink;
import com.dradevo.rtws.core.net.jms.JMSBundler;

import java.util.Properties;

import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

@Description("This data sink puts the resulting data on one or more JMS queues.")
public class JMSDataSink extends AbstractDataSink {
	private static final Logger log = Logger.getLogger(JMSDataSink.class);
	private JMSBundler bundler;
	private String[] queues;
	private boolean persistent;
	private int reconnectInterval;

	public JMSDataSink(){
		bundler = new JMSBundler();
		persistent = false;
		this.reconnectInterval = 0;
	}

	@Override
	@SystemConfigured("JMS Data Sink")
	public void setName(String name) {
		super.setName(name);
	}

	@Override
	@SystemConfigured("jms")
	public void setShortname(String shortname) {
		super.setShortname(shortname);
	}

	@SystemConfigured("java:com.dradevo.rtws.commons.net.jms.RoundRobinJMSConnectionFactory")
	public void setConnectionFactory(ConnectionFactory value) {
		bundler.setConnectionFactory(value);
	}

	public String[] getQueues() {
		return queues;
	}

	/**
	 * The default is "null", so queues must be configured before initialize() hands them to the
	 * bundler.
	 */
	@UserConfigured(value="null", description="A comma sepearted list of queue names. Each queue will receive a copy of each message.")
	public void setQueues(String[] value) {
		queues = value;
	}

	/**
	 * Flush the most recently added records to bundler every 60 seconds.
	 */
	@Override
	@SystemConfigured("60000")
	public void setMaxTimeBetweenFlush(int value) {
		// The superclass gets -1 so its own time trigger stays off. The configured value goes to
		// the bundler, which flushes on its own interval (60000 ms by default).
		super.setMaxTimeBetweenFlush(-1);
		bundler.setFlushInterval(value);
	}

	/**
	 * Set the persistent bit, to guarenetee or not guarenetee message deliverly to the
	 * recipient queue.
	 *
	 * False by default.
	 *
	 * @param value
	 */
	@UserConfigured(value="false", flexValidator = "RegExpValidator expression=true|false",
			description="If the delivery of all message is to be persistent. If persistent, every message is guranteed to be delivered once, "
			+ "and only once, to the destination queue(s).  If not persistent, then the occasional lost message is tolerable.")
	public void setPersistent(boolean value) {
		this.persistent = value;
	}

	public boolean getPersistent(){
		return this.persistent;
	}

	public void setReconnectInterval(int reconnectInterval) {
		this.reconnectInterval = reconnectInterval;
		bundler.setReconnectInterval(reconnectInterval);
	}

	/**
	 * The byte limit is handed to the bundler as its preferred message size.
	 */
	@Override
	@SystemConfigured("80000")
	public void setMaxBytesBetweenFlush(int value) {
		// The superclass byte trigger is turned off here as well. The value instead sets the
		// bundler's preferred message size (80000 by default).
		super.setMaxBytesBetweenFlush(-1);
		bundler.setPreferredMessageSize(value);
	}

	/**
	 * Override the default super implementation of the setter.
	 * This data sink is based on periodic flushing and
	 * bundling sizes, not based the number of records specifically.
	 *
	 * Therefore, ignore the user configuration parameter.
	 */
	@Override
	public void setMaxRecordsBetweenFlush(int value) {
		// The user's value is dropped, so the record count never triggers a flush.
		super.setMaxRecordsBetweenFlush(-1);
	}

	@Override
	public void setAwsConnectionFactory(
			AwsConnectionFactory awsConnectionFactory) {
		super.setAwsConnectionFactory(awsConnectionFactory);
	}

	@Override
	public void initialize() {
		// The header name comes from the "messaging.header.format" property. It must be present,
		// because Properties rejects a null key.
		String jmsDataFormatHeader = this.getProperties().getProperty("messaging.header.format");
		Properties jmsHeaders = new Properties();
		jmsHeaders.put(jmsDataFormatHeader, "json");

		bundler.setProperties(jmsHeaders);
		bundler.setQueues(queues);

		if ( this.persistent ) {
			log.info("JMSDataSink is in persistent mode");
		} else {
			log.info("JMSDataSink is in NON-persistent mode (default)");
			// Persistent mode sets nothing here and leaves the bundler's own delivery mode in
			// place.
			bundler.setDeliveryMode(DeliveryMode.NON_PERSISTENT); // Defaults to non-persistent delivery
		}
		// Headers, queues and delivery mode must all be set before the bundler is initialized.
		bundler.initialize();
	}

	protected void processInternal(JSONObject record, FlushCounter counter) {
		String text = record.toString();
		bundler.appendln(text);
		// The counter receives one record and its length in characters, not encoded bytes.
		counter.increment(1, text.length());
	}

	@Override
	public void flush() {
		bundler.flush();
	}

	@Override
	public void dispose() {
		bundler.dispose();
	}
}
