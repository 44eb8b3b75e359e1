/*
 * Restarts the name node through a new NameNodeProcess; the value restart returns becomes the
 * result in the client's answer.
 */
package com.dradevo.rtws.commons.net.listener.executor;

import com.dradevo.rtws.commons.net.listener.process.NameNodeProcess;

import java.net.Socket;

import net.sf.json.JSONObject;

/**
 * RESTART_NAMENODE.
 */
public class RestartNameNodeCommandExecutor implements CommandExecutor {

	@Override
	public Object execute(JSONObject request, Socket client) throws Exception {
		return NameNodeProcess.newInstance().restart();
	}
}
