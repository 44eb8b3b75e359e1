package com.dradevo.rtws.commons.dao.jdbc;

import com.dradevo.rtws.commons.dao.exception.DataRetrievalException;
import com.dradevo.rtws.commons.dao.exception.ResultOverflowException;
import com.dradevo.rtws.commons.dao.exception.ResultUnderflowException;
import com.dradevo.rtws.commons.dao.type.sql.SqlTypeHandler;
import com.mongodb.Block;
import com.mongodb.client.FindIterable;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.bson.Document;

/**
 * ResultHandler implementation for single-row queries.
 * The handler ensures that the result set contains only
 * one row and buffers the only field returned by the 
 * query. 
 *
 * @param <T> the type of the result 
 */
public class SingleValueResultHandler<T> extends AbstractResultHandler<T> {
	
	/**
	 * This is used only when fieldName is null, and it is a base-one column position.
	 */
	private int fieldPosition;
	/**
	 * When set, the column is looked up by this name instead of by position.
	 */
	private String fieldName;
	private SqlTypeHandler<T> fieldType;
	
	/**
	 * Constructor which accepts a column position for 
	 * referencing the single field returned by the query.
	 * 
	 * @param field the column position
	 * @param type the SqlTypeHandler that manages the type
	 *  of the field
	 */
	public SingleValueResultHandler(int field, SqlTypeHandler<T> type) {
		
		this.fieldPosition = field;
		this.fieldType = type;
	}
	
	/**
	 * Constructor which accepts a column name for 
	 * referencing the single field returned by the query.
	 * 
	 * @param field the column name
	 * @param type the SqlTypeHandler that manages the type
	 *  of the field
	 */
	public SingleValueResultHandler(String field, SqlTypeHandler<T> type) {
		this.fieldName = field;
		this.fieldType = type;
	}
	
	/**
	 * Retrieve and buffer the value for the first row. If the
	 * result set contains no rows, then an exception will be 
	 * thrown. If it contains more than one, an exception will
	 * be thrown. 
	 */
	@Override
	public void handle(ResultSet result) {
		
		try {
			// Only the first row is read. With no rows, the result stays null and
			// ResultUnderflowException is thrown.
			if ( result.next() ) {
				if (this.fieldName == null) {
					setResult(this.fieldType.get(result, this.fieldPosition));
				} else {
					setResult(this.fieldType.get(result, this.fieldName));
				}
			}
			else throw new ResultUnderflowException("Single row query returns less than one row.");
			// The extra-row check runs after the value is stored, so on overflow getResult still
			// holds the first row's value. For example, two rows store row 1's value and then
			// throw ResultOverflowException.
			if ( result.next() ) throw new ResultOverflowException("Single-row query returns more than one row.");
		}
		catch ( SQLException e ) { throw new DataRetrievalException(e); }
	}

	/**
	 * Iterates the returned documents without buffering a value.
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
