package com.dradevo.rtws.commons.dao.exception;

/**
 * Thrown when a value cannot be converted to the type a handler expects.
 */
public class DataFormatException extends DataAccessException {

	private static final long serialVersionUID = 1L;

	public DataFormatException(String message) {
		super(message);
	}

	/**
	 * Keeps the failed conversion as the cause.
	 */
	public DataFormatException(Throwable cause) {
		super(cause);
	}
}
