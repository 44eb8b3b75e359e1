package com.dradevo.rtws.ext.examples;

import com.dradevo.rtws.ext.datasink.LuceneIndexingDataSink;

import net.sf.json.JSONObject;

/**
 * Runs a LuceneIndexingDataSink as the pipeline host does: three records indexed into the folder
 * given as the first argument (default "lucene-index").
 */
public class LuceneIndexingDataSinkExample {

	public static void main(String[] args) {
		LuceneIndexingDataSink sink = new LuceneIndexingDataSink();
		sink.setIndexPath(args.length > 0 ? args[0] : "lucene-index");
		// Three records never reach the 1000-record limit, so writing them out depends on the
		// flush call below.
		sink.setMaxRecordsBetweenFlush(1000);
		sink.initialize();
		for (String record : ExampleRecords.SALES) {
			sink.process(JSONObject.fromObject(record));
		}
		sink.flush();
		sink.dispose();
	}
}
