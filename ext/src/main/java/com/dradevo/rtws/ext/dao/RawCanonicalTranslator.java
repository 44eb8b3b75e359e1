/*
 * Maps any canonical model to a Hive external table with one string column named json, so each
 * record is stored whole. The table and its directory both take the given name plus "_raw": for
 * tableName " logs " and hdfsLocation "/data" the statement is "CREATE EXTERNAL TABLE IF NOT
 * EXISTS logs_raw (json string) LOCATION '/data/logs_raw'".
 */
package com.dradevo.rtws.ext.dao;

import com.dradevo.rtws.core.framework.parser.CanonicalFormat;
import com.dradevo.rtws.core.framework.parser.EnrichmentConfig;

public class RawCanonicalTranslator implements HiveCanonicalToSchemaTranslator {

	@Override
	public boolean canHandle(CanonicalFormat model) {
		return true;
	}

	@Override
	public HiveTableSchema translate(CanonicalFormat model, String tableName,String hdfsLocation) {
		StringBuilder def = new StringBuilder();
		HiveTableSchema schema = new HiveTableSchema();  
		def.append("CREATE EXTERNAL TABLE IF NOT EXISTS ");
		def.append(new StringBuilder(tableName.trim()).append("_raw ").toString());
		def.append("(json string) ");
		def.append("LOCATION '");
		def.append(hdfsLocation);
		def.append("/");
		def.append(tableName.trim()+"_raw");
		def.append("'");
		schema.setTableDefinition(def.toString());
		// Convention by design
		schema.setTableName(tableName.trim()+"_raw");
		return schema;
	}

	@Override
	public HiveTableSchema translate(CanonicalFormat model,EnrichmentConfig config, String tableName, String serde,String serdeProperties,
			String hdfsLocation) {
		return translate(model,tableName,hdfsLocation);
	}

}
