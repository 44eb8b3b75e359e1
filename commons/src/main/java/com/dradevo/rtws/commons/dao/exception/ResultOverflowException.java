package com.dradevo.rtws.commons.dao.exception;

/**
 * Thrown when a single-row query returns more than one row.
 */
public class ResultOverflowException extends DataRetrievalException {

	private static final long serialVersionUID = 1L;

	/**
	 * A DataRetrievalException, so callers catching that type also catch this one.
	 */
	public ResultOverflowException(String message) {
		super(message);
	}
}
