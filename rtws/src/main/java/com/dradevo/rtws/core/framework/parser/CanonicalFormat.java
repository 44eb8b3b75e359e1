package com.dradevo.rtws.core.framework.parser;

import com.dradevo.rtws.commons.util.DataModelBasedNames;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

/**
 * The canonical data model: a JSON object whose keys are field paths (dot separated, with "[*]"
 * or "[n]" for array elements) and whose values give the field's type and, where the type needs
 * one, its parameter string, for example
 * <code>{"sale.date": {"type": "datestring", "parameters": "yyyy-MM-dd"}}</code>.
 */
public class CanonicalFormat {

	/** Field types of the canonical model. */
	public enum DataTypes {
		string, integer, number, bool, datestring
	}

	/** Header fields of a record that name its data model. */
	public static final String MODEL_NAME_FIELD = "dataModel";
	public static final String MODEL_VERSION_FIELD = "dataModelVersion";

	/**
	 * LinkedHashMap keeps the order in which the keys were read, which getFields() reports as
	 * model order.
	 */
	private final Map<String, DataTypes> types = new LinkedHashMap<String, DataTypes>();
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	public CanonicalFormat(String json) {
		JSONObject model = JSONObject.fromObject(json);
		for (Object key : model.keySet()) {
			String field = (String) key;
			// Throws when a field's definition is not a JSON object.
			JSONObject definition = model.getJSONObject(field);
			// valueOf throws IllegalArgumentException for a name outside DataTypes; case must
			// match, so "bool" works but "boolean" does not.
			types.put(field, DataTypes.valueOf(definition.getString("type")));
			// Fields with no parameters are stored as null, so getParameterString returns null for
			// them and for unknown paths alike.
			parameters.put(field, definition.optString("parameters", null));
		}
	}

	/**
	 * The names of a record's data model, from its standardHeader.
	 */
	public static DataModelBasedNames getModel(JSONObject record) {
		JSONObject header = record.getJSONObject("standardHeader");
		// A missing name or version field does not throw; a missing standardHeader does.
		return new DataModelBasedNames(header.optString(MODEL_NAME_FIELD), header.optString(MODEL_VERSION_FIELD));
	}

	/**
	 * @return the field paths in model order
	 */
	public Set<String> getFields() {
		// The live key set of the map, so removing from it drops the field's type.
		return types.keySet();
	}

	public DataTypes getDataType(String fieldPath) {
		return types.get(fieldPath);
	}

	/**
	 * @return the field's parameter string (the SimpleDateFormat pattern of a datestring), or null
	 */
	public String getParameterString(String fieldPath) {
		return parameters.get(fieldPath);
	}
}
