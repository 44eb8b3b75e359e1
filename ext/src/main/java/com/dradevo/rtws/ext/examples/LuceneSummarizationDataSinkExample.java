package com.dradevo.rtws.ext.examples;

import com.dradevo.rtws.ext.datasink.LuceneSummarizationDataSink;

import net.sf.json.JSONObject;

/**
 * Runs a LuceneSummarizationDataSink as the pipeline host does: the three records, summarized by
 * city, indexed into the folder given as the first argument (default "lucene-summary-index").
 */
public class LuceneSummarizationDataSinkExample {

	public static void main(String[] args) {
		LuceneSummarizationDataSink sink = new LuceneSummarizationDataSink();
		sink.setIndexPath(args.length > 0 ? args[0] : "lucene-summary-index");
		// Grouping by city yields two summaries: Springfield from two sales and Shelbyville from
		// one.
		sink.setSumKeyFields(new String[] { "city" });
		sink.initialize();
		for (String record : ExampleRecords.SALES) {
			sink.process(JSONObject.fromObject(record));
		}
		sink.flush();
		sink.dispose();
	}
}
