/*
 * Hands the request and the client socket to ShutdownCommandJsonParser, which writes the answer to
 * the client itself.
 */
package com.dradevo.rtws.commons.net.listener.executor;

import com.dradevo.rtws.commons.net.listener.exception.ServerException;
import com.dradevo.rtws.commons.net.shutdown.ShutdownCommandJsonParser;

import java.net.Socket;

import net.sf.json.JSONObject;

/**
 * RETRIEVE_LOGS, RETRIEVE_LOG_FILES_LISTING, TAIL_LOG and RETRIEVE_STATUS:
 * ShutdownCommandJsonParser answers the client and closes its socket.
 */
public class LogCommandExecutor implements CommandExecutor {

	@Override
	public Object execute(JSONObject request, Socket client) throws Exception {
		ShutdownCommandJsonParser parser = new ShutdownCommandJsonParser();
		parser.setJsonReq(request);
		parser.setClient(client);
		// A request the parser rejects turns into an error answer written by ClientConnection
		// instead.
		if (!parser.isValidRequest()) {
			throw new ServerException("Invalid log request.");
		}
		parser.run();
		// Null tells ClientConnection.execute to write no answer of its own, since the parser has
		// answered already.
		return null;
	}
}
