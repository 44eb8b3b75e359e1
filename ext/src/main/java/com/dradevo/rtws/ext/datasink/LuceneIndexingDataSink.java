package com.dradevo.rtws.ext.datasink;

import com.dradevo.rtws.commons.exception.InitializationException;
import com.dradevo.rtws.commons.util.DataModelBasedNames;
import com.dradevo.rtws.commons.util.ObjectRegistry;
import com.dradevo.rtws.commons.util.RecurseJsonObject;
import com.dradevo.rtws.commons.util.repository.DataModelZipFile;
import com.dradevo.rtws.core.framework.Description;
import com.dradevo.rtws.core.framework.SystemConfigured;
import com.dradevo.rtws.core.framework.UserConfigured;
import com.dradevo.rtws.core.framework.parser.CanonicalFormat;
import com.dradevo.rtws.core.framework.processor.AbstractDataSink;
import com.dradevo.rtws.core.util.DataModelRepositoryRetrieve;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.Fieldable;
import org.apache.lucene.document.NumericField;
import org.apache.lucene.index.IndexReader;

import proj.zoie.api.ZoieException;
import proj.zoie.impl.indexing.ZoieSystem;

/**
 * A processor that uses Lucene/Zoie to create indexes. Zoie is a constantly
 * updating wrapper around lucene that defers writes for maximum update speed.
 * The data is indexed for real time searching.
 */
@Description("Indexes the data for real time and near real time searching.")
public class LuceneIndexingDataSink extends AbstractDataSink {
	
	/**
	 * Control how much of the RTWS JSON records are indexed as searchable
	 * content.
	 */
	public enum IndexControl {
		/**
		 * Full record indexing, fields are searchable and the record is a
		 * searchable string/content (default).
		 */
		ContentAndFields,
		/**
		 * Only the record is indexed as a content string so it is searchable as
		 * plain text.
		 */
		ContentOnly,
		/**
		 * Only the fields of the record are searchable via specific field
		 * queries.
		 */
		FieldsOnly
	};

	private static Logger log = Logger
			.getLogger(LuceneIndexingDataSink.class);

	/** This key is used to register & deregister the shared Zoie system. */
	public static final String ZOIE_SYSTEM_REGISTRY_KEY = "com.dradevo.rtws.ext.processor.LuceneIndexingDataSink.zoieSystem";

	/** Maximum batch size of the Zoie system. */
	public static final int ZOIE_MAX_BATCH_SIZE = 250000;

	/**
	 * This is the number of spaces above which a string value is treated as unstructured text.
	 */
	public static final int UNSTRUCTURED_SPACE_COUNT = 4;
	
	/** Name of field containing the RTWS JSON text. */
	public static final String JSON_RECORD_NAME = "rtws_json";

	/** Indexed field prefix. */
	public static final String STANDARD_HEADER_NAME = "standardHeader";
	/** Indexed field. */
	public static final String UUID_NAME = "uuid";
	/** Indexed field path within the JSON record. */
	public static final String STANDARD_UUID_FIELD = STANDARD_HEADER_NAME + "." + UUID_NAME;
	
	/** This is the default store property on fields indexed. */
	private static final Field.Store defaultStore = Field.Store.NO;
	
	/** Default batch size for Zoie (this is how many documents get queued before flushing to lucene) */
	private int zoieBatchSize = 10000;
	/** Default how how long Zoie will wait to flush. */
	private int zoieBatchDelay = 60000;
	/** Index path */
	private String indexPath;
	/** Fields that should always be analyzed. */
	private String[] alwaysAnalyze = {};
	/** Fields that should NEVER be analyzed. */
	private String[] doNotAnalyze = {};
	/** Current Zoie Index flush version. */
	private int flushRev = 0; 
	
	/** Controls how the data is indexed and treated in searches. */
	private IndexControl indexControl = IndexControl.ContentAndFields;
	/** UUID index status. It is always at least stored by default.*/
	private Field.Index indexUuid = Field.Index.ANALYZED;
	
	ZoieSystem<IndexReader, Document> zoieSystem;
	private DataModelZipFile testDataModel = null;

	/**
	 * Callback container used to generate Lucene Document fields.
	 */
	class ProcessingContext {
		/** Document being processed. */
		Document doc;
		/** Aggregation of potential content.
		 * This is returned via the 'processPrimitive' call back.
		 */
		String content;
	}

	RecurseJsonObject<ProcessingContext> fieldProcessor; 
	HashMap<String, SimpleDateFormat> dateFields = new HashMap<String, SimpleDateFormat>();
	HashMap<String, Field.Index> fieldIndexControl;
	HashMap<String, CanonicalFormat> models = new HashMap<String, CanonicalFormat>();

	/** Auxiliary data and time fields and the format of each date-time in the
	 * list. When set, the auxiliary fields override any date fields in the data 
	 * model.
	 */
	String[] auxDateFields = null;
	String auxDateFieldFormat = null;

	/** Zoie feed between flushes */
	LinkedList<proj.zoie.api.DataConsumer.DataEvent<Document>> batch = new LinkedList<proj.zoie.api.DataConsumer.DataEvent<Document>>();

	// Configuration properties

	/**
	 * Set the name of this component.
	 * 
	 * @param name
	 *            Name of this component.
	 */
	@Override
	@SystemConfigured("Zoie Indexing")
	public void setName(String name) {
		super.setName(name);
	}

	/**
	 * Set the unique short name of this component.
	 * 
	 * @param shortname
	 *            Unique short name of this component.
	 */
	@Override
	@SystemConfigured("zoie")
	public void setShortname(String shortname) {
		super.setShortname(shortname);
	}

	/**
	 * Set the number of records that get batched between calls to flush.
	 * 
	 * @param max
	 *            Max number of records that are cached between flushes.
	 */
	@SystemConfigured("1000")
	@Override
	public void setMaxRecordsBetweenFlush(int max) {
		super.setMaxRecordsBetweenFlush(max);
	}

	/**
	 * Set the number of fields to store in memory prior to flushing to the
	 * indexer.
	 * 
	 * @param zoieBatchSize
	 *            The batch size for indexing.
	 */
	@UserConfigured(value = "10000", description = "The number of fields to store in memory prior to flushing to the indexer.", flexValidator = "NumberValidator minValue=1024 maxValue=10000")
	public void setZoieBatchSize(int zoieBatchSize) {
		this.zoieBatchSize = zoieBatchSize;
	}

	/**
	 * Get the number of fields to store in memory prior to flushing to the
	 * indexer.
	 * 
	 * @return The batch size for indexing.
	 */
	public int getZoieBatchSize() {
		return zoieBatchSize;
	}

	/**
	 * Set how long to wait before flushing in memory indexes.
	 * 
	 * @param zoieBatchDelay
	 *            Zoie batch delay
	 */
	@UserConfigured(value = "60000", description = "How long to wait before flushing in memory indexes.", flexValidator = "NumberValidator minValue=1024 maxValue=90000")
	public void setZoieBatchDelay(int zoieBatchDelay) {
		this.zoieBatchDelay = zoieBatchDelay;
	}

	/**
	 * Get how long to wait before flushing in memory indexes.
	 * 
	 */
	public int getZoieBatchDelay() {
		return zoieBatchDelay;
	}

	/**
	 * Set the location lucene will store indexed data.
	 * 
	 * @param indexPath
	 *            Filesystem path to index data.
	 */
	@SystemConfigured("@lucene.path.index@")
	public void setIndexPath(String indexPath) {
		this.indexPath = indexPath;
	}

	/**
	 * Get the location lucene will store indexed data.
	 * 
	 */
	public String getIndexPath() {
		return indexPath;
	}

	/**
	 * Set fields that should always be analyzed/tokenized.
	 * 
	 * @param alwaysAnalyze
	 *            Array of Names.
	 */
	@UserConfigured(value = "", description = "Fields that should always be analyzed/tokenized.") 
	public void setAlwaysAnalyze(String[] alwaysAnalyze) {
		this.alwaysAnalyze = alwaysAnalyze;
	}

	/**
	 * Get fields that should always be analyzed/tokenized.
	 * 
	 * @return Array of Names.
	 */
	public String[] getAlwaysAnalyze() {
		return alwaysAnalyze;
	}

	/**
	 * Set fields that should never be analyzed/tokenized.
	 * 
	 * @param doNotAnalyze
	 *            Array of Names.
	 */
	@UserConfigured(value = "", description = "Fields that should never be analyzed/tokenized.")
	public void setDoNotAnalyze(String[] doNotAnalyze) {
		this.doNotAnalyze = doNotAnalyze;
	}

	/**
	 * Get fields that should never be analyzed/tokenized.
	 * 
	 * @return Array of Names.
	 */
	public String[] getDoNotAnalyze() {
		return doNotAnalyze;
	}

	/**
	 * Controls how the data is indexed.
	 * 
	 * @param specifier
	 *            IndexControl enum name.
	 */
	@UserConfigured(value = "ContentAndFields", description = "Controls how the data is indexed, choices are: ContentAndFields (default), ContentOnly, FieldsOnly.", flexValidator = "RegExpValidator expression=^(ContentAndFields|ContentOnly|FieldsOnly)$")
	public void setIndexControl(String specifier) {
		try {
			indexControl = IndexControl.valueOf(specifier);
		} catch (IllegalArgumentException e) {
			log.error("Invalid index control string: '" + specifier + "'");
			// An unknown name falls back to the default instead of failing configuration.
			indexControl = IndexControl.ContentAndFields;
		}
	}
	/**
	 * Gets the control specification for the indexer.
	 * 
	 * @return Human readable string.
	 */
	public String getIndexControl() {
		return indexControl.toString();
	}

	/**
	 * True if the UUID field is indexed.
	 * 
	 * @param doIndexing
	 *            If true the UUID field is indexed.
	 */
	@UserConfigured(value = "true", flexValidator = "RegExpValidator expression=true|false", description = "If true the UUID field of the record is indexed and stored, otherwise it is only stored.")
	public void setIndexUuid(Boolean doIndexing) {
		// A null argument unboxes and throws NullPointerException.
		if (doIndexing) {
			indexUuid = Field.Index.ANALYZED;
		} else {
			indexUuid = Field.Index.NO;
		}
	}
	
	/**
	 * Gets the uuid indexing status.
	 * 
	 * @return Indexing status of the UUID.
	 */
	public Boolean getIndexUuid() {
		if (indexUuid == Field.Index.ANALYZED) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Override the date-time 'index' format for a field. This skips repository
	 * file retrieval and model parsing for testing purposes.
	 * 
	 * @param modelName
	 *            Naming information for a test data model.
	 * @param dateFieldNames
	 *            Date field paths.
	 * @param dateFieldFormats
	 *            Date formatter string per field.
	 */
	public void overrideModelDateFields(DataModelBasedNames modelName, String[] dateFieldNames, String[] dateFieldFormats) {
		if (dateFieldNames.length != dateFieldFormats.length) {
			throw new IllegalArgumentException("DateFieldNames and DateFieldFormats must correspond to each other and be the same length.");
		}
		
		for (int i = 0; i < dateFieldNames.length; i++) {
			// Array indexes such as "[0]" or "[*]" are stripped so that one format applies to
			// every element. For example, "a[2].b" becomes "a.b".
			String normalized = dateFieldNames[i].replaceAll("\\[[0-9*]*\\]", "");
			dateFields.put(normalized, new SimpleDateFormat(dateFieldFormats[i]));
		}
		
		CanonicalFormat model = new CanonicalFormat("{ }");
		models.put(modelName.getFullModelName(), model);
		
	}

	@Override
	public void dispose() {

	}

	/**
	 * Get the underlying Zoie system used by this component.
	 * @return Zoie system.
	 */
	public ZoieSystem<IndexReader, Document> getZoieSystem() {
		return zoieSystem;
	}
	
	/**
	 * Set the auxiliary source data timestamp fields and their format. Calling
	 * this method overrides any data model date fields.
	 * 
	 * @param format
	 *            Format of the date-time specified for each field. If blank a
	 *            default is used.
	 * @param fields
	 *            Auxiliary date-time field names.
	 */
	protected void setAuxDateFileds(String format, String... fields) {
		if ((fields != null) && (fields.length > 0)) {
			auxDateFields = fields;
			// The fields are ignored when null or empty, and the earlier settings are kept.
			auxDateFieldFormat = StringUtils.isNotBlank(format) ? format
					: "yyyy-MM-dd HH:mm:ss z";
		}
	}

	/**
	 * Helper to count spaces.
	 * 
	 * @param s
	 *            Text
	 * @param limit
	 *            When the counter reaches the limit, counting stops and the
	 *            number returned is this limit.
	 * @return Number of blank spaces (capped at limit).
	 */
	private int countSpaces(String s, int limit) {
		// The search starts at i+1 each pass, so i begins at -1 to scan from position 0.
		int i = -1;
		int count = 0;
		do {
			i += 1;
			i = s.indexOf(' ', i);
			if (i >= 0)
				count += 1;
		} while ((i >= 0) && (count < limit));

		return count;
	}

	/**
	 * Called back in the field generation recursion.
	 * 
	 * @param name
	 *            Dot separated path of the field
	 * @param value
	 *            Field value
	 * @param context
	 *            Processing context holding the document and content of the record.
	 * @return The created field, or null if the value type is not indexed.
	 */
	private Fieldable updateField(String name, Object value, ProcessingContext context) {

		Object result = null;

		// These per-field overrides from alwaysAnalyze/doNotAnalyze apply only to strings that are
		// not date fields.
		Field.Index indexOverride = fieldIndexControl.get(name);

		if (JSONUtils.isNumber(value)) {

			// Integer and Long share the "_l" suffix and Float and Double share "_d", so queries
			// need not know the JSON number width.
			if (value instanceof Integer) {
				result = new NumericField(appendNameSuffix(name, "_l"), defaultStore, true);
				((NumericField) result).setLongValue(((Integer) value)
						.longValue());
			} else if (value instanceof Long) {
				result = new NumericField(appendNameSuffix(name, "_l"), defaultStore, true);
				((NumericField) result).setLongValue(((Long) value)
						.longValue());
			} else if (value instanceof Float) {
				result = new NumericField(appendNameSuffix(name, "_d"), defaultStore, true);
				((NumericField) result).setDoubleValue(((Float) value)
						.doubleValue());
			} else if (value instanceof Double) {
				result = new NumericField(appendNameSuffix(name, "_d"), defaultStore, true);
				((NumericField) result).setDoubleValue(((Double) value)
						.doubleValue());
			} else {
				result = null;
			}
		} else if (JSONUtils.isString(value)) {

			Field.Index analyzeControl = indexOverride;
			if (analyzeControl == null) {
				analyzeControl = Field.Index.NOT_ANALYZED_NO_NORMS;
				// Strings with more than four spaces count as free text and are tokenized; shorter
				// strings stay whole terms. Passing the limit plus one lets counting stop early,
				// as at most five spaces are needed to decide.
				if (countSpaces((String) value, UNSTRUCTURED_SPACE_COUNT + 1) > UNSTRUCTURED_SPACE_COUNT) {
					analyzeControl = Field.Index.ANALYZED_NO_NORMS;
				}
			}

			SimpleDateFormat dateFormatter = dateFields.get(name);
			if (dateFormatter != null) {
				String s = (String) value;
				result = new NumericField(appendNameSuffix(name, "_dt"), defaultStore, true);
				try {
					Date d = dateFormatter.parse(s);
					((NumericField) result).setLongValue(d.getTime());
				} catch (ParseException e) {
					log.error("Invalid date/time string " + s
							+ " for field " + name);
					((NumericField) result).setLongValue(0);
				}
			} else {
				result = new Field(appendNameSuffix(name, "_s"), (String) value,
						defaultStore, analyzeControl);
			}

		}
		// No else clause, other JSON types produce no field.
		
		if (name.startsWith(STANDARD_HEADER_NAME + ".")) {
			
			if (name.equals(STANDARD_UUID_FIELD)) {
				// The UUID is the one header field kept; it is stored and indexed as a plain name
				// with no type suffix. Any other header field still yields the typed field built
				// above.
				result = new Field(name, (String) value, Field.Store.YES, indexUuid);
			}
			
		} else if (indexControl != IndexControl.FieldsOnly) {
			// Every primitive outside the standard header, including those that made no field, is
			// appended to the shared content text with a trailing space. For example, "a" then 5
			// gives "a 5 ".
			context.content = context.content.concat(value.toString() + " ");
		}

		return (Fieldable) result;

	}

	private void checkRequiredProperty(String property, String name) {
		if (property == null) {
			throw new InitializationException(
					"Missing required property:" + name);
		}
	}

	@Override
	public void initialize() throws InitializationException {
		checkRequiredProperty(this.indexPath, "IndexPath");
		this.fieldIndexControl = new HashMap<String, Field.Index>();

		// doNotAnalyze is applied second, so a name in both lists ends up not analyzed.
		for (String fieldName : this.alwaysAnalyze) {
			this.fieldIndexControl.put(fieldName, Field.Index.ANALYZED_NO_NORMS);
		}

		for (String fieldName : this.doNotAnalyze) {
			this.fieldIndexControl.put(fieldName, Field.Index.NOT_ANALYZED_NO_NORMS);
		}

		File idxDir = new File(indexPath);
		// exists is checked first so an already present directory is accepted without calling
		// mkdirs.
		if (!idxDir.exists() && !idxDir.mkdirs()) {
			throw new InitializationException(
					"Unable to create directory for index storage. '" + idxDir+ "'");
		}

		if (!idxDir.canWrite()) {
			throw new InitializationException(
					"Write permissions not set for index storage directory. '" + idxDir + "'");
		}

		zoieSystem = ZoieSystem.buildDefaultInstance(
				idxDir,
				new ZoieDocumentIndexableInterpreter(),
				zoieBatchSize, zoieBatchDelay, true);

        // The system is registered before start so other components can find it under this key.
        ObjectRegistry.put(ZOIE_SYSTEM_REGISTRY_KEY, zoieSystem);
		zoieSystem.setMaxBatchSize(ZOIE_MAX_BATCH_SIZE);
		zoieSystem.setBatchSize(zoieBatchSize);
		zoieSystem.start();

		fieldProcessor = new RecurseJsonObject<ProcessingContext>() {
			
			@Override
			public void processPrimitive(String name, String path, String parentPath, Object value, ProcessingContext context) {
				Fieldable field = updateField(path, value, context);
				// In ContentOnly mode fields are still built so that content is gathered, but none
				// is added to the document.
				if (field != null && indexControl != IndexControl.ContentOnly) {
					context.doc.add(field);
				}
			}

		};
		fieldProcessor.setCallEnterExitArray(false);
		fieldProcessor.setCallEnterExitObject(false);
		// Index paths are left out so that array elements map to the same field name as the
		// normalized date keys.
		fieldProcessor.setIncludeIndexPaths(false);
	}

	protected void processInternal(JSONObject record, FlushCounter counter) {

		DataModelBasedNames modelNames = CanonicalFormat.getModel(record);
		// Models are cached by full name. A failed load caches an empty model too, so the
		// repository is tried once per model.
		CanonicalFormat model = models.get(modelNames.getFullModelName());
		if (model == null) {
			try {
				DataModelZipFile zipFile = testDataModel;
				if (zipFile == null) {
					zipFile = DataModelRepositoryRetrieve.getDataModelFromRepository(modelNames.getFullModeZipFilename());
				}
				// A test model, when loaded, replaces repository lookup for every model name.
				model = new CanonicalFormat(zipFile.getCanonicalModel());

				for (String field : model.getFields()) {

					if (model.getDataType(field) == CanonicalFormat.DataTypes.datestring) {

						// The date format comes from the json model
						String format = model.getParameterString(field);  
						String normalized = field.replaceAll("\\[[0-9*]*\\]","");  
						try {
							dateFields.put(normalized, new SimpleDateFormat(format));
						} catch (IllegalArgumentException e) {
							log.error("Invalid datetime parameter string for "
									+ field + " in model " + modelNames.getFullModelName());
						}
					}
				}
				// Auxiliary date fields are added after the model's own, so they win on a name
				// clash.
				if (this.auxDateFields != null) {
					for (String field : this.auxDateFields) {
						try {
							// Auxiliary names are used as given, without the index stripping
							// applied to model fields.
							dateFields.put(field, new SimpleDateFormat(this.auxDateFieldFormat));
						} catch (IllegalArgumentException e) {
							log.error(String.format(
									"Invalid datetime format '%s' for auxiliary date field '%s'. Reason: %s",
									this.auxDateFieldFormat, field, e.getMessage()));
						}
					}
				}
			} catch (Exception e) {
				log.error("Can't open or read file "
						+ modelNames.getFullModeZipFilename()
						+ "; dates will not be indexed properly");
				model = new CanonicalFormat("{ }");
			}

			models.put(modelNames.getFullModelName(), model);
		}

		ProcessingContext context = new ProcessingContext();
		context.doc = new Document();  
		context.content = "";
		fieldProcessor.recurse(record, context);
		
		if (indexControl != IndexControl.FieldsOnly) {
			// The content field is tokenized and not stored; the raw record is kept separately in
			// JSON_RECORD_NAME.
			context.doc.add(new Field("content", context.content, Field.Store.NO, Field.Index.ANALYZED));
		}
		// Field generation skipped every field, so the UUID is added here; the record must hold a
		// standard header with a uuid.
		if (indexControl == IndexControl.ContentOnly) {
			JSONObject header = record.getJSONObject(STANDARD_HEADER_NAME);
			String recordUUID = header.getString(UUID_NAME);
			Field uuidField = new Field(STANDARD_UUID_FIELD, recordUUID, Field.Store.YES, indexUuid);
			context.doc.add(uuidField);
		}
		
		// Always store the JSON record itself. Not indexed!
		String jsonString = record.toString();
		Field jsonField = new Field(JSON_RECORD_NAME, jsonString, Field.Store.YES, Field.Index.NO);
		context.doc.add(jsonField);
		
		// Each document is tagged with the current flush revision so that flush can wait for
		// exactly this version to be indexed.
		batch.add(new proj.zoie.api.DataConsumer.DataEvent<Document>(flushRev, context.doc));
		counter.increment(1, jsonString.length());
	}

	@Override
	public void flush() {
		if (batch.size() > 0) {
			// The pending list is swapped out before consuming so that new records go into a fresh
			// list and a consume failure does not resubmit the old ones.
			LinkedList<proj.zoie.api.DataConsumer.DataEvent<Document>> batchReady = this.batch;
			this.batch = new LinkedList<proj.zoie.api.DataConsumer.DataEvent<Document>>();
			try {
				zoieSystem.consume(batchReady);
				// This blocks up to twenty minutes (20*60*1000 ms) until the revision just
				// consumed is visible. The revision is bumped even on error, so the next batch
				// never reuses it.
				zoieSystem.syncWthVersion(20L*60L*1000L, flushRev);
			} catch (ZoieException e) {
				log.error(e);
			}		
			flushRev++;
		}
	}
	
	/**
	 * Load a data model from a zip file as a test data model.
	 * 
	 * @param testPath
	 *            Repository location
	 * @param modelName
	 *            Short model name such as 'sim/agis'
	 * @param modelVersion
	 *            Model version.
	 * @throws IOException if unable to load data model from file. 
	 */
	public void loadTestDataModel(String testPath, String modelName, String modelVersion) throws IOException {
		DataModelBasedNames dataModelNaming= new DataModelBasedNames(modelName, modelVersion);
		File modelFile = new File(testPath, dataModelNaming.getFullModeZipFilename());
			testDataModel = new DataModelZipFile(new FileInputStream(
					modelFile));
	}
	
    static String appendNameSuffix(String name, String suffix) {
    	// The suffix is not doubled when the name already ends with it; a null name or suffix
    	// leaves the name unchanged.
    	return ( (name != null) && (suffix != null) && (!name.endsWith(suffix)) ? name + suffix : name );
    }

}
