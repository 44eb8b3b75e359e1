package com.dradevo.rtws.commons.net.listener.executor;

import com.dradevo.rtws.commons.net.listener.process.MasterProcess;

import java.net.Socket;

import net.sf.json.JSONObject;

/**
 * MASTER_STATUS: the master server's status, such as Running or Stopped.
 */
public class MasterStatusCommandExecutor implements CommandExecutor {

	@Override
	public Object execute(JSONObject request, Socket client) throws Exception {
		// name() answers the constant's exact spelling, such as Running or Stopped.
		return MasterProcess.newInstance().getStatus().name();
	}
}
