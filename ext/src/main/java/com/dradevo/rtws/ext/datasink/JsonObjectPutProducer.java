/*
 * Walks the whole record and, each time an object is exited, stores that object's JSON text in the
 * objects family under its own key. The raw record and primitive fields are not written. Phoenix
 * support changes nothing here.
 */
package com.dradevo.rtws.ext.datasink;

import com.dradevo.rtws.commons.hbase.HbaseConstants;
import com.dradevo.rtws.commons.util.RecurseJsonObject;

import net.sf.json.JSONObject;

import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.util.Bytes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonObjectPutProducer implements
		PhoenixAwareHbaseOperationProducer<Put, JSONObject> {

	private Logger logger = LoggerFactory.getLogger( this.getClass() );

	/**
	 * Take each sub-object and store the json in the object column family
	 */
	@Override
	public Put produce(String rowKey, JSONObject data) {

		Put put = new Put(Bytes.toBytes(rowKey));

		processor.recurse( data, put );

		return put;
	}

	/**
	 * Only exitObject is overridden, so primitive values never become cells of their own.
	 */
	private RecurseJsonObject<Put> processor = new RecurseJsonObject<Put>() {

		@Override
		public void exitObject(String key, String path, String parentPath, Object value, Put context) {

			if ( logger.isDebugEnabled() )
				logger.debug( "exitObject:" + key + " path:" + path + " parentPath:" + parentPath + " value:" + value + " document:" + context.toString() );

			// Objects reported with an empty key, as well as standardHeader, are skipped. A nested
			// object is written both as its own cell and again inside its parent's text.
			if ( key.length() > 0 && ! key.equals( "standardHeader" ) )
				context.add(HbaseConstants.OBJECTS_CF, Bytes.toBytes(key), Bytes.toBytes( value.toString() ));
		}
	};

	@Override
	public void enablePhoenixSupport (){
		//no action for this impl
	}
}
