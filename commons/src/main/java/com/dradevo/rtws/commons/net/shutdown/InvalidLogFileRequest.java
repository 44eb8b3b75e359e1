package com.dradevo.rtws.commons.net.shutdown;

/**
 * A log request that names no file or gives a line range that is not one.
 */
public class InvalidLogFileRequest extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so callers of parse need not declare it; the message holds the offending entry.
	 */
	public InvalidLogFileRequest(String message) {
		super(message);
	}
}
