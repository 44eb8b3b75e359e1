/*
 * Turns a canonical data model into a HiveTableSchema; canHandle lets a caller test a translator
 * before the fuller translate that takes enrichment, serde and location.
 */
package com.dradevo.rtws.ext.dao;

import com.dradevo.rtws.core.framework.parser.CanonicalFormat;
import com.dradevo.rtws.core.framework.parser.EnrichmentConfig;

public interface HiveCanonicalToSchemaTranslator {
  public boolean canHandle(CanonicalFormat model);
  public HiveTableSchema translate(CanonicalFormat model, String tableName, String hdfsLocation);
  public HiveTableSchema translate(CanonicalFormat model, EnrichmentConfig config, String tableName, String serde, String serdeProperties, String hdfsLocation);
}
