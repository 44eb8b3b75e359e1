package com.dradevo.rtws.commons.net.listener.executor;

import java.net.Socket;

import net.sf.json.JSONObject;

/**
 * Runs the requests whose commands CommandExecutorMapper maps to it. An executor is made anew for
 * each request with its no-argument constructor.
 */
public interface CommandExecutor {

	/**
	 * @param request the request, <code>{"command": NAME, ...}</code>
	 * @param client the client socket, or null for a scheduled task
	 * @return the result to answer the client with, or null when the executor has answered the
	 *         client itself
	 * @throws Exception answered to the client as the error, ServerException with a message for it
	 */
	Object execute(JSONObject request, Socket client) throws Exception;
}
