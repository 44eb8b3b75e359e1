package com.dradevo.rtws.commons.dao.jdbc;

import com.dradevo.rtws.commons.dao.exception.DataRetrievalException;
import com.dradevo.rtws.commons.dao.type.sql.SqlTypeHandler;
import com.mongodb.Block;
import com.mongodb.client.FindIterable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedList;

import org.bson.Document;

/**
 * A handler for a multi-row query that only returns 
 * values from a single column. 
 *
 * @param <T> the type of value for the column 
 */
public class MultiValueResultHandler<T> extends AbstractResultHandler<Collection<T>> {

	/**
	 * The position of the column that will be returned
	 * for each row. This is used when referencing columns
	 * by position. Column positions in result sets are base-
	 * one. 
	 */
	private int fieldPosition;
	
	/**
	 * The name of the column that will be returned
	 * for each row. This is used when referencing 
	 * columns by name. 
	 */
	private String fieldName;
	
	/**
	 * The SqlTypeHandler that will be used for retrieving
	 * the value from the result set. 
	 */
	private SqlTypeHandler<T> fieldType;
	
	/**
	 * Constructor which uses the column position for retrieving
	 * the column value in each row. 
	 * 
	 * @param field the column position
	 * @param type the <code>SqlTypeHandler</code> used
	 *  for retrieving the column value
	 */
	public MultiValueResultHandler(int field, SqlTypeHandler<T> type) {
		
		// The LinkedList keeps values in result-set order.
		super(new LinkedList<T>());
		this.fieldPosition = field;
		this.fieldType = type;
	}
	
	/**
	 * Constructor which uses the column name for retrieving
	 * the column value in each row. 
	 * 
	 * @param field the column name
	 * @param type the <code>SqlTypeHandler</code> used
	 *  for retrieving the column value
	 */
	public MultiValueResultHandler(String field, SqlTypeHandler<T> type) {
		
		super(new LinkedList<T>());
		this.fieldName = field;
		this.fieldType = type;
	}
	
	/** 
	 * Traverse the rows of the result set and retrieve 
	 * the value from each row. Buffer each value internally
	 * and make it available through the <code>getResult</code>
	 * method.
	 */
	@Override
	public void handle(ResultSet result) {
		
		try {
			// An SQLException from next or from the type handler is wrapped in
			// DataRetrievalException.
			while ( result.next() ) {
				// A non-null column name takes precedence; the position is used only when no name
				// was given.
				if ( this.fieldName == null ) {
					// One value is added per row, so 4 rows add 4 values after anything already
					// buffered.
					getResult().add(this.fieldType.get(result, this.fieldPosition));
				}
				else {
					getResult().add(this.fieldType.get(result, this.fieldName));
				}
			}
		}
		catch ( SQLException e ) { throw new DataRetrievalException(e); }
	}

	/**
	 * Iterates the returned documents without buffering any values.
	 */
	@Override
	public void handle(FindIterable<Document> results) {
		results.forEach(new Block<Document>() {
			@Override
			public void apply(final Document doc) {
			}
		});
	}
}
