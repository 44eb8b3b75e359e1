/*
 * Starts, stops, restarts and queries the local TaskTracker through an init script under
 * /etc/init.d/, preferring the older script name when that file exists. Each call passes the
 * chosen name to LinuxServiceUtil. An IOException is logged and reported as an Unknown status or a
 * false result rather than thrown. restart first checks that the script exists, then uses the
 * current status to decide how to restart.
 */
package com.dradevo.rtws.commons.net.listener.process;

import com.dradevo.rtws.commons.net.listener.exception.ServerException;
import com.dradevo.rtws.commons.util.LinuxServiceUtil;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class TaskTrackerProcess {

	private Logger logger = LogManager.getLogger(getClass());
	
	private String serviceNameV1 = "hadoop-0.20-tasktracker";
	private String serviceNameV2 = "hadoop-0.20-mapreduce-tasktracker";
	private String serviceName = null;
	
	protected static final String INIT_LOCATION = "/etc/init.d/";

	/**
	 * Checked once at construction; the second name is used without checking that its script
	 * exists.
	 */
	private TaskTrackerProcess() {
		if (new File(INIT_LOCATION + serviceNameV1).exists()) {
			serviceName = serviceNameV1;
		} else {
			serviceName = serviceNameV2;
		}	
	}
	
	public static enum TaskTrackerStatus {
		Running, Stopped, Unknown
	}
	
	public static TaskTrackerProcess newInstance() {
		return new TaskTrackerProcess();
	}
	
	public TaskTrackerStatus getStatus() throws ServerException {
		TaskTrackerStatus status = TaskTrackerStatus.Unknown;
		try {
			// Zero from the status call means Running; anything else means Stopped.
			if (LinuxServiceUtil.statusService(this.serviceName) != 0) {
				status = TaskTrackerStatus.Stopped;
			} else {
				status = TaskTrackerStatus.Running;
			}		
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
		return status;
	}
	
	public boolean start() throws ServerException {
		boolean successful = false;
		try {
			LinuxServiceUtil.startService(this.serviceName);
			// Set only if startService throws no IOException.
			successful = true;
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
		return successful;
	}

	public boolean stop() throws ServerException {
		boolean successful = false;
		try {
			LinuxServiceUtil.stopService(this.serviceName);
			successful = true;
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
		return successful;
	}
	
	public boolean restart() throws ServerException {
		// Fails only when the second name's script is also missing, for example on a host with
		// neither tasktracker script.
		if (!new File(INIT_LOCATION + this.serviceName).exists()) {
			throw new ServerException("TaskTracker server is not installed on this instance.");
		}
		
		TaskTrackerStatus status = this.getStatus();
		if (status == TaskTrackerStatus.Stopped) {
			return this.start();
		} else if (status == TaskTrackerStatus.Running) {
			// If stop reports false, start is skipped and false is returned.
			return this.stop() && this.start();
		} else {
			// getStatus returns Unknown only after logging an IOException.
			throw new ServerException("Fail to determine TaskTracker status.");
		}
	}
}
