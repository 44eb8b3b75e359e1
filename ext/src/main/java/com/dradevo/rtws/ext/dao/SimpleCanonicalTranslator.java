/*
 * Builds a Hive CREATE EXTERNAL TABLE statement from a canonical model's fields, naming both the
 * table and its directory tableName plus "_simple". A standardheader map column comes first, then
 * one column per field, then a trailing misc string column. Top-level fields keep their name and
 * the type given by CanonicalTypeMapperUtil. Wildcard paths are flattened with the mapped type,
 * and other nested paths become underscore-joined string columns. A ROW FORMAT SERDE clause is
 * added only when both serde and serde properties are given.
 */
package com.dradevo.rtws.ext.dao;

import com.dradevo.rtws.core.framework.parser.CanonicalFormat;
import com.dradevo.rtws.core.framework.parser.EnrichmentConfig;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simplistic mapping of Canonical Form to a Hive definition
 *
 */
public class SimpleCanonicalTranslator implements HiveCanonicalToSchemaTranslator {
	

	private Logger logger = LoggerFactory.getLogger(getClass());
	
	@Override
	public boolean canHandle(CanonicalFormat model) {
		// This is a basic handler
		return true;
	}

	@Override
	public HiveTableSchema translate(CanonicalFormat model, String tableName, String hdfsLocation) {
		// Passes null serde arguments, so no SERDE clause is written.
		return translate(model,null,tableName,null,null,hdfsLocation);
	}

	@Override
	public HiveTableSchema translate(CanonicalFormat model,EnrichmentConfig config, String tableName, String serde,String serdeProperties,
			String hdfsLocation) {
		StringBuilder def = new StringBuilder();

		HiveTableSchema schema = new HiveTableSchema();
		
		// The goal is to be simple without complicating this
		String useTableName = new StringBuilder(tableName).append("_simple").toString();
		// The table name is trimmed only where it is written into the statement; the name stored
		// in the schema keeps any surrounding spaces.
		List<String> columns = new ArrayList<String>(128);
		// Bootstrap the header members
		columns.add("standardheader map<string,string>");
		
		// Columns follow the order returned by model.getFields().
		for(String jsonPath : model.getFields()) {
			CanonicalFormat.DataTypes type = model.getDataType(jsonPath);
			if(logger.isDebugEnabled()) {
				logger.debug("field: '{}' type: '{}'",jsonPath,type);
			}
			// A top-level field name becomes the column name unchanged.
			if(!jsonPath.contains(".")) {
				columns.add(new StringBuilder(jsonPath).append(CanonicalTypeMapperUtil.determineType(type)).toString());
			} else if(jsonPath.contains("*")) {
				String[] paths = jsonPath.split("\\.");
				for (String s : paths) {
					logger.info(new StringBuilder("s:").append(s).toString());
				}
				// Wildcards, brackets and dots are removed or replaced: "items[*].price" becomes
				// "items_price" with the mapped type.
				columns.add(new StringBuilder(jsonPath.replaceAll("\\*","").replaceAll("\\.", "_").replaceAll("\\[","").replaceAll("\\]","")).append(CanonicalTypeMapperUtil.determineType(type)).toString());
			} else {
				logger.warn(new StringBuilder("Treating as an string:").append(jsonPath.replaceAll("\\.", "_")).toString());
				// "geo.city" becomes the column "geo_city string" whatever its canonical type.
				columns.add(new StringBuilder(jsonPath.replaceAll("\\.", "_")).append(" string").toString());
			}
			
		}
		
		def.append("CREATE EXTERNAL TABLE IF NOT EXISTS ");
		def.append(new StringBuilder(useTableName.trim()).append(" ").toString());
		
		StringBuilder columnsReformated = new StringBuilder();
		columnsReformated.append("(");
		// Each column is followed by a comma, and the misc column closes the list without one.
		for(String column : columns) {
			columnsReformated.append(new StringBuilder(column).append(",").toString());
		}
		// Trailing catch-all column
		columnsReformated.append("misc string");
		columnsReformated.append(")");
		def.append(columnsReformated.toString());
		// Both serde and serdeProperties must be non-null for the clause to be added.
		if(serde != null & serdeProperties != null) {
			def.append(new StringBuilder(" ROW FORMAT SERDE '").append(serde).append("' WITH SERDEPROPERTIES ").append(serdeProperties).toString());
		}
		// The location is hdfsLocation, a slash and the trimmed table name, e.g.
		// "/data/orders_simple".
		def.append("LOCATION '");
		def.append(hdfsLocation);
		def.append("/");
		def.append(useTableName.trim());
		def.append("' ");
		schema.setTableDefinition(def.toString());
		schema.setTableName(useTableName);
		return schema;
	}

}
