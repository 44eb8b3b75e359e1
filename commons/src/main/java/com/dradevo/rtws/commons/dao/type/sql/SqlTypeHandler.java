package com.dradevo.rtws.commons.dao.type.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads one column of the current row as a value of type T; SQL NULL
 * reads as null.
 *
 * @param <T> the type of the value
 */
public class SqlTypeHandler<T> {

	/**
	 * Reads a column as a Long, e.g. a sequence's next value.
	 */
	public static final SqlTypeHandler<Long> LONG = new SqlTypeHandler<Long>(Long.class);

	private final Class<T> type;

	/**
	 * Protected, so instances come from the constants or subclasses.
	 */
	protected SqlTypeHandler(Class<T> type) {
		this.type = type;
	}

	/**
	 * @param result the result set, on the row to read
	 * @param column the base-one column position
	 */
	public T get(ResultSet result, int column) throws SQLException {
		// The driver does the conversion; if it cannot convert the column to T it throws
		// SQLException.
		return result.getObject(column, type);
	}

	/**
	 * @param result the result set, on the row to read
	 * @param column the column name
	 */
	public T get(ResultSet result, String column) throws SQLException {
		return result.getObject(column, type);
	}
}
