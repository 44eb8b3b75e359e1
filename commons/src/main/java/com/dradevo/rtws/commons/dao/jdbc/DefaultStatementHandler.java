package com.dradevo.rtws.commons.dao.jdbc;

import com.dradevo.rtws.commons.dao.exception.DataAccessException;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * StatementHandler which binds its parameters, in order, to the
 * placeholders of the statement.
 */
public class DefaultStatementHandler implements StatementHandler {

	/**
	 * The parameter values; a null value binds SQL NULL.
	 */
	private Object[] params;

	/**
	 * @param params the values for the placeholders, first to last
	 */
	public DefaultStatementHandler(Object... params) {

		// The array is kept as passed, not copied. A bare null argument arrives as a null array,
		// and handle then throws NullPointerException.
		this.params = params;
	}

	@Override
	public void handle(PreparedStatement statement) {

		try {
			for ( int i = 0; i < this.params.length; i++ ) {
				// Placeholders are base-one.
				statement.setObject(i + 1, this.params[i]);
			}
		}
		catch ( SQLException e ) {
			throw new DataAccessException(e);
		}
	}
}
