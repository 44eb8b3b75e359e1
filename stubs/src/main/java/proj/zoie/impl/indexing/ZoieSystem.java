// Stand-in for the Zoie 2.x API (proj.zoie), which is not served from Maven Central. The indexing
// itself is done by lucene-core 3.6 into the index directory.
package proj.zoie.impl.indexing;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

import proj.zoie.api.DataConsumer;
import proj.zoie.api.ZoieException;
import proj.zoie.api.indexing.ZoieIndexable;
import proj.zoie.api.indexing.ZoieIndexableInterpreter;

/**
 * Indexes consumed data events in the background: a batch is written to the Lucene index and
 * committed once it holds the batch size, once the batch delay has passed since its first event,
 * or as soon as syncWthVersion waits for it. Documents become searchable when committed (the
 * realtime in-memory index is not kept).
 */
public class ZoieSystem<R extends IndexReader, V> implements DataConsumer<V> {

	private final File idxDir;
	private final ZoieIndexableInterpreter<V> interpreter;
	private final long batchDelay;
	private int batchSize;
	private int maxBatchSize = Integer.MAX_VALUE;

	private final List<DataEvent<V>> pending = new ArrayList<DataEvent<V>>();
	private boolean syncRequested;
	private long committedVersion = -1;
	private ZoieException failure;
	private IndexWriter writer;

	private ZoieSystem(File idxDir, ZoieIndexableInterpreter<V> interpreter, int batchSize, long batchDelay) {
		this.idxDir = idxDir;
		this.interpreter = interpreter;
		this.batchSize = batchSize;
		this.batchDelay = batchDelay;
	}

	public static <V> ZoieSystem<IndexReader, V> buildDefaultInstance(File idxDir, ZoieIndexableInterpreter<V> interpreter,
			int batchSize, long batchDelay, boolean realtime) {
		// realtime is ignored here, unlike Zoie, where true makes new documents searchable before
		// they reach the disk index.
		return new ZoieSystem<IndexReader, V>(idxDir, interpreter, batchSize, batchDelay);
	}

	/**
	 * consume() waits while this many events are pending.
	 */
	public void setMaxBatchSize(int maxBatchSize) {
		this.maxBatchSize = maxBatchSize;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	/**
	 * Opens the index directory and starts the indexing thread.
	 */
	public synchronized void start() {
		try {
			writer = new IndexWriter(FSDirectory.open(idxDir),
					new IndexWriterConfig(Version.LUCENE_36, new StandardAnalyzer(Version.LUCENE_36)));
			// An empty index is committed first so that readers can open it before the first batch.
			writer.commit();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot open the index in " + idxDir, e);
		}
		Thread indexer = new Thread("zoie indexer " + idxDir) {
			@Override
			public void run() {
				try {
					while (true) {
						indexBatch();
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		};
		indexer.setDaemon(true);
		indexer.start();
	}

	@Override
	public synchronized void consume(Collection<DataEvent<V>> data) throws ZoieException {
		try {
			while (pending.size() >= maxBatchSize) {
				wait();
			}
		} catch (InterruptedException e) {
			throw new ZoieException("Interrupted while waiting to consume", e);
		}
		pending.addAll(data);
		notifyAll();
	}

	/**
	 * Returns once every event up to the version is committed to the index.
	 *
	 * @throws ZoieException
	 *             when the timeout passes first or indexing failed
	 */
	public synchronized void syncWthVersion(long timeout, long version) throws ZoieException {
		long end = System.currentTimeMillis() + timeout;
		syncRequested = true;
		notifyAll();
		try {
			while (committedVersion < version) {
				long left = end - System.currentTimeMillis();
				if (failure != null || left <= 0) {
					throw failure != null ? failure : new ZoieException("Version " + version + " not committed in " + timeout + " ms", null);
				}
				wait(left);
			}
		} catch (InterruptedException e) {
			throw new ZoieException("Interrupted while waiting for version " + version, e);
		}
	}

	private void indexBatch() throws InterruptedException {
		List<DataEvent<V>> batch;
		synchronized (this) {
			long first = -1;
			while (true) {
				long now = System.currentTimeMillis();
				if (pending.isEmpty()) {
					wait();
				} else if (first < 0) {
					first = now;
				} else if (syncRequested || pending.size() >= batchSize || now - first >= batchDelay) {
					break;
				} else {
					wait(Math.max(1, first + batchDelay - now));
				}
			}
			batch = new ArrayList<DataEvent<V>>(pending);
			pending.clear();
			syncRequested = false;
			notifyAll();
		}
		long version = -1;
		try {
			for (DataEvent<V> event : batch) {
				for (ZoieIndexable.IndexingReq req : interpreter.convertAndInterpret(event.getData()).buildIndexingReqs()) {
					writer.addDocument(req.getDocument());
				}
				version = Math.max(version, event.getVersion());
			}
			writer.commit();
		} catch (IOException e) {
			synchronized (this) {
				failure = new ZoieException("Indexing into " + idxDir + " failed", e);
				notifyAll();
			}
			return;
		}
		synchronized (this) {
			committedVersion = Math.max(committedVersion, version);
			notifyAll();
		}
	}
}
