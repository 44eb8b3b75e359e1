package com.dradevo.rtws.commons.dao.exception;

/**
 * Thrown when an insert, update or delete statement fails.
 */
public class DataStorageException extends DataAccessException {

	private static final long serialVersionUID = 1L;

	/**
	 * DataAccessUtil.executeStatement wraps SQLExceptions with any error code other than 1 in this
	 * type.
	 */
	public DataStorageException(Throwable cause) {
		super(cause);
	}
}
