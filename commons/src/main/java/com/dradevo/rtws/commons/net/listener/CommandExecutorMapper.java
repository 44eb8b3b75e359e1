package com.dradevo.rtws.commons.net.listener;

import com.dradevo.rtws.commons.net.listener.executor.CommandExecutor;
import com.dradevo.rtws.commons.net.listener.executor.IngestProcessCommandExecutor;
import com.dradevo.rtws.commons.net.listener.executor.InvalidCommandExecutor;
import com.dradevo.rtws.commons.net.listener.executor.JettyProcessCommandExecutor;
import com.dradevo.rtws.commons.net.listener.executor.LogCommandExecutor;
import com.dradevo.rtws.commons.net.listener.executor.LogStringCommandExecutor;
import com.dradevo.rtws.commons.net.listener.executor.MasterShutdownCommandExecutor;
import com.dradevo.rtws.commons.net.listener.executor.MasterStatusCommandExecutor;
import com.dradevo.rtws.commons.net.listener.executor.ProcessGroupMonitorCommandExecutor;
import com.dradevo.rtws.commons.net.listener.executor.RestartDataNodeCommandExecutor;
import com.dradevo.rtws.commons.net.listener.executor.RestartJobTrackerCommandExecutor;
import com.dradevo.rtws.commons.net.listener.executor.RestartNameNodeCommandExecutor;
import com.dradevo.rtws.commons.net.listener.executor.RestartTaskTrackerCommandExecutor;
import com.dradevo.rtws.commons.net.listener.executor.RestartZookeeperCommandExecutor;
import com.dradevo.rtws.commons.net.listener.executor.ScheduledTaskCommandExecutor;
import com.dradevo.rtws.commons.net.listener.executor.ShutdownCommandExecutor;
import com.dradevo.rtws.commons.net.listener.executor.TransportProcessCommandExecutor;
import com.dradevo.rtws.commons.net.listener.executor.UpdateConfigurationCommandExecutor;
import com.dradevo.rtws.commons.net.listener.executor.UpdateNatIPTableRulesExecutor;

import java.util.HashMap;

/**
 * Maps command constants to executor classes.
 */
public final class CommandExecutorMapper {

	/**
	 * Written only in the static block and through register; HashMap is not synchronized, so
	 * registering while other threads look up commands is not guarded.
	 */
	private static HashMap<String, Class<? extends CommandExecutor>> mapping;

	static {
		mapping = new HashMap<String, Class<? extends CommandExecutor>>();

		// The same command string registered again later replaces the earlier executor, so the
		// order of these calls decides conflicts.
		register(IngestProcessCommandExecutor.class,
				"START_INGEST",
				"STOP_INGEST",
				"RESTART_ANY_INGEST_PROCESS",
				"RESTART_INGEST",
				"RESTART_INGEST_WITH_DEBUG");
		
		register(JettyProcessCommandExecutor.class,
				"START_JETTY",
				"STOP_JETTY",
				"RESTART_JETTY",
				"RESTART_JETTY_WITH_DEBUG");

		register(LogCommandExecutor.class, "RETRIEVE_LOGS", "RETRIEVE_LOG_FILES_LISTING", "TAIL_LOG", "RETRIEVE_STATUS");
		register(MasterShutdownCommandExecutor.class, "MASTER_SHUTDOWN");
		register(MasterStatusCommandExecutor.class, "MASTER_STATUS");

		register(RestartNameNodeCommandExecutor.class, "RESTART_NAMENODE");
		register(RestartJobTrackerCommandExecutor.class, "RESTART_JOBTRACKER");
		register(RestartDataNodeCommandExecutor.class, "RESTART_DATANODE");
		register(RestartTaskTrackerCommandExecutor.class, "RESTART_TASKTRACKER");
		register(RestartZookeeperCommandExecutor.class, "RESTART_ZOOKEEPER");
		
		register(ScheduledTaskCommandExecutor.class,
			"MASTER_DELETE_SCHEDULED_TASK", "MASTER_SCHEDULE_TASK",
			"SCHEDULE_TASK", "DELETE_SCHEDULED_TASK");

		register(ShutdownCommandExecutor.class, "SHUTDOWN");
		
		register(TransportProcessCommandExecutor.class,
				"START_TRANSPORT",
				"STOP_TRANSPORT",
				"RESTART_TRANSPORT");

		register(UpdateConfigurationCommandExecutor.class, "UPDATE_CONFIGURATION");
		register(UpdateNatIPTableRulesExecutor.class, "ADD_IPTABLE_RULE");
		
		register(LogStringCommandExecutor.class, "LOG_STRING");
		register(ProcessGroupMonitorCommandExecutor.class, "START_PROCESS_GROUP_MONITOR");
	}

	// Private constructor to prevent instantiation of this utility class.
	private CommandExecutorMapper() {
	}

	/**
	 * Registers or replaces a mapping of a commands to a specific
	 * CommandExecutor class.  A command may only be mapped to a single
	 * CommandExecutor class.  Attempts to replace one mapping by another result
	 * in the new mapping (clazz) prevailing and the old mapping (old clazz)
	 * being replaced.
	 * 
	 * @param clazz the class to be mapped to on the drop of a command
	 * @param commands the commands to be associated with the executor class
	 */
	public static void register(Class<? extends CommandExecutor> clazz, String... commands) {
		if (clazz == null) {
			return;
		}
		
		// A null entry inside commands is still stored, under the null key, which HashMap allows.
		if (commands == null || commands.length == 0) {
			return;
		}
		
		for (String command : commands) {
			mapping.put(command, clazz);
		}
	}
	
	/**
	 * Given a command (in the form of a String), returns an associated executor
	 * class.
	 * 
	 * @param command the command for which to find the executor class
	 * 
	 * @return the executor class associated with the command
	 */
	public static Class<? extends CommandExecutor> findExecutorClass(String command) {
		// Unknown commands, null included unless it was registered, fall back to
		// InvalidCommandExecutor, so callers never receive null.
		if (mapping.containsKey(command)) {
			return mapping.get(command);
		}
		return InvalidCommandExecutor.class;
	}

}
