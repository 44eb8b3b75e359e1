package com.dradevo.rtws.commons.net.listener.executor;

import com.dradevo.rtws.commons.net.listener.exception.ServerException;

import java.net.Socket;

import net.sf.json.JSONObject;

/**
 * Answers a command that no executor is registered for with an error.
 */
public class InvalidCommandExecutor implements CommandExecutor {

	@Override
	public Object execute(JSONObject request, Socket client) throws Exception {
		// opt gives null when the request has no command, so the answer then reads "Unknown
		// command: null".
		throw new ServerException("Unknown command: " + request.opt("command"));
	}
}
