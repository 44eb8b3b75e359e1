package com.dradevo.rtws.commons.dao.jdbc;

import com.dradevo.rtws.commons.dao.exception.DataAccessException;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * DataAccessTransaction is a wrapper for a <code>Connection</code>
 * object which is being used to execute statements in a 
 * transaction. 
 *
 */
public class DataAccessTransaction extends DataAccessUtil {
	
	/**
	 * The <code>Connection</code> object which represents 
	 * the transaction. 
	 */
	protected Connection connection;
	
	/**
	 * Constructor which creates the <code>Connection</code>
	 * object.
	 * 
	 * @param factory the factory for building <code>DataSource</code>
	 *  connections
	 */
	protected DataAccessTransaction(DataSource factory) {
		
		try {
			// The one connection drawn here is returned by every connection() call, so all
			// statements run on it until commit or rollback.
			this.connection = factory.getConnection();
			this.connection.setAutoCommit(false);
		}
		catch ( SQLException e ) {
			throw new DataAccessException(e);
		}
	}
	
	/**
	 * Draw the connection. 
	 */
	@Override
	protected Connection connection() {
		
		return this.connection;
	}

	/**
	 * No-op, since connection was drawn at construction time. 
	 */
	@Override
	protected void dispose(Connection connection) {
		
		// No-op - we need to keep the connection until the transaction is done. 
	}
	
	/**
	 * Commit the transaction 
	 */
	public void commit() {
		
		try {
			this.connection.commit();
		}
		catch ( SQLException e ) {
			throw new DataAccessException(e);
		}
	}
	
	/**
	 * Roll back the current transaction.
	 */
	public void rollback() {
		
		try {
			this.connection.rollback();
		}
		catch ( SQLException e ) {
			throw new DataAccessException(e);
		}
	}
	
	/**
	 * Return the connection back to its source.
	 */
	public void close() {
		
		try {
			// Close failures are ignored so this can be called from finally blocks, and again from
			// finalize.
			this.connection.close();
		} catch (SQLException e) {}
	}
	
	/**
	 * Close the connection when the object is reclaimed 
	 * by the garbage collector. 
	 */
	@Override
	public void finalize() {
		
		// This may close a connection the caller already closed; closing a closed JDBC connection
		// has no effect.
		this.close();
	}
}
