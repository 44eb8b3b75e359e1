package com.dradevo.rtws.commons.monitor.core;

import com.dradevo.rtws.commons.monitor.pipeline.PipelineStatus;

import javax.management.MXBean;

/**
 * The management attributes of a monitor, registered as rtws.dradevo.com:type=&lt;monitor name&gt;:
 * Status, Errors and PipelineStatus (read as strings and a string array over JMX).
 */
@MXBean
public interface ManagedMonitor {

	/**
	 * MXBeans expose enums by name, so renaming a constant changes the string JMX clients read,
	 * for example "OK".
	 */
	public static enum MonitorStatus {
		OK, ERROR, STOPPED, UNKNOWN
	}

	/**
	 * @return the status set by the last check that set one; UNKNOWN before any
	 */
	MonitorStatus getStatus();

	/**
	 * @return the errors found by the last check
	 */
	String[] getErrors();

	/**
	 * @return the pipeline status found by the last check, or null
	 */
	PipelineStatus getPipelineStatus();
}
