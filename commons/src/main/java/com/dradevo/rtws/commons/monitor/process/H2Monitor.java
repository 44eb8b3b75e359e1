/*
 * Keeps an H2 server process up. Running reports OK. Stopped adds an error and starts the server
 * unless a stop sentinel file exists. Any other state adds an unknown-state error.
 */
package com.dradevo.rtws.commons.monitor.process;

import com.dradevo.rtws.commons.monitor.core.ManagedMonitor;
import com.dradevo.rtws.commons.monitor.core.ProcessMonitor;
import com.dradevo.rtws.commons.net.listener.exception.ServerException;
import com.dradevo.rtws.commons.net.listener.process.H2Process;

import java.io.File;

public class H2Monitor extends ProcessMonitor {

	H2Process h2Process = H2Process.newInstance();
	
	/**
	 * While this file exists, a stopped server is neither restarted nor reported as an error.
	 */
	File shutdownSentinelFile = new File("/usr/local/rtws/commons-core/bin/boot/STOP_H2");
	
	public H2Monitor(String name) {
		super(name);
		setStartupPeriod(180000);
		setMonitorInterval(30000);
	}

	@Override
	protected void monitor() {
		try {
			switch(h2Process.getStatus()) {
				case Running:
					setStatus(ManagedMonitor.MonitorStatus.OK);
					break;
				case Stopped:
					if(!shutdownSentinelFile.exists()) {
						addError("H2 server is not running.");
						h2Process.start();
					}
					break;
				default:
					addError("H2 server is currently unknown.");
					break;
			}
		} catch (ServerException e) {
			addError(e.getMessage());
		}
	}

}
