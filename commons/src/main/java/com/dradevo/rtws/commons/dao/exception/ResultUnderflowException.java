package com.dradevo.rtws.commons.dao.exception;

/**
 * Thrown when a single-row query returns no row.
 */
public class ResultUnderflowException extends DataRetrievalException {

	private static final long serialVersionUID = 1L;

	/**
	 * Propagates from executeQuery unchanged, since only SQLException is wrapped there.
	 */
	public ResultUnderflowException(String message) {
		super(message);
	}
}
