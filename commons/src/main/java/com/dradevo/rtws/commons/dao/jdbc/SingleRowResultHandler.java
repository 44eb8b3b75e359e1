package com.dradevo.rtws.commons.dao.jdbc;

import com.dradevo.rtws.commons.dao.exception.DataRetrievalException;
import com.dradevo.rtws.commons.dao.exception.ResultOverflowException;
import com.dradevo.rtws.commons.dao.exception.ResultUnderflowException;
import com.mongodb.client.FindIterable;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.bson.Document;

/**
 * ResultHandler implementation for single-row queries. The handler
 * ensures that the result contains exactly one row and buffers the
 * record built from it.
 *
 * @param <T> the type of the record
 */
public class SingleRowResultHandler<T> extends AbstractResultHandler<T> {

	/**
	 * The RecordBuilder used for building the row.
	 */
	private RecordBuilder<T> builder;

	/**
	 * @param builder the RecordBuilder used for constructing the row
	 */
	public SingleRowResultHandler(RecordBuilder<T> builder) {

		this.builder = builder;
	}

	/**
	 * Build and buffer the record of the only row. No row throws
	 * ResultUnderflowException, a second row ResultOverflowException.
	 */
	@Override
	public void handle(ResultSet result) {

		try {
			// The cursor starts before the first row, so this first next both tests for a row and
			// moves onto it.
			if ( !result.next() ) throw new ResultUnderflowException("Single row query returns less than one row.");
			setResult(this.builder.buildRecord(result));
			// The record is stored before this check, so on overflow getResult still holds the
			// first row's record.
			if ( result.next() ) throw new ResultOverflowException("Single-row query returns more than one row.");
		}
		catch ( SQLException e ) { throw new DataRetrievalException(e); }
	}

	/**
	 * Build and buffer the record of the first document; no document throws
	 * ResultUnderflowException.
	 */
	@Override
	public void handle(FindIterable<Document> results) {

		Document first = results.first();
		if ( first == null ) throw new ResultUnderflowException("Single row query returns no document.");
		// Only the first document is read, and further matches raise no overflow.
		setResult(this.builder.buildRecord(first));
	}
}
