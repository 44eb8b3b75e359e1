package com.dradevo.rtws.commons.monitor.core;

import com.dradevo.rtws.commons.monitor.pipeline.PipelineStatus;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.management.JMException;
import javax.management.ObjectName;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * A monitor that, once started, waits its startup period and then checks every monitor interval
 * (both in milliseconds) by calling monitor() and monitorPipeline(). The status stays as the last
 * check set it; once lockState() is called it no longer changes. The errors are those added by the
 * last check. A started monitor is registered in the platform MBean server as
 * rtws.dradevo.com:type=&lt;name&gt;.
 */
public abstract class ProcessMonitor implements ManagedMonitor {

	private static Logger logger = LogManager.getLogger(ProcessMonitor.class);

	private final String name;
	/**
	 * Both periods are in milliseconds. startupPeriod is read once when the thread starts, and
	 * monitorInterval before each sleep, so a new interval applies from the next sleep.
	 */
	private volatile long startupPeriod = 0;
	private volatile long monitorInterval = 60000;
	private volatile MonitorStatus status = MonitorStatus.UNKNOWN;
	private volatile boolean locked = false;
	private volatile PipelineStatus pipelineStatus;
	/**
	 * Synchronized because checks write on the monitor thread while JMX reads on others; each call
	 * is atomic, but a reader can see the errors of a check still in progress.
	 */
	private final List<String> errors = Collections.synchronizedList(new ArrayList<String>());

	protected ProcessMonitor(String name) {
		this.name = name;
	}

	/**
	 * Checks the monitored process and sets the status and errors.
	 */
	protected abstract void monitor();

	/**
	 * Checks the pipeline; does nothing unless overridden.
	 */
	protected void monitorPipeline() {
	}

	public void setStartupPeriod(long startupPeriod) {
		this.startupPeriod = startupPeriod;
	}

	public void setMonitorInterval(long monitorInterval) {
		this.monitorInterval = monitorInterval;
	}

	protected void setStatus(MonitorStatus status) {
		// Calls after lockState are dropped, and there is no unlock, so the locked status is
		// final.
		if (!locked) {
			this.status = status;
		}
	}

	/**
	 * Keeps the status as it is from now on.
	 */
	protected void lockState() {
		locked = true;
	}

	protected void addError(String error) {
		errors.add(error);
	}

	protected void setPipelineStatus(PipelineStatus pipelineStatus) {
		this.pipelineStatus = pipelineStatus;
	}

	@Override
	public MonitorStatus getStatus() {
		return status;
	}

	@Override
	public String[] getErrors() {
		// Returns a fresh array, so JMX readers cannot change the list.
		return errors.toArray(new String[0]);
	}

	@Override
	public PipelineStatus getPipelineStatus() {
		return pipelineStatus;
	}

	/**
	 * One check: the errors of the previous check are dropped first.
	 */
	void check() {
		errors.clear();
		// If either check throws a runtime exception, it is logged and becomes this check's only
		// error. monitorPipeline is skipped if monitor throws, the status is left as it was, and
		// the loop keeps running.
		try {
			monitor();
			monitorPipeline();
		} catch (RuntimeException e) {
			logger.error("Monitor " + name + " failed.", e);
			addError(String.valueOf(e));
		}
	}

	/**
	 * Registers the monitor as an MBean and starts checking on a daemon thread.
	 */
	public void start() {
		try {
			// A failed registration, such as a second monitor under the same name, is only logged,
			// and checking starts anyway.
			ManagementFactory.getPlatformMBeanServer().registerMBean(this, new ObjectName("rtws.dradevo.com", "type", name));
		} catch (JMException e) {
			logger.error("Cannot register monitor " + name + " as an MBean.", e);
		}
		Thread thread = new Thread(name) {
			@Override
			public void run() {
				try {
					// A negative period makes sleep throw IllegalArgumentException, which is not
					// caught, so the thread ends without checking.
					Thread.sleep(startupPeriod);
					while (true) {
						check();
						Thread.sleep(monitorInterval);
					}
				} catch (InterruptedException e) {
					// An interrupt is the only way out of the loop; getName() is the thread's
					// name, which is the monitor name.
					logger.info("Monitor " + getName() + " stopped.");
				}
			}
		};
		// A daemon thread, so the monitor does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
	}
}
