package com.dradevo.rtws.commons.net.listener.process;

import com.dradevo.rtws.commons.net.listener.exception.ServerException;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * The group of processes this instance starts at boot (see ControlledProcess; settings key
 * process.group.control). Its status exits 0 while the group runs, 3 (LSB "not running") when it
 * is stopped and with any other code when starting it failed (see /var/log/rtws_start.log).
 */
public class ArbitaryProcess extends ControlledProcess {

	private static Logger logger = LogManager.getLogger(ArbitaryProcess.class);

	private ArbitaryProcess() {
		super("process.group", "Process group", false);
	}

	public static ArbitaryProcess newInstance() {
		return new ArbitaryProcess();
	}

	/**
	 * Unknown when the status cannot be run or no control command is set.
	 */
	@Override
	public ProcessStatus getStatus() {
		try {
			int exitValue = control(null, "status");
			return exitValue == 0 ? ProcessStatus.Running : exitValue == 3 ? ProcessStatus.Stopped
					: exitValue < 0 ? ProcessStatus.Unknown : ProcessStatus.ERROR;
		} catch (ServerException e) {
			logger.warn(e.getMessage());
			return ProcessStatus.Unknown;
		}
	}
}
