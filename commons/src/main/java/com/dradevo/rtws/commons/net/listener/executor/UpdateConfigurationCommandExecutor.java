package com.dradevo.rtws.commons.net.listener.executor;

import com.dradevo.rtws.commons.config.RtwsConfig;

import java.net.Socket;

import net.sf.json.JSONObject;

/**
 * UPDATE_CONFIGURATION: sets each key of the request's "settings" object in RtwsConfig for this
 * run.
 */
public class UpdateConfigurationCommandExecutor implements CommandExecutor {

	@Override
	public Object execute(JSONObject request, Socket client) throws Exception {
		JSONObject settings = request.getJSONObject("settings");
		for (Object key : settings.keySet()) {
			// Each value is stored in its string form, so a JSON 10 becomes "10". Setting a
			// *.command or *.control key here changes what later commands run.
			RtwsConfig.getInstance().setString((String) key, settings.getString((String) key));
		}
		return "OK";
	}
}
