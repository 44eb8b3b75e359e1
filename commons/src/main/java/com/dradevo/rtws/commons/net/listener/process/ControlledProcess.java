package com.dradevo.rtws.commons.net.listener.process;

import com.dradevo.rtws.commons.config.RtwsConfig;
import com.dradevo.rtws.commons.net.listener.exception.ServerException;
import com.dradevo.rtws.commons.util.LinuxServiceUtil;

import java.io.IOException;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * A server checked, started and stopped by its control command from the settings
 * (&lt;key&gt;.control, such as "service hive-server2" or a control script), run with bash and
 * given the action (status, start, stop) as its arguments. A status exit code of 0 means running
 * and any other stopped, as for NameNodeProcess; with no control command set the server is not
 * installed on this instance.
 */
public class ControlledProcess {

	private static Logger logger = LogManager.getLogger(ControlledProcess.class);

	public static enum ProcessStatus {
		Running, Restarting, Stopped, ERROR, Unknown
	}

	private final String key;
	private final String title;
	private final boolean debug;

	protected ControlledProcess(String key, String title, boolean debug) {
		this.key = key;
		this.title = title;
		this.debug = debug;
	}

	/**
	 * Runs the command line set under the settings key with bash, passing args to it as its
	 * arguments (never through the shell). What it prints goes to output when one is given.
	 *
	 * @return the exit code, or -1 when the command cannot be run
	 * @throws ServerException with the message missing when the key is not set
	 */
	public static int run(String key, String missing, StringBuilder output, String... args) throws ServerException {
		String command = RtwsConfig.getInstance().getString(key);
		if (command == null) {
			throw new ServerException(missing);
		}
		// Example: "service hive-server2" with args {"start"} runs /bin/bash -c 'service
		// hive-server2 "$@"' bash start.
		String[] line = new String[args.length + 4];
		line[0] = "/bin/bash";
		line[1] = "-c";
		// bash still parses the configured command, so it may hold options or pipes. Only args are
		// kept as single words.
		line[2] = command + " \"$@\"";
		// This word becomes $0, so args start at $1 and "$@" expands to exactly them.
		line[3] = "bash";
		System.arraycopy(args, 0, line, 4, args.length);
		try {
			return LinuxServiceUtil.execute(output, line);
		} catch (IOException e) {
			logger.error("Cannot run " + key + ": " + command, e);
			return -1;
		}
	}

	protected int control(StringBuilder output, String... action) throws ServerException {
		return run(key + ".control", title + " server is not installed on this instance.", output, action);
	}

	public ProcessStatus getStatus() throws ServerException {
		int exitValue = control(null, "status");
		// -1 means bash could not be run, so the status is Unknown rather than Stopped.
		return exitValue == 0 ? ProcessStatus.Running : exitValue < 0 ? ProcessStatus.Unknown : ProcessStatus.Stopped;
	}

	/**
	 * Starts the server, with the action "start debug" when made for debugging.
	 */
	public boolean start() throws ServerException {
		// The debug form passes two words, so the control command sees start as $1 and debug as
		// $2.
		return (debug ? control(null, "start", "debug") : control(null, "start")) == 0;
	}

	public boolean stop() throws ServerException {
		return control(null, "stop") == 0;
	}

	/**
	 * Carries out a listener command for this server: START_* starts it, STOP_* stops it and any
	 * other command restarts it.
	 */
	public boolean execute(String command) throws ServerException {
		if (command.startsWith("START_")) {
			return start();
		}
		// These are prefix tests, so RESTART_* and any unknown command both fall through to
		// restart.
		return command.startsWith("STOP_") ? stop() : restart();
	}

	/**
	 * Stops the server if it runs, then starts it; if the stop fails, start is not attempted.
	 */
	public boolean restart() throws ServerException {
		ProcessStatus status = getStatus();
		if (status == ProcessStatus.Unknown) {
			throw new ServerException("Fail to determine " + title + " status.");
		}
		// Any status other than Running, including Stopped and ERROR, goes straight to start.
		return (status != ProcessStatus.Running || stop()) && start();
	}
}
