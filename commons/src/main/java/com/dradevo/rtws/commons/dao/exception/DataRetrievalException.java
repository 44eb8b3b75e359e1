package com.dradevo.rtws.commons.dao.exception;

/**
 * Thrown when a query or the building of its records fails.
 */
public class DataRetrievalException extends DataAccessException {

	private static final long serialVersionUID = 1L;

	public DataRetrievalException(String message) {
		super(message);
	}

	/**
	 * DataAccessUtil.executeQuery wraps any SQLException from a query in this type.
	 */
	public DataRetrievalException(Throwable cause) {
		super(cause);
	}
}
