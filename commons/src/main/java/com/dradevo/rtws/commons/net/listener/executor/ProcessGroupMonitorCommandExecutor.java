package com.dradevo.rtws.commons.net.listener.executor;

import com.dradevo.rtws.commons.net.listener.common.CommandListenerMonitorAccess;

import java.net.Socket;

import net.sf.json.JSONObject;

/**
 * START_PROCESS_GROUP_MONITOR: starts the process group monitor unless it runs already (answers
 * false then).
 */
public class ProcessGroupMonitorCommandExecutor implements CommandExecutor {

	@Override
	public Object execute(JSONObject request, Socket client) throws Exception {
		// The answer is also false when the monitor cannot be made. That error is only logged.
		return CommandListenerMonitorAccess.getInstance().startProcessGroupMonitor();
	}
}
