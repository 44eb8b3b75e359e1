package com.dradevo.rtws.commons.exception;

/**
 * Thrown when a component cannot be initialized.
 */
public class InitializationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so callers need not declare it.
	 */
	public InitializationException(String message) {
		super(message);
	}

	public InitializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
