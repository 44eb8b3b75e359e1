/*
 * Restarts ZooKeeper through a new ZookeeperProcess; the value restart returns becomes the result
 * in the client's answer to the request.
 */
package com.dradevo.rtws.commons.net.listener.executor;

import com.dradevo.rtws.commons.net.listener.process.ZookeeperProcess;

import java.net.Socket;

import net.sf.json.JSONObject;

/**
 * RESTART_ZOOKEEPER.
 */
public class RestartZookeeperCommandExecutor implements CommandExecutor {

	@Override
	public Object execute(JSONObject request, Socket client) throws Exception {
		return ZookeeperProcess.newInstance().restart();
	}
}
