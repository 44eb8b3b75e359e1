/*
 * Builds a Put holding the raw record text plus one metadata-family cell for each primitive found
 * under the record's standardHeader object. The record must contain standardHeader as an object,
 * or getJSONObject throws before any cell is added. Values are string bytes, or
 * PhoenixDataTypeMapper output after enablePhoenixSupport.
 */
package com.dradevo.rtws.ext.datasink;

import com.dradevo.rtws.commons.hbase.HbaseConstants;
import com.dradevo.rtws.commons.hbase.PhoenixDataTypeMapper;
import com.dradevo.rtws.commons.util.RecurseJsonObject;

import net.sf.json.JSONObject;

import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.util.Bytes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonMetadataPutProducer implements
		PhoenixAwareHbaseOperationProducer<Put, JSONObject> {

	private Logger logger = LoggerFactory.getLogger( this.getClass() );
	private boolean phoenixAware = false;

	@Override
	public Put produce(String rowKey, JSONObject data) {

		Put put = new Put(Bytes.toBytes(rowKey));

		// store the entire raw record
		put.add(HbaseConstants.METADATA_CF,
				Bytes.toBytes("raw"), Bytes.toBytes(data.toString()));

		// store all header fields
		processor.recurse( data.getJSONObject( "standardHeader" ), put );

		return put;
	}

	/**
	 * This field is initialised during construction, so it is ready before any produce call, even
	 * though it is declared after produce.
	 */
	private RecurseJsonObject<Put> processor = new RecurseJsonObject<Put>() {

		@Override
		public void processPrimitive(String key, String path, String parentPath, Object value, Put context) {

			if ( logger.isDebugEnabled() )
				logger.debug( "primitive key:" + key + " path:" + path + " parentPath:" + parentPath + " value:" + value + " document:" + context.toString() );

			// The qualifier is the primitive's bare key with no path, so equal keys at different
			// depths under the header map to the same column.
			if ( phoenixAware ) {
				//store the field value based on type
				context.add(HbaseConstants.METADATA_CF, Bytes.toBytes( key ), PhoenixDataTypeMapper.convert( key, value ));
			} else {
				context.add(HbaseConstants.METADATA_CF, Bytes.toBytes( key ), Bytes.toBytes( value.toString() ));
			}
		}
	};

	@Override
	public void enablePhoenixSupport (){
		this.phoenixAware = true;
	}
}
