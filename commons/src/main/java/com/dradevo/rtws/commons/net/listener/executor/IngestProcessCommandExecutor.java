package com.dradevo.rtws.commons.net.listener.executor;

import com.dradevo.rtws.commons.net.listener.process.IngestProcess;

import java.net.Socket;

import net.sf.json.JSONObject;

/**
 * START_INGEST, STOP_INGEST and the RESTART_*INGEST* commands; the _WITH_DEBUG form starts the
 * ingest server for debugging.
 */
public class IngestProcessCommandExecutor implements CommandExecutor {

	@Override
	public Object execute(JSONObject request, Socket client) throws Exception {
		String command = request.getString("command");
		// The _WITH_DEBUG suffix only selects the debug instance. The whole command is still
		// passed on.
		return IngestProcess.newInstance(command.endsWith("_WITH_DEBUG")).execute(command);
	}
}
