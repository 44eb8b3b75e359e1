/*
 * Maps the status of one shared process-group handle to a monitor status on each check, and adds
 * an error message for every state other than Running.
 */
package com.dradevo.rtws.commons.monitor.process;

import com.dradevo.rtws.commons.monitor.core.ManagedMonitor;
import com.dradevo.rtws.commons.monitor.core.ProcessMonitor;
import com.dradevo.rtws.commons.net.listener.process.ArbitaryProcess;

public class ArbitaryProcessGroupMonitor extends ProcessMonitor {

	/**
	 * Static, so every instance of this monitor queries the same process handle, created once when
	 * the class loads.
	 */
	private static final ArbitaryProcess process = ArbitaryProcess.newInstance();
	
	public ArbitaryProcessGroupMonitor(String name) {
		super(name);
		setStartupPeriod(180000);
		setMonitorInterval(30000);
	}

	@Override
	protected void monitor() {
		switch(process.getStatus()) {
			case Running:
				setStatus(ManagedMonitor.MonitorStatus.OK);
				break;
			case ERROR:
				addError("There is an issue with this process group.  See /var/log/rtws_start.log for error information.");
				setStatus(ManagedMonitor.MonitorStatus.ERROR);
				break;
			case Stopped:
				addError("Arbitary Process group is not running.");
				setStatus(ManagedMonitor.MonitorStatus.STOPPED);
				break;
			// Any state not listed above becomes UNKNOWN, still with the not-running message.
			default:
				addError("Arbitary Process group is not running.");
				setStatus(ManagedMonitor.MonitorStatus.UNKNOWN);
				break;
		}		
	}

}
