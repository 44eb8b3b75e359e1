/*
 * Indexes summary records by wrapping a LuceneIndexingDataSink: the constructor hands a new
 * indexing sink to the summarizing superclass and keeps a reference to it. Every indexing setting
 * read or written here is passed through to that base sink, so the values live there and not on
 * this object. Initialization registers the summary start-time field as an auxiliary date field
 * before the superclass initialization runs.
 */
package com.dradevo.rtws.ext.datasink;

import com.dradevo.rtws.commons.exception.InitializationException;
import com.dradevo.rtws.core.framework.Description;
import com.dradevo.rtws.core.framework.SystemConfigured;
import com.dradevo.rtws.core.framework.UserConfigured;

import org.apache.commons.lang.StringUtils;

/**
 * A summarization data sink that wraps around a LuceneIndexingDataSink to index
 * summary records.
 */
@Description("This data sink summarizes records with identical keys and indexes them for near real-time searching.")
public class LuceneSummarizationDataSink extends SummarizationDataSink<LuceneIndexingDataSink> {

	/**
	 * The same instance that the superclass wraps; every indexing setter and getter below
	 * delegates to it.
	 */
	private final LuceneIndexingDataSink baseDataSink;

	/**
	 * The base sink is created here and owned by this wrapper; the assert is checked only when
	 * assertions are enabled.
	 */
	public LuceneSummarizationDataSink() {
		super(new LuceneIndexingDataSink());
		this.baseDataSink = super.getBaseDataSink();
		assert (baseDataSink != null);
	}

	@Override
	@SystemConfigured("Lucene Summarization")
	public void setName(String name) {
		super.setName(name);
	}

	@Override
	@SystemConfigured("lucene-sum")
	public void setShortname(String shortname) {
		super.setShortname(shortname);
	}

	@UserConfigured(value = "10000", description = "The number of fields to store in memory prior to flushing to the indexer.", flexValidator = "NumberValidator minValue=1024 maxValue=10000")
	public void setZoieBatchSize(int zoieBatchSize) {
		baseDataSink.setZoieBatchSize(zoieBatchSize);
	}

	public int getZoieBatchSize() {
		return baseDataSink.getZoieBatchSize();
	}

	@UserConfigured(value = "60000", description = "How long to wait before flushing in memory indexes.", flexValidator = "NumberValidator minValue=1024 maxValue=90000")
	public void setZoieBatchDelay(int zoieBatchDelay) {
		baseDataSink.setZoieBatchDelay(zoieBatchDelay);
	}

	public int getZoieBatchDelay() {
		return baseDataSink.getZoieBatchDelay();
	}

	@SystemConfigured("@lucene.path.index@")	
	public void setIndexPath(String indexPath) {
		baseDataSink.setIndexPath(indexPath);

	}

	public String getIndexPath() {
		return baseDataSink.getIndexPath();
	}

	@UserConfigured(value = "", description = "Fields that should always be analyzed/tokenized.") 
	public void setAlwaysAnalyze(String[] alwaysAnalyze) {
		baseDataSink.setAlwaysAnalyze(alwaysAnalyze);
	}

	public String[] getAlwaysAnalyze() {
		return baseDataSink.getAlwaysAnalyze();
	}

	@UserConfigured(value = "", description = "Fields that should never be analyzed/tokenized.")
	public void setDoNotAnalyze(String[] doNotAnalyze) {
		baseDataSink.setDoNotAnalyze(doNotAnalyze);
	}

	public String[] getDoNotAnalyze() {
		return baseDataSink.getDoNotAnalyze();
	}
	
	/**
	 * An unknown specifier makes the base sink log an error and fall back to ContentAndFields.
	 */
	@UserConfigured(value = "ContentAndFields", description = "Controls how the data is indexed, choices are: ContentAndFields (default), ContentOnly, FieldsOnly.", flexValidator = "RegExpValidator expression=^(ContentAndFields|ContentOnly|FieldsOnly)$")
	public void setIndexControl(String specifier) {
		baseDataSink.setIndexControl(specifier);
	}

	public String getIndexControl() {
		return baseDataSink.getIndexControl();
	}
	
	/**
	 * False leaves the UUID stored but not indexed.
	 */
	@UserConfigured(value = "true", flexValidator = "RegExpValidator expression=true|false", description = "If true the UUID field of the record is indexed and stored, otherwise it is only stored.")
	public void setIndexUuid(Boolean doIndexing) {
		baseDataSink.setIndexUuid(doIndexing);
	}

	public Boolean getIndexUuid() {
		return baseDataSink.getIndexUuid();
	}

	@Override
	public void initialize() throws InitializationException {
		// formatted start timestamp field path and the default time format.
		// These are for the auxiliary parsing of the standard summary section 
		// date field.
		String summarySectionPath = super.getSumSummarySectionPath();
		// Blank or null values fall back to a section named "summary".
		if (StringUtils.isBlank(summarySectionPath)) {
			summarySectionPath = "summary";
		}

		String startTimeFormat = super.getSumStartTimeFormat();
		if (StringUtils.isBlank(startTimeFormat)) {
			startTimeFormat = "yyyy-MM-dd HH:mm:ss z";
		}

		// With both defaults the field "summary.started" is parsed with "yyyy-MM-dd HH:mm:ss z"
		// and indexed as the numeric field "summary.started_dt" in epoch milliseconds, or 0 with a
		// logged error if parsing fails. The base sink reads these fields only when a record's
		// model is first loaded and cached, so they must be set before records arrive.
		baseDataSink.setAuxDateFileds(startTimeFormat, summarySectionPath + "."
				+ "started");

		super.initialize();

	}

}
