// Stand-in for the Zoie 2.x API (proj.zoie), which is not served from Maven Central.
package proj.zoie.api.indexing;

import org.apache.lucene.document.Document;

/**
 * Data made ready for indexing: the Lucene documents it adds.
 */
public interface ZoieIndexable {

	/** One document to add to the index. */
	public static final class IndexingReq {
		private final Document document;

		public IndexingReq(Document document) {
			this.document = document;
		}

		public Document getDocument() {
			return document;
		}
	}

	IndexingReq[] buildIndexingReqs();
}
