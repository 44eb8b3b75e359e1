package com.dradevo.rtws.core.framework.parser;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * The enrichment configuration of a data model: a JSON array of enrichment definitions, each an
 * object such as <code>{"type": "fuzzy_dimension_table", "outputField": "company.dimension",
 * "properties": {...}}</code>.
 */
public class EnrichmentConfig {

	/** One enrichment definition. */
	public static class EnrichmentDef {

		private final JSONObject definition;

		public EnrichmentDef(JSONObject definition) {
			this.definition = definition;
		}

		/**
		 * @return the dot separated path the enrichment writes to, or null
		 */
		public String getOutputField() {
			return definition.optString("outputField", null);
		}
	}

	private final EnrichmentDef[] enrichmentDefs;

	public EnrichmentConfig(String json) {
		JSONArray definitions = JSONArray.fromObject(json);
		enrichmentDefs = new EnrichmentDef[definitions.size()];
		for (int i = 0; i < enrichmentDefs.length; i++) {
			// Throws when an element is not an object, so one bad entry fails the whole
			// configuration.
			enrichmentDefs[i] = new EnrichmentDef(definitions.getJSONObject(i));
		}
	}

	public EnrichmentDef[] getEnrichmentDefs() {
		// The internal array itself, so a caller's change to it is seen by every later caller.
		return enrichmentDefs;
	}
}
