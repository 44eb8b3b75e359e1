package com.dradevo.rtws.ext.dao;

import com.dradevo.rtws.core.framework.parser.CanonicalFormat;
import com.dradevo.rtws.core.framework.parser.EnrichmentConfig;

import net.sf.json.JSONObject;

/**
 * Gives the data-parsing information of a JSON record: its data model and the model's
 * enrichment configuration.
 */
public interface DataModelParsingUtil {

	/**
	 * Both lookups take the record itself, so the model is chosen per record.
	 */
	CanonicalFormat retrieveDataModel(JSONObject record);

	EnrichmentConfig retrieveEnrichmentConfig(JSONObject record);
}
