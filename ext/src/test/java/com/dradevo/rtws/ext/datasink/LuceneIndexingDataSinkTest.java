/*
 * Indexes sales records into temporary folders with LuceneIndexingDataSink and queries each index
 * directly. The tests cover which of the content field, the typed per-field entries and the
 * standardHeader fields each index control makes searchable; when string fields are split into
 * words or kept whole; numbers and model dates stored as long values under suffixed names; the
 * record, byte and time flush triggers; and LuceneSummarizationDataSink collapsing records with
 * equal key fields into one document holding the summary JSON. The sales model zip is written once
 * so the date format of items[*].sold is known.
 */
package com.dradevo.rtws.ext.datasink;

import static com.dradevo.rtws.ext.dao.DataModelParsingUtilImplTest.record;
import static org.junit.Assert.assertEquals;

import com.dradevo.rtws.ext.dao.DataModelParsingUtilImplTest;

import java.io.File;
import java.text.SimpleDateFormat;

import net.sf.json.JSONObject;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.FSDirectory;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LuceneIndexingDataSinkTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The strings cover the analysis rules: note has six words, code five one-letter words, motto
	 * six words but is listed as never analyzed, and city is one word but always analyzed.
	 */
	private static final JSONObject SALE = record("sales", "r1", "amount: 5, city: 'Springfield', items: [{sold: '2024-03-01'}],"
			+ " note: 'the quick brown fox jumps high', code: 'a b c d e', motto: 'one two three four five six'");

	@BeforeClass
	public static void model() throws Exception {
		DataModelParsingUtilImplTest.writeSalesModel();
	}

	/**
	 * city is always analyzed and motto never, whatever their word counts; initialize comes last,
	 * after every setting.
	 */
	private LuceneIndexingDataSink sink(File dir, String control) {
		LuceneIndexingDataSink sink = new LuceneIndexingDataSink();
		sink.setIndexPath(dir.getPath());
		sink.setIndexControl(control);
		sink.setAlwaysAnalyze(new String[] { "city" });
		sink.setDoNotAnalyze(new String[] { "motto" });
		sink.initialize();
		return sink;
	}

	/**
	 * A fresh reader per call sees only what has been committed so far, which is how the flush
	 * test tells buffered records from written ones.
	 */
	static int hits(File dir, Query query) throws Exception {
		IndexSearcher searcher = new IndexSearcher(IndexReader.open(FSDirectory.open(dir)));
		try {
			return searcher.search(query, 10).totalHits;
		} finally {
			searcher.close();
		}
	}

	private static Query term(String field, String text) {
		return new TermQuery(new Term(field, text));
	}

	@Test
	public void indexControlDecidesWhatIsSearchable() throws Exception {
		String[] controls = { "ContentAndFields", "ContentOnly", "FieldsOnly" };
		// Rows follow controls; columns are hits in content, in the numeric amount_l field and in
		// standardHeader.uuid. ContentOnly drops the typed fields, FieldsOnly drops content, and
		// the header uuid is searchable under all three.
		int[][] expected = { { 1, 1, 1 }, { 1, 0, 1 }, { 0, 1, 1 } };
		for (int i = 0; i < controls.length; i++) {
			File dir = tmp.newFolder(controls[i]);
			LuceneIndexingDataSink sink = sink(dir, controls[i]);
			sink.process(SALE);
			sink.flush();
			assertEquals(controls[i], expected[i][0], hits(dir, term("content", "springfield")));
			// An integer amount is indexed as a long under its name plus "_l" and found by the
			// exact range 5 to 5.
			assertEquals(controls[i], expected[i][1], hits(dir, NumericRangeQuery.newLongRange("amount_l", 5L, 5L, true, true)));
			assertEquals(controls[i], expected[i][2], hits(dir, term("standardHeader.uuid", "r1")));
		}
	}

	@Test
	public void stringsAreAnalyzedByWordCountOrOverrideAndModelDatesAreNumeric() throws Exception {
		File dir = tmp.newFolder();
		LuceneIndexingDataSink sink = sink(dir, "ContentAndFields");
		sink.process(SALE);
		sink.flush();
		// note, six words, is split into lowercase terms, so the single word "quick" matches.
		assertEquals(1, hits(dir, term("note_s", "quick")));
		// code, five words, is kept as one untokenized term, so only the whole string matches.
		assertEquals(1, hits(dir, term("code_s", "a b c d e")));
		// city is in alwaysAnalyze, so its one word is lowercased as an analyzed term.
		assertEquals(1, hits(dir, term("city_s", "springfield")));
		// motto is in doNotAnalyze, so it stays one term despite its six words.
		assertEquals(1, hits(dir, term("motto_s", "one two three four five six")));
		// The model declares items[*].sold as yyyy-MM-dd, so the value is stored as epoch millis
		// in items.sold_dt; parsing with the same pattern in the default time zone gives the
		// expected number.
		long sold = new SimpleDateFormat("yyyy-MM-dd").parse("2024-03-01").getTime();
		assertEquals(1, hits(dir, NumericRangeQuery.newLongRange("items.sold_dt", sold, sold, true, true)));
	}

	@Test
	public void recordsBytesAndTimeTriggerFlushUnlessOff() throws Exception {
		File dir = tmp.newFolder();
		LuceneIndexingDataSink sink = sink(dir, "ContentAndFields");
		// With a limit of 2 the first record stays buffered and the second commits both.
		sink.setMaxRecordsBetweenFlush(2);
		sink.process(SALE);
		assertEquals(0, hits(dir, new MatchAllDocsQuery()));
		sink.process(SALE);
		assertEquals(2, hits(dir, new MatchAllDocsQuery()));
		// -1 turns the record trigger off; a 1-byte limit then flushes on the very next record,
		// giving 3.
		sink.setMaxRecordsBetweenFlush(-1);
		sink.setMaxBytesBetweenFlush(1);
		sink.process(SALE);
		assertEquals(3, hits(dir, new MatchAllDocsQuery()));
		sink.setMaxBytesBetweenFlush(-1);
		// A time limit of 0 flushes on the next record (4); with all three triggers at -1 the
		// fifth record stays buffered and the count remains 4.
		sink.setMaxTimeBetweenFlush(0);
		sink.process(SALE);
		assertEquals(4, hits(dir, new MatchAllDocsQuery()));
		sink.setMaxTimeBetweenFlush(-1);
		sink.process(SALE);
		assertEquals(4, hits(dir, new MatchAllDocsQuery()));
	}

	@Test
	public void summarizesRecordsWithIdenticalKeys() throws Exception {
		File dir = tmp.newFolder();
		LuceneSummarizationDataSink sink = new LuceneSummarizationDataSink();
		sink.setIndexPath(dir.getPath());
		sink.setSumKeyFields(new String[] { "city" });
		sink.initialize();
		// Truncated to whole seconds because started is written with second precision (yyyy-MM-dd
		// HH:mm:ss z), so the range has to begin at or before it.
		long start = System.currentTimeMillis() / 1000 * 1000;
		sink.process(record("sales", "a1", "city: 'Springfield'"));
		sink.process(record("sales", "a2", "city: 'Shelbyville'"));
		sink.process(record("sales", "a3", "city: 'Springfield'"));
		sink.flush();
		long end = System.currentTimeMillis();

		IndexSearcher searcher = new IndexSearcher(IndexReader.open(FSDirectory.open(dir)));
		// Without alwaysAnalyze the one-word city is kept whole with its case, so the exact
		// capitalized term matches the single summary document.
		TopDocs found = searcher.search(term("city_s", "Springfield"), 10);
		assertEquals(1, found.totalHits);
		// rtws_json stores the summary record as JSON text; its summary.count is 2 for the two
		// records sharing that city.
		JSONObject summary = JSONObject.fromObject(searcher.doc(found.scoreDocs[0].doc).get("rtws_json")).getJSONObject("summary");
		assertEquals(2, summary.getInt("count"));
		long started = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z").parse(summary.getString("started")).getTime();
		// started is also indexed as a long date under summary.started_dt, and both summary
		// documents fall between start and end.
		assertEquals(2, searcher.search(NumericRangeQuery.newLongRange("summary.started_dt", start, end, true, true), 10).totalHits);
		assertEquals(true, started >= start && started <= end);
		searcher.close();
	}
}
