/*
 * Stops the master server through a new MasterProcess; the value stop returns becomes the result
 * in the client's answer.
 */
package com.dradevo.rtws.commons.net.listener.executor;

import com.dradevo.rtws.commons.net.listener.process.MasterProcess;

import java.net.Socket;

import net.sf.json.JSONObject;

/**
 * MASTER_SHUTDOWN: stops the master server.
 */
public class MasterShutdownCommandExecutor implements CommandExecutor {

	@Override
	public Object execute(JSONObject request, Socket client) throws Exception {
		return MasterProcess.newInstance().stop();
	}
}
