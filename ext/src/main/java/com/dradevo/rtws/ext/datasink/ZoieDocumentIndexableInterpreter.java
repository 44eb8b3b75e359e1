package com.dradevo.rtws.ext.datasink;

import org.apache.lucene.document.Document;

import proj.zoie.api.indexing.ZoieIndexable;
import proj.zoie.api.indexing.ZoieIndexableInterpreter;

/**
 * Hands each Lucene document of a data event to the index as it is.
 */
public class ZoieDocumentIndexableInterpreter implements ZoieIndexableInterpreter<Document> {

	@Override
	public ZoieIndexable convertAndInterpret(final Document src) {
		// Each source document becomes exactly one indexing request, and the document object is
		// passed on unchanged.
		return new ZoieIndexable() {
			@Override
			public IndexingReq[] buildIndexingReqs() {
				return new IndexingReq[] { new IndexingReq(src) };
			}
		};
	}
}
