package com.dradevo.rtws.commons.monitor.process;

import com.dradevo.rtws.commons.monitor.core.ManagedMonitor;
import com.dradevo.rtws.commons.monitor.core.ProcessMonitor;

/**
 * A monitor that by default does nothing and is "locked" at OK
 * @see lockState()
 */
public class EmptyProcessMonitor extends ProcessMonitor {

	public EmptyProcessMonitor(String name) {
		super(name);
	}

	@Override
	protected void monitor() {
		// Sets OK, locks it and then makes the interval as long as an int allows, so this runs in
		// effect once.
		setStatus( ManagedMonitor.MonitorStatus.OK );
		lockState();
		setMonitorInterval(Integer.MAX_VALUE);
	}

}
