package com.dradevo.rtws.transport.Services.exception;

/**
 * Thrown when an S3 transport has nothing configured to send through.
 */
public class S3TransportInitializationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * It is unchecked, so callers need not declare it.
	 */
	public S3TransportInitializationException(String message) {
		super(message);
	}
}
