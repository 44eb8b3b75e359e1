/*
 * Passes the request's command, such as STOP_TRANSPORT, to a new TransportProcess, which picks the
 * action; its return value becomes the answer's result.
 */
package com.dradevo.rtws.commons.net.listener.executor;

import com.dradevo.rtws.commons.net.listener.process.TransportProcess;

import java.net.Socket;

import net.sf.json.JSONObject;

/**
 * START_TRANSPORT, STOP_TRANSPORT and RESTART_TRANSPORT.
 */
public class TransportProcessCommandExecutor implements CommandExecutor {

	@Override
	public Object execute(JSONObject request, Socket client) throws Exception {
		return TransportProcess.newInstance().execute(request.getString("command"));
	}
}
