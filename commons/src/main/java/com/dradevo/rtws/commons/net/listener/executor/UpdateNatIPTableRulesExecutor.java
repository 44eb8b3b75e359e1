package com.dradevo.rtws.commons.net.listener.executor;

import com.dradevo.rtws.commons.net.listener.process.ControlledProcess;

import java.net.Socket;

import net.sf.json.JSONObject;

/**
 * ADD_IPTABLE_RULE: runs the shell command set as listener.iptables.command with the words of the
 * request's "rule" as its arguments, such as "-t nat -A PREROUTING -p tcp --dport 8080 -j DNAT
 * --to-destination 10.0.0.5:8080".
 */
public class UpdateNatIPTableRulesExecutor implements CommandExecutor {

	@Override
	public Object execute(JSONObject request, Socket client) throws Exception {
		// The trim avoids an empty first word when splitting. Each word becomes its own argument
		// and never passes through the shell, so quotes inside the rule are not honoured.
		return ControlledProcess.run("listener.iptables.command", "No iptables command is set (listener.iptables.command).", null,
				request.getString("rule").trim().split("\\s+")) == 0;
	}
}
