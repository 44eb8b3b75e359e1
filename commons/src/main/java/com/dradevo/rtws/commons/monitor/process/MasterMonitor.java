/*
 * Reports the master server's state on each check. Running sets OK; stopped or unknown states only
 * add errors, and no restart is tried. On a system that SystemEnvUtil identifies as TMS, the
 * process is not queried and the status is set to OK.
 */
package com.dradevo.rtws.commons.monitor.process;

import com.dradevo.rtws.commons.monitor.core.ManagedMonitor;
import com.dradevo.rtws.commons.monitor.core.ProcessMonitor;
import com.dradevo.rtws.commons.net.listener.exception.ServerException;
import com.dradevo.rtws.commons.net.listener.process.MasterProcess;
import com.dradevo.rtws.commons.util.env.SystemEnvUtil;

public class MasterMonitor extends ProcessMonitor {

	MasterProcess masterProcess = MasterProcess.newInstance();
	
	public MasterMonitor(String name) {
		super(name);
		setStartupPeriod(600000);
		setMonitorInterval(30000);
	}

	@Override
	protected void monitor() {
		// Returning here skips the masterProcess query entirely, so its state has no effect on
		// such a system.
		if(SystemEnvUtil.isTmsSystem()) {
			setStatus(ManagedMonitor.MonitorStatus.OK);
			return;
		}
		
		try {
			switch(masterProcess.getStatus()) {
				case Running:
					setStatus(ManagedMonitor.MonitorStatus.OK);
					break;
				case Stopped:
					// The master process is only reported here, not restarted.
					addError("Master server is not running.");
					break;
				default:
					addError("Master server status is currently unknown.");
					break;
			}
		} catch (ServerException e) {
			addError(e.getMessage());
		}	
	}

}
