package com.dradevo.rtws.commons.dao.jdbc;

import com.mongodb.client.FindIterable;

import java.sql.ResultSet;

import org.bson.Document;

/**
 * ResultHandler is an interface which accepts a <code>ResultSet</code>
 * instance and processes the result of a query execution. 
 */
public interface ResultHandler {
	
	/**
	 * Perform the processing of the result set returned 
	 * from a query. This may involve retrieving rows and 
	 * assembling the results into some buffer, or it may 
	 * only retrieve the first row, or it may be relatively 
	 * straightforward following the execution of a data 
	 * manipulation statement. 
	 * 
	 * @param result <code>ResultSet</code> representing
	 *  the output of a query. 
	 */
	public void handle(ResultSet result);
	
	/**
	 * Alternative for handling the results of a Mongo query.
	 * @param results the documents returned by the query
	 */
	public void handle(FindIterable<Document> results);
}
