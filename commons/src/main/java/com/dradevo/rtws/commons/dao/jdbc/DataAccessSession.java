package com.dradevo.rtws.commons.dao.jdbc;

import com.dradevo.rtws.commons.dao.exception.DataAccessException;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * DataAccessSession draws a new <code>Connection</code> from its
 * <code>DataSource</code> for each statement and closes it once the
 * statement is done, so every statement commits on its own.
 */
public class DataAccessSession extends DataAccessUtil {

	/**
	 * The source of the connections.
	 */
	private DataSource factory;

	/**
	 * Constructor which keeps the connection source.
	 * 
	 * @param factory the factory for building <code>DataSource</code>
	 *  connections
	 */
	protected DataAccessSession(DataSource factory) {

		// Kept for the session's lifetime; each statement draws a fresh connection from it.
		this.factory = factory;
	}

	/**
	 * Draw a new connection from the source.
	 */
	@Override
	protected Connection connection() {

		try {
			// A failure to get a connection becomes an unchecked DataAccessException before any
			// statement is prepared.
			return this.factory.getConnection();
		}
		catch ( SQLException e ) {
			throw new DataAccessException(e);
		}
	}

	/**
	 * Close the connection, which returns a pooled one to its pool.
	 */
	@Override
	protected void dispose(Connection connection) {

		// The connection is null when connection() failed.
		if ( connection != null ) {
			// Close errors are ignored, so they cannot hide the statement's own result or
			// exception.
			try { connection.close(); } catch ( SQLException e ) {}
		}
	}
}
