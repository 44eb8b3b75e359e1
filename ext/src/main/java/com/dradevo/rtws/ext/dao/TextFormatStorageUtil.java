package com.dradevo.rtws.ext.dao;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import net.sf.json.JSONObject;

import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes JSON records as text, one record a line, into a file of its own under each HDFS
 * directory it is given. The file stays open for the next records of that directory; records are
 * synced to HDFS after each store. A file idle for the inactivity threshold (minutes) is closed, as
 * are all files on shutdown; the next records then go to a new file.
 */
public class TextFormatStorageUtil implements HdfsStorageUtil {

	private static final long MINUTE = 60000L;

	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * One open file per directory. Every access holds this object's lock, the timer's included.
	 */
	private final Map<Path, Writer> writers = new HashMap<Path, Writer>();
	/**
	 * No timer runs until setInactivityThreshold is called, so until then idle files stay open
	 * until shutdown().
	 */
	private long inactivityThreshold = MINUTE;
	private Timer timer;

	private static final class Writer {
		private FSDataOutputStream file;
		private OutputStream out;
		private long lastUsed;
	}

	/**
	 * The stream the lines go through before the file; this one writes plain text.
	 */
	protected OutputStream wrap(OutputStream file) throws IOException {
		// closeWriters closes only the returned stream, so a wrapper must pass close() on to the
		// file.
		return file;
	}

	protected String getExtension() {
		return ".json";
	}

	@Override
	public boolean store(JSONObject record, FileSystem fs, Path path) throws DataSinkStorageException {
		store(Collections.singletonList(record), fs, path);
		return true;
	}

	@Override
	public synchronized void store(List<JSONObject> records, FileSystem fs, Path path) throws DataSinkStorageException {
		if (records.isEmpty()) {
			return;
		}
		try {
			Writer writer = writers.get(path);
			if (writer == null) {
				writer = new Writer();
				writer.file = fs.create(new Path(path, UUID.randomUUID().toString() + getExtension()));
				writer.out = wrap(writer.file);
				writers.put(path, writer);
			}
			for (JSONObject record : records) {
				writer.out.write(record.toString().getBytes(StandardCharsets.UTF_8));
				writer.out.write('\n');
			}
			// The wrapper is flushed first so its buffered bytes are part of the hsync.
			writer.out.flush();
			writer.file.hsync();
			writer.lastUsed = System.currentTimeMillis();
		} catch (IOException e) {
			throw new DataSinkStorageException("Unable to store records under " + path, e);
		}
	}

	@Override
	public synchronized void setInactivityThreshold(String threshold) {
		// E.g. "5" gives 300000 ms. Checks run at that same interval, so an idle file can stay
		// open up to twice the threshold.
		inactivityThreshold = Long.parseLong(threshold.trim()) * MINUTE;
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer("hdfs-writer-inactivity", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				closeWriters(false);
			}
		}, inactivityThreshold, inactivityThreshold);
	}

	@Override
	public synchronized void shutdown() {
		if (timer != null) {
			timer.cancel();
		}
		closeWriters(true);
	}

	/**
	 * Closes every writer (all) or those idle for the threshold.
	 */
	private synchronized void closeWriters(boolean all) {
		long now = System.currentTimeMillis();
		for (Iterator<Writer> iterator = writers.values().iterator(); iterator.hasNext();) {
			Writer writer = iterator.next();
			if (all || now - writer.lastUsed >= inactivityThreshold) {
				// Removed before closing, so a failed close still drops the writer and the next
				// store opens a new file.
				iterator.remove();
				try {
					writer.out.close();
				} catch (IOException e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
	}
}
