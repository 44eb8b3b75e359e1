package com.dradevo.rtws.commons.net.listener.executor;

import com.dradevo.rtws.commons.net.listener.model.ScheduleClient;

import java.net.Socket;

import net.sf.json.JSONObject;

/**
 * SCHEDULE_TASK {"name", "task": a request, "delay" and "period" in ms} schedules the task,
 * DELETE_SCHEDULED_TASK {"name"} cancels it. This listener keeps one schedule, so the MASTER_
 * forms act on it the same way.
 */
public class ScheduledTaskCommandExecutor implements CommandExecutor {

	@Override
	public Object execute(JSONObject request, Socket client) throws Exception {
		String name = request.getString("name");
		// endsWith also matches MASTER_DELETE_SCHEDULED_TASK. Every other command mapped here
		// schedules.
		if (request.getString("command").endsWith("DELETE_SCHEDULED_TASK")) {
			return ScheduleClient.INSTANCE.delete(name);
		}
		// A missing delay or period counts as 0, so the task runs at once and only once.
		ScheduleClient.INSTANCE.schedule(name, request.getJSONObject("task"), request.optLong("delay", 0), request.optLong("period", 0));
		return "OK";
	}
}
