package com.dradevo.rtws.commons.dao.jdbc;

import java.sql.ResultSet;

import org.bson.Document;

/**
 * Interface for an object that can build a single
 * row in a result set into a meaningful object. 
 *
 * @param <T> the type of object created from the
 *  result set. 
 */
public interface RecordBuilder<T> {

    /**
     * Build an object from the current row. This interface
     * allows for stateful approaches to record building, 
     * but implementations should take care to behave well
     * when stateful build is not possible. 
     * 
     *
     * @param record the <code>ResultSet</code> object
     *  in which the necessary row data is found.
     * @return the built object representing the 
     *  row data. 
     */
	T buildRecord(ResultSet record);
	
	/**
	 * Build an object from the current Mongo Document. This interface
     * allows for stateful approaches to record building, 
     * but implementations should take care to behave well
     * when stateful build is not possible. 
	 * 
	 * @param doc The BSON Document to convert to this type.
	 * @return the built object representing the document data.
	 */
	T buildRecord(Document doc);
}
