/*
 * Restarts the job tracker through a new JobTrackerProcess; the value restart returns becomes the
 * result in the client's answer.
 */
package com.dradevo.rtws.commons.net.listener.executor;

import com.dradevo.rtws.commons.net.listener.process.JobTrackerProcess;

import java.net.Socket;

import net.sf.json.JSONObject;

/**
 * RESTART_JOBTRACKER.
 */
public class RestartJobTrackerCommandExecutor implements CommandExecutor {

	@Override
	public Object execute(JSONObject request, Socket client) throws Exception {
		return JobTrackerProcess.newInstance().restart();
	}
}
