package com.dradevo.rtws.ext.datasink;

import com.dradevo.rtws.commons.exception.InitializationException;
import com.dradevo.rtws.core.framework.UserConfigured;
import com.dradevo.rtws.core.framework.processor.AbstractDataSink;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Summarizes records with identical keys and writes the summary records through a wrapped data
 * sink. Records whose key fields hold the same values are counted into one summary record: a copy
 * of the first such record with a summary section (at sumSummarySectionPath) holding the
 * <code>count</code> and the <code>started</code> time of the summary, formatted with
 * sumStartTimeFormat. flush() hands the summaries to the wrapped sink, flushes it and starts new
 * summaries.
 *
 * @param <T>
 *            Type of the wrapped data sink.
 */
public class SummarizationDataSink<T extends AbstractDataSink> extends AbstractDataSink {

	private final T baseDataSink;
	private String[] sumKeyFields = {};
	private String sumSummarySectionPath = "summary";
	private String sumStartTimeFormat = "yyyy-MM-dd HH:mm:ss z";
	private final Map<String, JSONObject> summaries = new LinkedHashMap<String, JSONObject>();

	protected SummarizationDataSink(T baseDataSink) {
		this.baseDataSink = baseDataSink;
	}

	public T getBaseDataSink() {
		return baseDataSink;
	}

	@UserConfigured(value = "", description = "Dot separated paths of the fields whose values together identify the records summarized into one.")
	public void setSumKeyFields(String[] sumKeyFields) {
		this.sumKeyFields = sumKeyFields;
	}

	@UserConfigured(value = "summary", description = "Dot separated path of the summary section added to each summary record.")
	public void setSumSummarySectionPath(String sumSummarySectionPath) {
		this.sumSummarySectionPath = sumSummarySectionPath;
	}

	public String getSumSummarySectionPath() {
		return sumSummarySectionPath;
	}

	@UserConfigured(value = "yyyy-MM-dd HH:mm:ss z", description = "Date format of the started time in the summary section.")
	public void setSumStartTimeFormat(String sumStartTimeFormat) {
		this.sumStartTimeFormat = sumStartTimeFormat;
	}

	public String getSumStartTimeFormat() {
		return sumStartTimeFormat;
	}

	@Override
	public void initialize() throws InitializationException {
		baseDataSink.initialize();
	}

	@Override
	protected void processInternal(JSONObject record, FlushCounter counter) {
		StringBuilder key = new StringBuilder();
		for (String field : sumKeyFields) {
			key.append(valueAt(record, field)).append('\u0000');
		}
		JSONObject summary = summaries.get(key.toString());
		boolean first = summary == null;
		if (first) {
			summary = JSONObject.fromObject(record);
			summaries.put(key.toString(), summary);
		}
		JSONObject section = summary;
		for (String name : sumSummarySectionPath.split("\\.")) {
			if (!(section.opt(name) instanceof JSONObject)) {
				section.put(name, new JSONObject());
			}
			section = section.getJSONObject(name);
		}
		if (first) {
			section.put("count", 0);
			section.put("started", new SimpleDateFormat(sumStartTimeFormat).format(new Date()));
		}
		section.put("count", section.getInt("count") + 1);
		counter.increment(1, record.toString().length());
	}

	private static Object valueAt(JSONObject record, String path) {
		Object value = record;
		for (String name : path.split("\\.")) {
			value = value instanceof JSONObject ? ((JSONObject) value).opt(name) : null;
		}
		return value;
	}

	@Override
	public void flush() {
		for (JSONObject summary : summaries.values()) {
			baseDataSink.process(summary);
		}
		summaries.clear();
		baseDataSink.flush();
	}

	@Override
	public void dispose() {
		baseDataSink.dispose();
	}
}
