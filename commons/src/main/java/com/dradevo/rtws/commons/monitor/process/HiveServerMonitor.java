/*
 * Checks the Hive server on each interval. When running it reports OK, when stopped it adds an
 * error and starts it again, and in any other state it adds an unknown-status error.
 */
package com.dradevo.rtws.commons.monitor.process;

import com.dradevo.rtws.commons.monitor.core.ManagedMonitor;
import com.dradevo.rtws.commons.monitor.core.ProcessMonitor;
import com.dradevo.rtws.commons.net.listener.exception.ServerException;
import com.dradevo.rtws.commons.net.listener.process.HiveProcess;

public class HiveServerMonitor extends ProcessMonitor {

	HiveProcess hiveProcess = HiveProcess.newInstance();
	
	public HiveServerMonitor(String name) {
		super(name);
		setStartupPeriod(180000);
		setMonitorInterval(120000);
	}

	@Override
	protected void monitor() {
		try {
			switch(hiveProcess.getStatus()) {
				case Running:
					setStatus(ManagedMonitor.MonitorStatus.OK);
					break;
				case Stopped:
					addError("Hive server is not running.");
					hiveProcess.start();
					break;
				default:
					addError("Hive server status is currently unknown.");
					break;
			}
		} catch (ServerException e) {
			addError(e.getMessage());
		}
	}

}
