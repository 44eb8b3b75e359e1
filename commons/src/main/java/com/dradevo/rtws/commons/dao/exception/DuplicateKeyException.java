package com.dradevo.rtws.commons.dao.exception;

/**
 * Thrown when a statement fails with SQL error code 1, a unique key violation.
 */
public class DuplicateKeyException extends DataStorageException {

	private static final long serialVersionUID = 1L;

	/**
	 * A subclass of DataStorageException, so it must be caught before that type.
	 */
	public DuplicateKeyException(Throwable cause) {
		super(cause);
	}
}
