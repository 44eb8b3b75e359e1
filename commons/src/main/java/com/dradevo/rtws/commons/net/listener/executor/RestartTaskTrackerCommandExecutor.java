/*
 * Restarts the task tracker through a new TaskTrackerProcess; the value restart returns becomes
 * the result in the client's answer.
 */
package com.dradevo.rtws.commons.net.listener.executor;

import com.dradevo.rtws.commons.net.listener.process.TaskTrackerProcess;

import java.net.Socket;

import net.sf.json.JSONObject;

/**
 * RESTART_TASKTRACKER.
 */
public class RestartTaskTrackerCommandExecutor implements CommandExecutor {

	@Override
	public Object execute(JSONObject request, Socket client) throws Exception {
		return TaskTrackerProcess.newInstance().restart();
	}
}
