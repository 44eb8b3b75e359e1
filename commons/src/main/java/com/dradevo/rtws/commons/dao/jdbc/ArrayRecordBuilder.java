package com.dradevo.rtws.commons.dao.jdbc;

import com.dradevo.rtws.commons.dao.exception.DataRetrievalException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Set;

import org.bson.Document;

/**
 * Record builder which builds an Object array representing 
 * the current row in the result set.
 */
public class ArrayRecordBuilder implements RecordBuilder<Object[]> {
	
	@Override
	public Object[] buildRecord(ResultSet result) {
		
		try {
	        // This reads the row the cursor is already on, so the caller must have called next().
	        // The array length equals the column count.
	        Object[] buffer = new Object[result.getMetaData().getColumnCount()];
	        
			for(int i = 0; i < buffer.length; i++) {
				
	        	// ResultSet columns are base-one: with 3 columns, buffer[0..2] receive columns
	        	// 1..3.
	        	buffer[i] = result.getObject(i+1);
	        }
			
	        return buffer;
	        
		} catch(SQLException e) {
			throw new DataRetrievalException(e);
		}
	}
	
	/**
	 * Builds an array of objects from the supplied mongo Document.
	 * 
	 * @param doc The Mongo doc to convert.
	 */
	@Override
	public Object[] buildRecord(Document doc) {
		try {
			Object[] buffer = new Object[doc.size()];
			
			Set<String> keySet = doc.keySet();
			Iterator<String> iter = keySet.iterator();
			int i = 0;
			while (iter.hasNext()) {
				String curKey = iter.next();
				// Values are placed in the document's key iteration order.
				buffer[i++] = doc.get(curKey);
			}
			
			return buffer;
		} catch (Exception e) {
			throw new DataRetrievalException(e);
		}
	}
}
