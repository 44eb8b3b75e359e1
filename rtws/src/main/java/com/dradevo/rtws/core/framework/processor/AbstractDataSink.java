package com.dradevo.rtws.core.framework.processor;

import com.dradevo.rtws.commons.cloud.platform.aws.AwsConnectionFactory;

import java.util.Properties;

import net.sf.json.JSONObject;

/**
 * Template for the pipeline's data sinks. The host configures a sink, calls initialize(), hands
 * it records through process(JSONObject), and finally calls flush() and dispose().
 * <p>
 * process() hands each record to the subclass's processInternal, which counts what it took on
 * the FlushCounter; flush() is called as soon as the records, the size (in characters) or the
 * milliseconds since the last flush reach their maximum. A maximum of -1 turns that trigger off.
 */
public abstract class AbstractDataSink {

	/**
	 * Counts the records and their size taken since the last flush.
	 */
	public class FlushCounter {
		private long records;
		private long size;
		/**
		 * Counts from construction, so the first time trigger measures from when the sink was
		 * created, not from initialize().
		 */
		private long since = System.currentTimeMillis();

		public void increment(int records, int size) {
			this.records += records;
			this.size += size;
		}

		private boolean isFlushDue() {
			// Each trigger fires on reaching its maximum; a maximum of 100 records flushes on the
			// 100th record.
			return (maxRecordsBetweenFlush != -1 && records >= maxRecordsBetweenFlush)
					|| (maxBytesBetweenFlush != -1 && size >= maxBytesBetweenFlush)
					|| (maxTimeBetweenFlush != -1 && System.currentTimeMillis() - since >= maxTimeBetweenFlush);
		}

		private void reset() {
			records = 0;
			size = 0;
			since = System.currentTimeMillis();
		}
	}

	private String name;
	private String shortname;
	/**
	 * Final and handed out live, so the host fills it in place.
	 */
	private final Properties properties = new Properties();
	private int maxRecordsBetweenFlush = -1;
	private int maxBytesBetweenFlush = -1;
	private int maxTimeBetweenFlush = -1;
	private AwsConnectionFactory awsConnectionFactory;
	private final FlushCounter counter = new FlushCounter();

	public abstract void initialize();

	/**
	 * Takes one record and counts it on the counter.
	 */
	protected abstract void processInternal(JSONObject record, FlushCounter counter);

	public abstract void flush();

	public abstract void dispose();

	/**
	 * Hands the record to processInternal, then flushes when a trigger is reached.
	 */
	public synchronized void process(JSONObject record) {
		processInternal(record, counter);
		// Checked only after a record is taken, so no flush happens while no records arrive,
		// however long.
		if (counter.isFlushDue()) {
			flush();
			// Reset comes after flush, so if flush throws the counts stay and the next record
			// triggers another flush.
			counter.reset();
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setShortname(String shortname) {
		this.shortname = shortname;
	}

	/**
	 * @return the sink's properties, set by the host
	 */
	public Properties getProperties() {
		return properties;
	}

	public void setMaxRecordsBetweenFlush(int max) {
		this.maxRecordsBetweenFlush = max;
	}

	public void setMaxBytesBetweenFlush(int max) {
		this.maxBytesBetweenFlush = max;
	}

	/**
	 * @param max
	 *            milliseconds since the last flush, checked as records arrive
	 */
	public void setMaxTimeBetweenFlush(int max) {
		this.maxTimeBetweenFlush = max;
	}

	public void setAwsConnectionFactory(AwsConnectionFactory awsConnectionFactory) {
		this.awsConnectionFactory = awsConnectionFactory;
	}
}
