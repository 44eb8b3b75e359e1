package com.dradevo.rtws.commons.net.listener.executor;

import java.net.Socket;

import net.sf.json.JSONObject;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * LOG_STRING: logs the text of the request's "string" at info level.
 */
public class LogStringCommandExecutor implements CommandExecutor {

	private static Logger logger = LogManager.getLogger(LogStringCommandExecutor.class);

	@Override
	public Object execute(JSONObject request, Socket client) throws Exception {
		// getString throws when "string" is missing, and that is answered as an error instead of
		// OK.
		logger.info(request.getString("string"));
		return "OK";
	}
}
