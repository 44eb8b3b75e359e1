package com.dradevo.rtws.commons.dao.exception;

/**
 * Unchecked base of the data access failures; a JDBC SQLException is kept as the cause.
 */
public class DataAccessException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DataAccessException(String message) {
		super(message);
	}

	/**
	 * Unchecked, so callers need not declare it; the cause is kept for inspection.
	 */
	public DataAccessException(Throwable cause) {
		super(cause);
	}
}
