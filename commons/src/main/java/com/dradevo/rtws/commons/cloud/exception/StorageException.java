package com.dradevo.rtws.commons.cloud.exception;

/**
 * Thrown when an object cannot be read from cloud storage.
 */
public class StorageException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Keeps the underlying failure as the cause, so callers can inspect what went wrong.
	 */
	public StorageException(String message, Throwable cause) {
		super(message, cause);
	}
}
