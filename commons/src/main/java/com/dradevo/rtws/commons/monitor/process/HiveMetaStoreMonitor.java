/*
 * Keeps the Hive metastore server up. Running reports OK. Stopped adds an error and tries a start
 * on each check. Any other state is recorded as unknown.
 */
package com.dradevo.rtws.commons.monitor.process;

import com.dradevo.rtws.commons.monitor.core.ManagedMonitor;
import com.dradevo.rtws.commons.monitor.core.ProcessMonitor;
import com.dradevo.rtws.commons.net.listener.exception.ServerException;
import com.dradevo.rtws.commons.net.listener.process.HiveMetaStoreProcess;

public class HiveMetaStoreMonitor extends ProcessMonitor {

	HiveMetaStoreProcess hiveMetaStoreProcess = HiveMetaStoreProcess.newInstance();
		
	public HiveMetaStoreMonitor(String name) {
		super(name);
		// Both the startup period and the check interval are 300000, ten times the 30000 interval
		// used by several other monitors here.
		setStartupPeriod(300000);
		setMonitorInterval(300000);	
	}

	@Override
	protected void monitor() {
		try {
			switch(hiveMetaStoreProcess.getStatus()) {
				case Running:
					setStatus(ManagedMonitor.MonitorStatus.OK);
					break;
				case Stopped:
					addError("Hive Metastore server is not running.");
					hiveMetaStoreProcess.start();
					break;
				default:
					addError("Hive Metastore server is currently unknown.");
					break;
			}
		} catch (ServerException e) {
			addError(e.getMessage());
		}		
	}
	
}
