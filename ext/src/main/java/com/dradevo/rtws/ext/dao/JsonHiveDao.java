/*
 * Collects JSON records per Hive table in memory and writes each table's batch to its own HDFS
 * directory on flush. configure merges supplied properties into runtimeProperties and the
 * inherited Hadoop configuration; initialize then builds the HiveServer2 JDBC URL, stores it in
 * runtimeProperties and checks that it can connect, so createTable and loadData rely on initialize
 * having run. writeRecord derives a schema from each new table name's first record, caches it, and
 * buffers records under the schema's table name. The shutdown flag ends the retry loops for table
 * creation and loading.
 */
package com.dradevo.rtws.ext.dao;

import com.dradevo.rtws.commons.exception.InitializationException;
import com.dradevo.rtws.core.framework.parser.CanonicalFormat;
import com.dradevo.rtws.core.framework.parser.EnrichmentConfig;
import com.dradevo.rtws.ext.datasink.HiveDataSinkConstants;
import com.dradevo.rtws.ext.tools.HiveUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.permission.FsPermission;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hive DAO implementation for JSON records.  Records are buffered per table, written to
 * HDFS on flush, and the Hive table is created from the record's data model the first
 * time a table name is seen.
 */
public class JsonHiveDao extends GenericJsonHdfsDao {

	/**
	 * Keyed by the Hive table name from the schema, which can differ from the name passed to
	 * writeRecord.
	 */
	private Map<String, List<JSONObject>> buffer = new HashMap<String,List<JSONObject>>(64);
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * Holds the supplied properties plus the JDBC URL added by initialize.
	 */
	private Properties runtimeProperties = new Properties();
	/**
	 * Keyed by the incoming table name; an entry is added before its table is known to exist.
	 */
	private Map<String, HiveTableSchema> tableDefinitionCache = new HashMap<String,HiveTableSchema>();
	private DataModelParsingUtilImpl util = new DataModelParsingUtilImpl();
	
	/**
	 * Pairs an HDFS file with the table it should be loaded into; the with methods set the field
	 * and return this same instance.
	 */
	public final class StoredRecordInfo {
		private Path path;
		private String tableName;
		public Path getPath() {
			return path;
		}
		public String getTableName() {
			return tableName;
		}
		public void setPath(Path path) {
			this.path = path;
		}
		public void setTableName(String tableName) {
			this.tableName = tableName;
		}
		public StoredRecordInfo withPath(Path path) {
			this.path = path;
			return this;
		}
		public StoredRecordInfo withTableName(String tableName) {
			this.tableName = tableName;
			return this;
		}
		
		
	}

		
	public void close() {
		super.close();
	}

	/**
	 * Every public field of the constants class must be a String naming a property key, since a
	 * ClassCastException from the cast is not caught.
	 */
	@SuppressWarnings("static-access")
	public void configure(Properties props) {
		runtimeProperties.putAll(props);
		final Field[] constantsFields = HiveDataSinkConstants.class.getFields();
		for (Field field : constantsFields) {
			try {
				// The fields are static constants, so the argument passed to get is ignored.
				String value = (String)field.get(field);
				if(logger.isDebugEnabled()) {
					logger.debug("field: '{}'  value: '{}'",field,value);
					logger.debug("name: '{}' value: '{}'",field.getName(), value);
				}
				if (props.get(value) != null) {
					logger.info("Using supplied property: '{}' value: '{}'", field.getName(),props.get(value));
					runtimeProperties.setProperty(value, (String)props.get(value));
				}
			} catch (IllegalArgumentException e) {
				logger.error(e.getMessage(),e);
			} catch (IllegalAccessException e) {
				logger.error(e.getMessage(), e);
			}
		}
		
		// Only keys already present in conf are overridden; supplied keys that conf lacks are not
		// added to it.
		final Iterator<Map.Entry<String, String>> iterator = conf.iterator();
		while(iterator.hasNext()) {
			final Map.Entry<String, String> entry = iterator.next();
			if(logger.isDebugEnabled()) {
				logger.debug("key: '{}' value: '{}'",entry.getKey(), entry.getValue());
			}
			// Supplied properties override the values from the configuration files at runtime
			if(props.get(entry.getKey()) != null) {
				logger.info("Overriding property: '{}'", entry.getKey());
				conf.set(entry.getKey(), (String)props.get(entry.getKey()));
			}
		}
	}

	/**
	 * Uses the JDBC URL that initialize stored; a missing driver class is logged and yields false.
	 */
	public boolean createTable(String creationDirective) {
		boolean created = false;
		try {
			created = HiveUtils.instance.createTable(creationDirective, runtimeProperties.getProperty(HiveDataSinkConstants.HIVE_JDBC_URL_PROPERTY));
		} catch (ClassNotFoundException e) {
		    logger.error(e.getMessage(), e);
		}
		return created;
	}

	/**
	 * Unlike the HBase DAO, no flush runs here, so records still buffered are not written by this
	 * method.
	 */
	public void dispose() {
		shutdown = true;
		close();
	}

	/**
	 * With the default location and table orders_simple the target is "/tmp//orders_simple/"; each
	 * table's list is replaced by an empty one after the store call.
	 */
	public void flush() {
		for(Iterator<String> iterator = buffer.keySet().iterator();iterator.hasNext();) {
			final String tableName = iterator.next();
			final List<JSONObject> records = buffer.get(tableName);
			final String location = runtimeProperties.getProperty(HiveDataSinkConstants.HDFS_PATH_TO_USE_PROPERTY,"/tmp/");

			Path path = new Path(new StringBuilder(location).append("/").append(tableName).append("/").toString());
						
			checkTargetLocation(path);
			storageUtil.store(records,hdfs,path);
           
			buffer.put(tableName,new ArrayList<JSONObject>(1024));
		}
	}

	public Object getConfiguration() {
		return conf;
	}

	/**
	 * super.configure receives runtimeProperties so the inherited setup sees the merged
	 * properties, and it runs before super.initialize.
	 */
	public void initialize() throws InitializationException {
		logger.info("fs.defaultFS: '{}' mapred.job.tracker: '{}'", conf.get("fs.defaultFS"), conf.get("mapred.job.tracker"));
		try {
			super.configure(runtimeProperties);
			super.initialize();
			// In order to be safe there have to be a value for these properties
			if(conf.get("fs.defaultFS") != null && conf.get("mapred.job.tracker") != null) {
				StringBuilder url = new StringBuilder();
				url.append("jdbc:hive2://");
				if(!HiveDataSinkConstants.HIVE_SERVER_EMBEDDED_HOST_REQUEST.equals(runtimeProperties.getProperty(HiveDataSinkConstants.HIVE_JDBC_HOSTNAME_PROPERTY))) {
					url.append(runtimeProperties.getProperty(HiveDataSinkConstants.HIVE_JDBC_HOSTNAME_PROPERTY, "localhost"));
					url.append(':');
					url.append(runtimeProperties.getProperty(HiveDataSinkConstants.HIVE_JDBC_PORT_PROPERTY,"10000"));
					url.append("/default");
				}
				// createTable and loadData read the connection URL from this entry.
				runtimeProperties.put(HiveDataSinkConstants.HIVE_JDBC_URL_PROPERTY,url.toString());
				logger.info("Establishing a jdbc connection to: '{}'", url.toString());
				
				if(HiveUtils.instance.canConnect(url.toString())) {
					// The base HDFS directory is checked only after the Hive server accepts a
					// connection.
					checkTargetLocation(new Path(runtimeProperties.getProperty(HiveDataSinkConstants.HDFS_PATH_TO_USE_PROPERTY,"/tmp/")));
					storageUtil.setInactivityThreshold(runtimeProperties.getProperty(HiveDataSinkConstants.HDFS_WRITER_INACTIVE_THRESHOLD_PROPERTY,
							HiveDataSinkConstants.DEFAULT_HDFS_WRITER_INACTIVE_THRESHOLD));
				} else {
					throw new InitializationException("Unable to connect to the hive server.");
				}
			
			} else  {
				throw new InitializationException("Invalid Hadoop cluster configuration found.");
			}
			
		} catch (ClassNotFoundException cnfe) {
			throw new InitializationException(cnfe.getMessage(),cnfe);
		} catch (SQLException sqle) {
			throw new InitializationException(sqle.getMessage(),sqle);
		} catch (Exception e) {
			// This also catches the InitializationExceptions thrown above and wraps them again
			// with the same message.
			throw new InitializationException(e.getMessage(), e);
		}
	}

	/**
	 * Always false; tables are created inside writeRecord instead.
	 */
	public boolean isTableCreated(String tableName) {
		// Tables are only created once a record for them is received
		return false;
	}
	
	/**
	 * Retries each file once a second until it loads or shutdown is set; a file that never loads
	 * blocks the files after it.
	 */
	private void loadData(List<StoredRecordInfo> writtenFilesToLoad) {
    	for(StoredRecordInfo recordWrittenToHdfs : writtenFilesToLoad) {
        	int attempts = 0;
        	boolean persisted = false;
    		while(!shutdown && !persisted) {
    			persisted = loadData(recordWrittenToHdfs.getTableName(), recordWrittenToHdfs.getPath());
    			try {
					if(!persisted) {
						Thread.sleep(1000);
					}
				} catch (InterruptedException e) {
					logger.error(e.getMessage(), e);
				}
    			// The counter reaches 20 on the 21st attempt, so a warning is logged then and
    			// every 20 attempts after.
    			if(attempts >= 20) {
    				logger.warn("Re-trying load request into table '{}' with file '{}'",recordWrittenToHdfs.getTableName(),recordWrittenToHdfs.getPath());
    				attempts=0;
    			}
    			attempts = attempts + 1;
    		}

    	}
	}
	
	/**
	 * A missing JDBC driver class is logged and counted as a failed load.
	 */
	private boolean loadData(String tablename, Path path) {
		boolean persisted = false;
		try {
			persisted = HiveUtils.instance.loadData(tablename, path, runtimeProperties.getProperty(HiveDataSinkConstants.HIVE_JDBC_URL_PROPERTY));
		} catch (ClassNotFoundException e) {
			logger.error(e.getMessage(),e);
		}
		return persisted;

	}

	/**
	 * Returns the cached key equal to tableName, or null when that name has not been seen.
	 */
	private String findTableNameFromDefCache(String tableName) {		
		for(Iterator<String> iterator = tableDefinitionCache.keySet().iterator();iterator.hasNext();) {
			String currentKey = iterator.next();
			if(currentKey.equals(tableName)) {
				return currentKey;
			}
		}
		return null;
	}
	
	/**
	 * Only the first record for a name decides the schema; later records reuse the cached
	 * definition even if their data model differs.
	 */
	public boolean writeRecord(String tableName, JSONObject record) {
		HiveTableSchema def = null;
		final String cachedTableName = findTableNameFromDefCache(tableName);
		if(cachedTableName == null) {
			CanonicalFormat model = util.retrieveDataModel(record);
			EnrichmentConfig config = util.retrieveEnrichmentConfig(record);
			def = HiveTableSchemaUtil.createDefinition(model,config,tableName);
			logger.info("Caching table name: '{}' and definition: '{}' ",def.getTableName(), def.getTableDefinition());
			// Cached before creation succeeds, so if the retry loop is left through an interrupt
			// or shutdown, later records skip table creation.
			tableDefinitionCache.put(tableName, def);
			// Did it get created?
			boolean tableCreated = createTable(def.getTableDefinition());
			// Retries every 30 seconds, recreating the table location first when the schema names
			// one, until creation succeeds or shutdown is set.
			while(!shutdown && !tableCreated) {
				logger.info("Failed to execute statement.  Retrying.....");
				if(def.getLocation() != null) {
					logger.info("Ensuring table location '{}' exists.",def.getLocation());
			          // Permission 777 makes the location readable and writable by all users.
			          FsPermission perms = new FsPermission("777");	
			          try {
			              hdfs.mkdirs(new Path(def.getLocation()), perms);
			          } catch (IOException e) {
			            logger.error(e.getMessage(), e);
			          }
		            
				}
				try {
					Thread.sleep(30000);
				} catch (InterruptedException e) {
					logger.error(e.getMessage(),e);
					// Restores the interrupt flag before leaving the retry loop.
					Thread.currentThread().interrupt();
					break;
				}
				tableCreated = createTable(def.getTableDefinition());
			}
		} else {
			def = tableDefinitionCache.get(tableName);
		}
		// Mutates the record in place before it is buffered.
		processRecord(record);
		// Buffer the record under its Hive table name until the next flush
		List<JSONObject> currentEntries = buffer.get(def.getTableName());
		// A new table's list starts with the record; otherwise the record is appended to a fresh
		// copy that replaces the old list.
		if(currentEntries == null) {
			List<JSONObject> records = new ArrayList<JSONObject>(1);
			records.add(record);
			buffer.put(def.getTableName(), records);
		} else {
			List<JSONObject> newEntries = new ArrayList<JSONObject>(currentEntries.size()+1);
			List<JSONObject> records = new ArrayList<JSONObject>(1);
			records.add(record);
			newEntries.addAll(currentEntries);
			newEntries.addAll(records);
			buffer.put(def.getTableName(), newEntries);
			
		}
		return true;		
	}

	/**
	 * Runs only when the JVM system property RTWS_ENABLE_COMPLEX_HIVE_SCHEMAS is "true"; it
	 * rewrites enrichment output fields and every array value as single-quoted strings.
	 */
	private void processRecord(JSONObject record) {
		if(!Boolean.getBoolean("RTWS_ENABLE_COMPLEX_HIVE_SCHEMAS")) {
			return;
		}
		// we need to traverse all the header output fields to replace outputField's values to strings
		EnrichmentConfig config = util.retrieveEnrichmentConfig(record);
		EnrichmentConfig.EnrichmentDef[] defs = config.getEnrichmentDefs();
		if (defs == null || defs.length == 0) {
			return;
		}		
		for (EnrichmentConfig.EnrichmentDef def : defs) {
			String outputField = def.getOutputField();
			if (outputField == null) {
				continue;
			}
			// For "geo.city" on {"geo":{"city":"X"}} the walk enters geo and replaces city with
			// "'X'".
			String[] paths = outputField.split("\\.");
			if (paths == null || paths.length == 0) {
				continue;
			}
			Object currObj = record;
			for (int pathIndex = 0; pathIndex < paths.length; pathIndex ++) {
				String path = paths[pathIndex];
				// "[*]" markers are stripped, so "items[*].name" first looks up "items"; an array
				// there is not a JSONObject, so the whole array is quoted.
				path = path.replaceAll("\\[\\*\\]", "");
				if (currObj instanceof JSONObject) {
					JSONObject jObj = (JSONObject) currObj;
					if (!jObj.containsKey(path)) {
						break;
					}
					// Descends only while more segments remain and the value is an object;
					// otherwise the current value is quoted and the walk stops.
					if (pathIndex != paths.length - 1 && jObj.get(path) instanceof JSONObject) {
						currObj = jObj.get(paths[pathIndex]);
						continue;
					}
					String text = jObj.get(path).toString();
					jObj.remove(path);
					jObj.put(path, "'" + text + "'");
					break;
				}
			}
		}
		
		// We need to search all the JSONArray in the JSONObject and convert them to string
		ArrayList<ArrayContainer> containers = new ArrayList<ArrayContainer>();
		// Arrays are collected first and replaced afterwards, so no object is changed while its
		// keys iterator is in use.
		convertArrayToString(record, containers);
		for (ArrayContainer container : containers) {
			String key = container.key;
			String text = container.jnode.get(key).toString();
			container.jnode.remove(key);
			container.jnode.put(key, "'" + text + "'");
		}
	}
	
	/**
	 * Remembers the object and key of one array value for replacement after the traversal.
	 */
	private class ArrayContainer {
		public String key;
		public JSONObject jnode;
	}
	
	/**
	 * Recurses only into nested JSONObjects; values inside arrays are not visited, and a null node
	 * returns at once.
	 */
	@SuppressWarnings("unchecked")
	private void convertArrayToString(Object node, ArrayList<ArrayContainer> containers) {
		if (node == null) {
			return;
		}
		if (node instanceof JSONObject) {
			JSONObject jnode = (JSONObject) node;
			Iterator it = jnode.keys();
			while (it.hasNext()) {
				String key = (String) it.next();
				if (jnode.get(key) instanceof JSONObject) {
					convertArrayToString(jnode.get(key), containers);
				}
				// Checked after the recursion, so an array value is recorded in addition to any
				// nested objects already visited.
				if (jnode.get(key) instanceof JSONArray) {
					ArrayContainer container = new ArrayContainer();
					container.key = key;
					container.jnode = jnode;
					containers.add(container); 
				}
			}
		}
	}
	
}
