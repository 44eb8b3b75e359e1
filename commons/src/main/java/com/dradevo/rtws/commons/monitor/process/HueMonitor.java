/*
 * Tracks the Hue process. Running sets OK, Stopped adds an error and calls start, and any other
 * state adds an unknown-status error.
 */
package com.dradevo.rtws.commons.monitor.process;

import com.dradevo.rtws.commons.monitor.core.ManagedMonitor;
import com.dradevo.rtws.commons.monitor.core.ProcessMonitor;
import com.dradevo.rtws.commons.net.listener.exception.ServerException;
import com.dradevo.rtws.commons.net.listener.process.HueProcess;

public class HueMonitor extends ProcessMonitor {

	HueProcess process = HueProcess.newInstance();
	
	public HueMonitor(String name) {
		super(name);
		setStartupPeriod(180000);
		setMonitorInterval(300000);
	}

	@Override
	protected void monitor() {
		try {
			switch(process.getStatus()) {
				case Running:
					setStatus(ManagedMonitor.MonitorStatus.OK);
					break;
				case Stopped:
					addError("Hue is not running.");
					process.start();
					break;
				default:
					addError("Hue status is currently unknown.");
					break;
			}
		} catch (ServerException e) {
			addError(e.getMessage());
		}
	}

}
