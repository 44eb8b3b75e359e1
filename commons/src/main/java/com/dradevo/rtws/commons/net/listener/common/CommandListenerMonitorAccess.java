package com.dradevo.rtws.commons.net.listener.common;

import com.dradevo.rtws.commons.config.RtwsConfig;
import com.dradevo.rtws.commons.monitor.core.ProcessMonitor;
import com.dradevo.rtws.commons.monitor.process.ArbitaryProcessGroupMonitor;
import com.dradevo.rtws.commons.monitor.process.EmptyProcessMonitor;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Starts the command listener's monitors, each once. The monitor class of each role is the
 * setting monitor.&lt;role&gt;.class (EmptyProcessMonitor when unset, ArbitaryProcessGroupMonitor
 * for the process group); the monitor is named, and registered as rtws.dradevo.com:type=, after its
 * role: SystemStatusMonitor, PipelineStatusMonitor, NonfatalMonitor and ProcessGroupMonitor.
 */
public class CommandListenerMonitorAccess {

	private static Logger logger = LogManager.getLogger(CommandListenerMonitorAccess.class);

	private static final CommandListenerMonitorAccess instance = new CommandListenerMonitorAccess();

	/**
	 * Keyed by role. A role is added only after its monitor has started, and only under the lock
	 * of start.
	 */
	private final Map<String, ProcessMonitor> monitors = new HashMap<String, ProcessMonitor>();

	private CommandListenerMonitorAccess() {
	}

	public static CommandListenerMonitorAccess getInstance() {
		return instance;
	}

	public boolean startSystemStatusMonitor() {
		return start("system.status", EmptyProcessMonitor.class, "SystemStatusMonitor");
	}

	public boolean startPipelineStatusMonitor() {
		return start("pipeline.status", EmptyProcessMonitor.class, "PipelineStatusMonitor");
	}

	public boolean startNonfatalMonitor() {
		return start("nonfatal", EmptyProcessMonitor.class, "NonfatalMonitor");
	}

	public boolean startProcessGroupMonitor() {
		return start("process.group", ArbitaryProcessGroupMonitor.class, "ProcessGroupMonitor");
	}

	/**
	 * @return false when the monitor runs already or cannot be made
	 */
	private synchronized boolean start(String role, Class<? extends ProcessMonitor> defaultClass, String name) {
		// A role whose monitor failed to start is not recorded, so a later call tries it again.
		if (monitors.containsKey(role)) {
			return false;
		}
		String className = RtwsConfig.getInstance().getString("monitor." + role + ".class");
		try {
			Class<?> monitorClass = className != null ? Class.forName(className) : defaultClass;
			// A configured class needs a public constructor that takes the monitor name as a
			// String.
			ProcessMonitor monitor = (ProcessMonitor) monitorClass.getConstructor(String.class).newInstance(name);
			monitor.start();
			monitors.put(role, monitor);
			logger.info("Started " + name + " (" + monitorClass.getName() + ").");
			return true;
		} catch (Exception e) {
			logger.error("Cannot start " + name + " of class " + className, e);
			return false;
		}
	}
}
