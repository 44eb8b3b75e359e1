/*
 * Controls the local HDFS NameNode through its init script, choosing between two script names
 * under /etc/init.d/. The constructor fixes the script name once. getStatus, start and stop each
 * hand that name to LinuxServiceUtil and turn an IOException into a logged Unknown or false
 * result. restart relies on getStatus to choose between a plain start and a stop followed by a
 * start.
 */
package com.dradevo.rtws.commons.net.listener.process;

import com.dradevo.rtws.commons.net.listener.exception.ServerException;
import com.dradevo.rtws.commons.util.LinuxServiceUtil;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class NameNodeProcess {
	private Logger logger = LogManager.getLogger(getClass());
	
	private String serviceNameV1 = "hadoop-0.20-namenode";
	private String serviceNameV2 = "hadoop-hdfs-namenode";
	private String serviceName = null;
	
	protected static final String INIT_LOCATION = "/etc/init.d/";
	
	/**
	 * Falls back to the second name whenever the first script is missing, even if neither script
	 * exists; a missing script is only reported later, by restart.
	 */
	private NameNodeProcess() {
		if (new File(INIT_LOCATION + serviceNameV1).exists()) {
			serviceName = serviceNameV1;
		} else {
			serviceName = serviceNameV2;
		}
	}
	
	public static enum NameNodeStatus {
		Running, Stopped, Unknown
	}
	
	public static NameNodeProcess newInstance() {
		return new NameNodeProcess();
	}
	
	public NameNodeStatus getStatus() throws ServerException {
		NameNodeStatus status = NameNodeStatus.Unknown;
		try {
			// Any nonzero result from the status call counts as Stopped; only zero counts as
			// Running.
			if (LinuxServiceUtil.statusService(this.serviceName) != 0) {
				status = NameNodeStatus.Stopped;
			} else {
				status = NameNodeStatus.Running;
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
			// Reached only when startService returns without an IOException, so true means the
			// command ran without that exception.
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
		// Because the constructor picks the second name when the first is absent, this throws only
		// when neither script exists.
		if (!new File(INIT_LOCATION + this.serviceName).exists()) {
			throw new ServerException("NameNode server is not installed on this instance.");
		}
		
		NameNodeStatus status = this.getStatus();
		if (status == NameNodeStatus.Stopped) {
			return this.start();
		} else if (status == NameNodeStatus.Running) {
			// The && short-circuits, so start is not attempted when stop returns false.
			return this.stop() && this.start();
		} else {
			// Reached only when getStatus caught an IOException and left the status as Unknown.
			throw new ServerException("Fail to determine NameNode status.");
		}
	}
}
