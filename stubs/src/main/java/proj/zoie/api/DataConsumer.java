// Stand-in for the Zoie 2.x API (proj.zoie), which is not served from Maven Central.
package proj.zoie.api;

import java.util.Collection;

/**
 * Takes versioned data events for indexing.
 */
public interface DataConsumer<V> {

	/** One piece of data and the version it belongs to. */
	public static final class DataEvent<V> {
		private final long version;
		private final V data;

		public DataEvent(long version, V data) {
			this.version = version;
			this.data = data;
		}

		public long getVersion() {
			return version;
		}

		public V getData() {
			return data;
		}
	}

	void consume(Collection<DataEvent<V>> data) throws ZoieException;
}
