package com.dradevo.rtws.ext.dao;

import com.dradevo.rtws.core.framework.parser.CanonicalFormat;
import com.dradevo.rtws.core.framework.parser.EnrichmentConfig;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Complex table schema derived from the canonical data model, read through a SerDe that maps
 * nested JSON: the standardHeader is a map&lt;string,string&gt;, each nested object a
 * struct&lt;&gt; of its fields, and primitive fields are typed from the model. In this mode
 * JsonHiveDao writes each array and each enrichment output field as its JSON text, so those
 * columns are strings. Reserved words are quoted.
 */
public class ComplexCanonicalTranslator implements HiveCanonicalToSchemaTranslator {

	/**
	 * Only when complex schemas are switched on (system property RTWS_ENABLE_COMPLEX_HIVE_SCHEMAS,
	 * as JsonHiveDao reads it) and the model has fields.
	 */
	@Override
	public boolean canHandle(CanonicalFormat model) {
		// Boolean.getBoolean is true only for a system property equal to "true", ignoring case.
		return Boolean.getBoolean("RTWS_ENABLE_COMPLEX_HIVE_SCHEMAS") && !model.getFields().isEmpty();
	}

	@Override
	public HiveTableSchema translate(CanonicalFormat model, String tableName, String hdfsLocation) {
		return translate(model, null, tableName, null, null, hdfsLocation);
	}

	@Override
	public HiveTableSchema translate(CanonicalFormat model, EnrichmentConfig config, String tableName, String serde, String serdeProperties,
			String hdfsLocation) {
		// Field tree: a nested map is an object, a String the Hive type of a leaf.
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		for (String jsonPath : model.getFields()) {
			// Trimmed because determineType returns the type with a leading space.
			addField(fields, jsonPath, CanonicalTypeMapperUtil.determineType(model.getDataType(jsonPath)).trim());
		}
		if (config != null && config.getEnrichmentDefs() != null) {
			for (EnrichmentConfig.EnrichmentDef def : config.getEnrichmentDefs()) {
				if (def.getOutputField() != null) {
					// Added after the model fields, so an output field with the same path turns
					// that column into a string.
					addField(fields, def.getOutputField(), "string");
				}
			}
		}
		// Removed after all adds, so header fields from either source give way to the fixed
		// standardheader map column.
		fields.remove("standardHeader");

		// For example, " sales " becomes "sales_complex".
		String useTableName = tableName.trim() + "_complex";
		StringBuilder def = new StringBuilder("CREATE EXTERNAL TABLE IF NOT EXISTS ").append(useTableName);
		def.append(" (standardheader map<string,string>");
		for (Map.Entry<String, Object> field : fields.entrySet()) {
			def.append(", ").append(columnName(field.getKey())).append(' ').append(hiveType(field.getValue()));
		}
		def.append(")");
		// Both are needed; otherwise Hive's default row format applies. The properties are
		// appended exactly as given.
		if (serde != null && serdeProperties != null) {
			def.append(" ROW FORMAT SERDE '").append(serde).append("' WITH SERDEPROPERTIES ").append(serdeProperties);
		}
		// For example, location /data and table sales give LOCATION '/data/sales_complex'.
		def.append(" LOCATION '").append(hdfsLocation).append("/").append(useTableName).append("'");

		HiveTableSchema schema = new HiveTableSchema();
		schema.setTableDefinition(def.toString());
		schema.setTableName(useTableName);
		return schema;
	}

	/**
	 * Puts the leaf of a dotted path into the tree; an array segment ends the path as a string.
	 */
	@SuppressWarnings("unchecked")
	private void addField(Map<String, Object> fields, String jsonPath, String type) {
		String[] segments = jsonPath.split("\\.");
		Map<String, Object> node = fields;
		for (int i = 0; i < segments.length; i++) {
			// Strips array indexes, so "items[0]" and "items[*]" both become "items".
			String name = segments[i].replaceAll("\\[[0-9*]*\\]", "");
			// For example, "order.items[*].sku" gives order: {items: string}, and sku is dropped.
			if (i == segments.length - 1 || !name.equals(segments[i])) {
				node.put(name, name.equals(segments[i]) ? type : "string");
				return;
			}
			// A leaf already stored under this name is replaced by a struct when a deeper path
			// arrives.
			if (!(node.get(name) instanceof Map)) {
				node.put(name, new LinkedHashMap<String, Object>());
			}
			node = (Map<String, Object>) node.get(name);
		}
	}

	@SuppressWarnings("unchecked")
	private String hiveType(Object node) {
		if (!(node instanceof Map)) {
			return (String) node;
		}
		StringBuilder type = new StringBuilder("struct<");
		for (Iterator<Map.Entry<String, Object>> iterator = ((Map<String, Object>) node).entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<String, Object> field = iterator.next();
			type.append(columnName(field.getKey())).append(':').append(hiveType(field.getValue()));
			// Commas go between fields and the closing bracket after the last. For example, {city:
			// string} gives struct<city:string>.
			type.append(iterator.hasNext() ? "," : ">");
		}
		return type.toString();
	}

	private String columnName(String name) {
		// The lookup uses the lowercase name, but the name is quoted in its original case.
		return HiveReservedWords.isReserved(name.toLowerCase()) ? "`" + name + "`" : name;
	}
}
