/*
 * Drives the local ZooKeeper server through an init script under /etc/init.d/, trying the older
 * script name first. getStatus, start and stop pass that name to LinuxServiceUtil and return their
 * result directly, logging an IOException and mapping it to Unknown or false. restart requires the
 * script to exist and restarts according to the current status.
 */
package com.dradevo.rtws.commons.net.listener.process;

import com.dradevo.rtws.commons.net.listener.exception.ServerException;
import com.dradevo.rtws.commons.util.LinuxServiceUtil;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class ZookeeperProcess {
	private Logger logger = LogManager.getLogger(getClass());
	
	private String serviceNameV1 = "hadoop-zookeeper-server";
	private String serviceNameV2 = "zookeeper-server";
	private String serviceName = null;
	
	protected static final String INIT_LOCATION = "/etc/init.d/";
	
	/**
	 * Picks the second name whenever the first script is absent, without checking that the second
	 * exists.
	 */
	private ZookeeperProcess() {
		if (new File(INIT_LOCATION + serviceNameV1).exists()) {
			serviceName = serviceNameV1;
		} else {
			serviceName = serviceNameV2;
		}
	}
			
	public static enum ZookeeperStatus {
		Running, Stopped, Unknown;
	}
	
	public static ZookeeperProcess newInstance() {
		return new ZookeeperProcess();
	}
	
	public ZookeeperStatus getStatus() {
		try {
			// Nonzero is Stopped and zero is Running; unlike the other classes here, this method
			// declares no checked exception.
			if (LinuxServiceUtil.statusService(this.serviceName) != 0) {
				return ZookeeperStatus.Stopped;			
			} else {
				return ZookeeperStatus.Running;
			}		
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			return ZookeeperStatus.Unknown;
		}
	}
	
	public boolean start() {
		try {
			LinuxServiceUtil.startService(this.serviceName);
			// True only means that startService did not throw an IOException.
			return true;
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			return false;
		}
	}

	public boolean stop() {
		try {
			LinuxServiceUtil.stopService(this.serviceName);
			return true;
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			return false;
		}
	}
	
	public boolean restart() throws ServerException {
		// Given the constructor's choice of name, this fires only when both script names are
		// missing.
		if (!new File(INIT_LOCATION + this.serviceName).exists()) {
			throw new ServerException("Zookeeper server is not installed on this instance.");
		}
		
		ZookeeperStatus status = this.getStatus();
		if (status == ZookeeperStatus.Stopped) {
			return this.start();
		} else if (status == ZookeeperStatus.Running) {
			// The && short-circuits, so start runs only if stop returned true.
			return this.stop() && this.start();
		} else {
			// Unknown comes only from the IOException branch of getStatus.
			throw new ServerException("Failed to determine Zookeeper status.");
		}
	}
}
