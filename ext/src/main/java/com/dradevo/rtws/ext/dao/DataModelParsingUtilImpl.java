package com.dradevo.rtws.ext.dao;

import com.dradevo.rtws.commons.util.DataModelBasedNames;
import com.dradevo.rtws.commons.util.repository.DataModelZipFile;
import com.dradevo.rtws.core.framework.parser.CanonicalFormat;
import com.dradevo.rtws.core.framework.parser.EnrichmentConfig;
import com.dradevo.rtws.core.util.DataModelRepositoryRetrieve;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A helper utility that will load data parsing schema and retrieve the data-parsing
 * information given a JSON record.
 * @see DataModelParsingUtil
 * <p>The parsing utility keeps a per-instance cache of the loaded parsing components,
 * keyed by full data model name. Once a model is cached it is not reloaded.
 * 
 */
public class DataModelParsingUtilImpl implements DataModelParsingUtil  {
  private Logger logger = LoggerFactory.getLogger(this.getClass());
  /**
   * Per-instance caches keyed by full model name; HashMap with no locking, so one instance is not
   * meant for concurrent callers.
   */
  private HashMap<String, CanonicalFormat> canonicalFormats = new HashMap<String, CanonicalFormat>();
  private HashMap<String, EnrichmentConfig> enrichConfigs = new HashMap<String, EnrichmentConfig>();
  
  /**
   * Retrieve the data model for a given input JSON record.
   */
  @Override
  public CanonicalFormat retrieveDataModel(JSONObject record) {
    // The model name comes from the record itself, so records of different models share this
    // instance but get their own cache entries.
    DataModelBasedNames modelNames = CanonicalFormat.getModel(record);
    CanonicalFormat model = this.canonicalFormats.get(modelNames.getFullModelName());
    if (model == null) {
      // A load failure leaves the cache empty, so the next record of the same model triggers
      // another load attempt.
      this.populateCache(modelNames.getFullModelName(), modelNames.getFullModeZipFilename());
      // Falls back to an empty canonical format rather than null when loading failed; the fallback
      // is not cached.
      model = (this.canonicalFormats.containsKey(modelNames.getFullModelName())) ? 
          this.canonicalFormats.get(modelNames.getFullModelName()) : new CanonicalFormat("{ }");
    }
    return model;
  }
  
  /**
   * Retrieve the data model enrichment configuration for a given JSON input. 
   */
  @Override
  public EnrichmentConfig retrieveEnrichmentConfig(JSONObject record) {
    DataModelBasedNames modelNames = CanonicalFormat.getModel(record);
    EnrichmentConfig config = this.enrichConfigs.get(modelNames.getFullModelName());
    if (config == null) {
      // Loading fills both caches at once, so a prior retrieveDataModel call usually makes this
      // branch unnecessary.
      this.populateCache(modelNames.getFullModelName(), modelNames.getFullModeZipFilename());
      // Falls back to an empty enrichment list, uncached, when the model could not be loaded.
      config = (this.enrichConfigs.containsKey(modelNames.getFullModelName())) ? 
          this.enrichConfigs.get(modelNames.getFullModelName()) : new EnrichmentConfig("[ ]");
    }
    return config;
  }
  
  /**
   * Loads the model zip once and fills whichever of the two caches is still missing the model;
   * entries already present are kept.
   */
  private void populateCache(String fullModelName, String filename) {
    DataModelZipFile zipFile = null;
    // Load the model from repository
    try {
      zipFile = this.loadDataModel(filename);
    } catch (IOException ioe) {
      logger.error(ioe.getMessage(), ioe);
      // On load failure neither cache is touched and the callers supply their empty fallbacks.
      return;
    }
    
    // Populate the canonical format
    CanonicalFormat model = this.canonicalFormats.get(fullModelName);
    if (model == null) {
      try {
        model = new CanonicalFormat(zipFile.getCanonicalModel());
        this.canonicalFormats.put(fullModelName, model);
      } catch (IOException ioe) {
        // A failed canonical format still lets the enrichment config below be built from the same
        // zip.
        logger.error("Build canonical format failed.", ioe);
      }
    }
    
    // Populate the enrichment configuration
    EnrichmentConfig config = this.enrichConfigs.get(fullModelName);
    if (config == null) {
      try {
        config = new EnrichmentConfig(zipFile.getEnrichmentConfig());
        this.enrichConfigs.put(fullModelName, config);
      } catch (IOException ioe) {
        logger.error("Build enriched config failed.", ioe);
      }
    }
  }
  
  private DataModelZipFile loadDataModel(String filename) throws IOException {
    DataModelZipFile zipFile = null;
    try {
      // With RTWS_TEST_MODE true the filename is ignored and a fixed local zip is read instead of
      // the repository.
      if (!Boolean.valueOf(System.getProperty("RTWS_TEST_MODE", "false"))) {
        zipFile = DataModelRepositoryRetrieve.getDataModelFromRepository(filename);
      } else {
        zipFile = new DataModelZipFile(new FileInputStream(new File("/tmp/sales_v4.0.zip")));
      }
    } catch (IOException ioe) {
      this.logger.error(String.format("Load data model [%s] from repository failed.", filename), ioe);
      // Rethrown after logging so populateCache can skip filling the caches.
      throw ioe;
    }
    return zipFile;
  }
}
