package com.dradevo.rtws.commons.net.listener.exception;

/**
 * A server process or listener command that failed; its message is the answer to the client.
 */
public class ServerException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * There is no cause, so the message alone must explain the failure to the client.
	 */
	public ServerException(String message) {
		super(message);
	}
}
