package com.dradevo.rtws.commons.net.listener.executor;

import com.dradevo.rtws.commons.net.listener.process.ControlledProcess;

import java.net.Socket;

import net.sf.json.JSONObject;

/**
 * SHUTDOWN: powers this instance off with the shell command set as listener.shutdown.command.
 */
public class ShutdownCommandExecutor implements CommandExecutor {

	@Override
	public Object execute(JSONObject request, Socket client) throws Exception {
		// Answers true only for exit code 0. -1 means bash could not be started, and an unset key
		// is answered as an error.
		return ControlledProcess.run("listener.shutdown.command", "No shutdown command is set (listener.shutdown.command).", null) == 0;
	}
}
