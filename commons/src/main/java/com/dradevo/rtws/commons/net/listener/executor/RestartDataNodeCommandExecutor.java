/*
 * Restarts the data node: stops it if it runs, then starts it; an unknown status throws
 * ServerException, answered as the error.
 */
package com.dradevo.rtws.commons.net.listener.executor;

import com.dradevo.rtws.commons.net.listener.process.DataNodeProcess;

import java.net.Socket;

import net.sf.json.JSONObject;

/**
 * RESTART_DATANODE.
 */
public class RestartDataNodeCommandExecutor implements CommandExecutor {

	@Override
	public Object execute(JSONObject request, Socket client) throws Exception {
		return DataNodeProcess.newInstance().restart();
	}
}
