/*
 * Turns one JSON record into one HBase Put. The Put holds the whole record text in a "raw"
 * metadata cell and a fields-family cell for each top-level non-object value. Top-level objects
 * are walked by the recursive processor, which adds a fields cell for each primitive it reaches.
 * Cell values are the value's string bytes, or the result of PhoenixDataTypeMapper.convert once
 * enablePhoenixSupport has been called. A final metadata cell records how many cells the Put held
 * before it.
 */
package com.dradevo.rtws.ext.datasink;

import com.dradevo.rtws.commons.hbase.HbaseConstants;
import com.dradevo.rtws.commons.hbase.PhoenixDataTypeMapper;
import com.dradevo.rtws.commons.util.RecurseJsonObject;

import java.util.Iterator;

import net.sf.json.JSONObject;

import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.util.Bytes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonAllFieldsPutProducer implements
		PhoenixAwareHbaseOperationProducer<Put, JSONObject> {

	private Logger logger = LoggerFactory.getLogger( this.getClass() );
	/**
	 * Read by both produce and the processor callback on every call, so the switch affects all
	 * later records.
	 */
	private boolean phoenixAware = false;
	
	
	private RecurseJsonObject<Put> processor = new RecurseJsonObject<Put>() {

		@Override
		public void processPrimitive(String key, String path, String parentPath, Object value, Put context) {

			if ( logger.isDebugEnabled() )
				logger.debug( "primitive key:" + key + " path:" + path + " parentPath:" + parentPath + " value:" + value + " document:" + context.toString() );

			// Primitives with an empty key, or whose own key is standardHeader, produce no cell.
			if ( key.length() > 0 && ! key.equals( "standardHeader" ) ) {
				String qual = null;
				// The qualifier is the nested path when one is reported, otherwise the key.
				if (path.length() > 0) {
					qual = path;
				} else if (key.length() > 0) {
					qual = key;
				}
				if (qual != null) {
					//store the field value based on type
					if ( phoenixAware ) {
						context.add(HbaseConstants.FIELDS_CF, Bytes.toBytes( qual ), PhoenixDataTypeMapper.convert( key, value ));
					} else {
						context.add(HbaseConstants.FIELDS_CF, Bytes.toBytes( qual ), Bytes.toBytes( value.toString() ));
					}
				}
			}
		}
	};

	@Override
	public Put produce(String rowKey, JSONObject data) {
		Put put = new Put(Bytes.toBytes(rowKey));
		// store the entire raw record
		put.add(HbaseConstants.METADATA_CF,
				Bytes.toBytes("raw"), Bytes.toBytes(data.toString()));

		// store all fields
		for ( Iterator iterator = data.keys(); iterator.hasNext(); ) {
			String name = (String)iterator.next();
			// optJSONObject gives null for arrays and primitives, so those go to the else branch
			// and are stored whole as a single cell rather than walked.
			if ( data.optJSONObject( name ) != null ) {
				processor.recurse( data.getJSONObject(name), put );
			} else {
				if ( phoenixAware ) {
					//store the field value based on type
					Object val = data.get( name );
					put.add(HbaseConstants.FIELDS_CF, Bytes.toBytes( name ), PhoenixDataTypeMapper.convert( name, val ));
				} else {
					put.add(HbaseConstants.FIELDS_CF, Bytes.toBytes( name ), Bytes.toBytes( data.get( name ).toString() ));
				}
			}
		}

		// columns
		int colCt = put.size();
		// The count is taken before this cell is added, so it excludes itself; for example, raw
		// plus three fields gives 4.
		put.add(HbaseConstants.METADATA_CF, HbaseConstants.COLUMN_COUNT, Bytes.toBytes(colCt));

		return put;
	}

	@Override
	public void enablePhoenixSupport (){
		// There is no way back to plain string encoding once this is set.
		this.phoenixAware = true;
	}

}
