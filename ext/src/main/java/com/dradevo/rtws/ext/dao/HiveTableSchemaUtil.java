/*
 * Builds a Hive table schema for a data model, choosing one of two translators, then sets the
 * table's HDFS location under /tmp/hiveDataSink.
 */
package com.dradevo.rtws.ext.dao;

import com.dradevo.rtws.core.framework.parser.CanonicalFormat;
import com.dradevo.rtws.core.framework.parser.EnrichmentConfig;

import java.util.Properties;

public class HiveTableSchemaUtil {
  private static final String SERDE_CLASS = "com.proofpoint.hive.serde.JsonSerde";
  private static final String SERDE_PROPERTIES = "('errors.ignore' = 'true')";
  private static final String HDFS_LOCATION = "/tmp/hiveDataSink";
  
  private static Properties props;
  
  static {
    props = new Properties();
    props.setProperty("serde", SERDE_CLASS);
    props.setProperty("serdeProperties", SERDE_PROPERTIES);
  }
  
  /**
   * The location a translator sets is always replaced, using the schema's own table name: "sales"
   * gives /tmp/hiveDataSink/sales.
   */
  public static HiveTableSchema createDefinition(CanonicalFormat model, EnrichmentConfig config, String tableName) { 
    
    HiveTableSchema schema = null;
    
    // New translators each call; the complex one runs only when canHandle accepts the model, and
    // gets the enrichment config and JSON serde settings.
    HiveCanonicalToSchemaTranslator complexTranslator = new ComplexCanonicalTranslator();
    if (complexTranslator.canHandle(model)) {
      schema = complexTranslator.translate(model, config, tableName, SERDE_CLASS, SERDE_PROPERTIES, HDFS_LOCATION);
    } else {
      // Fallback for models the complex translator rejects; it receives neither config nor serde
      // settings.
      RawCanonicalTranslator rawTranslator = new RawCanonicalTranslator();
      schema = rawTranslator.translate(model, tableName, HDFS_LOCATION);
    }
    
    // HDFS location is based on table name.
    schema.setLocation(new StringBuilder(HDFS_LOCATION).append("/").append(schema.getTableName()).toString());
    return schema;
  }
}
