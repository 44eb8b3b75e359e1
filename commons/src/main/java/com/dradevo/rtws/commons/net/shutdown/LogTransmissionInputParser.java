package com.dradevo.rtws.commons.net.shutdown;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Turns the "logs" of a request, <code>[{"name":"/var/log/x.log","start":0,"end":100},...]</code>,
 * into requests. A missing start is 0 and a missing end reads to the end of the file.
 */
public class LogTransmissionInputParser {

	/**
	 * @throws net.sf.json.JSONException when logs is not an array of objects
	 * @throws InvalidLogFileRequest when an entry has no name or its end lies before its start
	 */
	public List<LogTransmissionRequest> parse(Object logs) {
		List<LogTransmissionRequest> requests = new ArrayList<LogTransmissionRequest>();
		JSONArray entries = JSONArray.fromObject(logs);
		for (int i = 0; i < entries.size(); i++) {
			JSONObject entry = entries.getJSONObject(i);
			String name = entry.optString("name", null);
			int start = entry.optInt("start", 0);
			// Integer.MAX_VALUE stands for no end, so a missing end never fails the end < start
			// check.
			int end = entry.optInt("end", Integer.MAX_VALUE);
			// One bad entry rejects the whole list; none of its requests are returned.
			if (name == null || start < 0 || end < start) {
				throw new InvalidLogFileRequest("Invalid log request: " + entry);
			}
			requests.add(new LogTransmissionRequest(name, start, end));
		}
		return requests;
	}
}
