package com.dradevo.rtws.core.framework.processor;

import net.sf.json.JSONObject;

/**
 * One configured enrichment: its properties by name, as named by the processor's
 * EnrichmentProperty annotations.
 */
public class EnrichmentAction {

	private final JSONObject properties;

	public EnrichmentAction(JSONObject properties) {
		this.properties = properties;
	}

	/**
	 * @return the property as a string, or null when it is not set
	 */
	public String getStringProperty(String name) {
		return properties.optString(name, null);
	}

	/**
	 * @throws net.sf.json.JSONException
	 *             when the property is not set or not a number
	 */
	public double getDoubleProperty(String name) {
		// Also converts a numeric string, for example "2.5" gives 2.5.
		return properties.getDouble(name);
	}

	/**
	 * @throws net.sf.json.JSONException
	 *             when the property is not set or not a boolean
	 */
	public boolean getBooleanProperty(String name) {
		// Also accepts the strings "true" and "false", ignoring case.
		return properties.getBoolean(name);
	}
}
