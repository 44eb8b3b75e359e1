/*
 * Turns the command into a JettyProcess call: a name ending in _WITH_DEBUG, such as
 * RESTART_JETTY_WITH_DEBUG, makes the process for debugging, and what it returns becomes the
 * client's answer.
 */
package com.dradevo.rtws.commons.net.listener.executor;

import com.dradevo.rtws.commons.net.listener.process.JettyProcess;

import java.net.Socket;

import net.sf.json.JSONObject;

/**
 * START_JETTY, STOP_JETTY, RESTART_JETTY and RESTART_JETTY_WITH_DEBUG.
 */
public class JettyProcessCommandExecutor implements CommandExecutor {

	@Override
	public Object execute(JSONObject request, Socket client) throws Exception {
		String command = request.getString("command");
		return JettyProcess.newInstance(command.endsWith("_WITH_DEBUG")).execute(command);
	}
}
