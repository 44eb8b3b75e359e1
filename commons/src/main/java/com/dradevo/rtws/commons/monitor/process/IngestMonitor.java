/*
 * Reports the ingest server's state and treats both Running and Restarting as OK. A stopped server
 * only adds an error and is not restarted. monitorPipeline separately copies the process's
 * pipeline status into the monitor.
 */
package com.dradevo.rtws.commons.monitor.process;

import com.dradevo.rtws.commons.monitor.core.ManagedMonitor;
import com.dradevo.rtws.commons.monitor.core.ProcessMonitor;
import com.dradevo.rtws.commons.net.listener.exception.ServerException;
import com.dradevo.rtws.commons.net.listener.process.IngestProcess;

public class IngestMonitor extends ProcessMonitor {

	IngestProcess ingestProcess = IngestProcess.newInstance(false);
	
	public IngestMonitor(String name) {
		super(name);
		setStartupPeriod(600000);
		setMonitorInterval(30000);
	}

	@Override
	protected void monitor() {
		try {
			switch(ingestProcess.getStatus()) {
				case Running:
					setStatus(ManagedMonitor.MonitorStatus.OK);
					break;
				// A restart in progress counts as healthy, so it raises no error.
				case Restarting:
					setStatus(ManagedMonitor.MonitorStatus.OK);
					break;
				case Stopped:
					// The ingest process is only reported here, not restarted.
					addError("Ingest server is not running.");
					break;
				default:
					addError("Ingest server status is currently unknown.");
					break;
			}
		} catch (ServerException e) {
			addError(e.getMessage());
		}
	}
	
	@Override
	protected void monitorPipeline() {
		try {
			// The reported pipeline status is passed on as is; on failure the error is added and
			// the pipeline status stays unchanged.
			setPipelineStatus(ingestProcess.getPipelineStatus());
		} catch (ServerException e) {
			addError(e.getMessage());
		}
	}

}
