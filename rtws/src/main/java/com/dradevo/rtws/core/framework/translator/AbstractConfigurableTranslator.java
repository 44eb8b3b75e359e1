package com.dradevo.rtws.core.framework.translator;

import java.util.Iterator;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Translates a flat record into a JSON record following a translation configuration: a JSON object
 * that maps each output field path, with dots between nested names (e.g. "customer.name"), to the
 * key of the input field that fills it. Subclasses supply the record's access label and any custom
 * field values.
 */
public abstract class AbstractConfigurableTranslator {

	/** The output field that holds the record's access label. */
	public static final String ACCESS_LABEL_FIELD = "accessLabel";

	/**
	 * Starts empty, so translate() before setConfiguration() yields at most the access label.
	 */
	private JSONObject configuration = new JSONObject();

	/**
	 * Sets the translation configuration from its JSON text.
	 */
	public void setConfiguration(String configurationJson) {
		this.configuration = JSONObject.fromObject(configurationJson);
	}

	/**
	 * Builds the JSON record. A field's value is the custom value when there is one, else the
	 * input field's value; a field with neither is left out, as is a null access label.
	 */
	public JSONObject translate(Map<String, String> recordMap) {
		JSONObject record = new JSONObject();
		String accessLabel = getAccessLabel(recordMap);
		if (accessLabel != null) {
			// Written first, so a configured path named accessLabel overwrites it.
			record.put(ACCESS_LABEL_FIELD, accessLabel);
		}
		Iterator<?> paths = configuration.keys();
		while (paths.hasNext()) {
			String outputFieldPath = (String) paths.next();
			String outputFieldKey = configuration.getString(outputFieldPath);
			// The custom value is asked for on every path, so a subclass can replace mapped fields
			// as well as add new ones.
			String value = customFieldTranslator(outputFieldPath, outputFieldKey, recordMap);
			if (value == null) {
				value = recordMap.get(outputFieldKey);
			}
			if (value != null) {
				// For example "customer.name" gives parent "customer" and leaf "name".
				String[] names = outputFieldPath.split("\\.");
				JSONObject parent = record;
				for (int i = 0; i < names.length - 1; i++) {
					if (!parent.has(names[i])) {
						parent.put(names[i], new JSONObject());
					}
					// Throws when an earlier path set this name to a string, for example "a"
					// before "a.b".
					parent = parent.getJSONObject(names[i]);
				}
				// put replaces, so of two paths naming the same leaf the later one wins.
				parent.put(names[names.length - 1], value);
			}
		}
		return record;
	}

	/**
	 * The record's access label, or null for none.
	 */
	public abstract String getAccessLabel(Map<String, String> recordMap);

	/**
	 * The value of the output field at outputFieldPath, whose configured input field key is
	 * outputFieldKey, or null to take the input field's value.
	 */
	public abstract String customFieldTranslator(String outputFieldPath, String outputFieldKey,
			Map<String, String> recordMap);
}
