package com.dradevo.rtws.commons.net.listener.process;

import com.dradevo.rtws.commons.net.listener.exception.ServerException;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * The group of processes this instance starts at boot (see ControlledProcess; settings key
 * process.group.control). Its status exits with the LSB codes: 0 while the group runs, 1 or 2 when
 * it died after starting (see /var/log/rtws_start.log) and 3 when it is stopped.
 */
public class ArbitaryProcess extends ControlledProcess {

	private static Logger logger = LogManager.getLogger(ArbitaryProcess.class);

	private ArbitaryProcess() {
		// Never made for debugging, so start passes only "start".
		super("process.group", "Process group", false);
	}

	public static ArbitaryProcess newInstance() {
		return new ArbitaryProcess();
	}

	/**
	 * Unknown for any other exit code, or when no control command is set or it cannot be run.
	 */
	@Override
	public ProcessStatus getStatus() {
		try {
			// An unset control key throws and is caught below. A bash failure gives -1, which
			// falls to the default case.
			switch (control(null, "status")) {
				case 0:
					return ProcessStatus.Running;
				case 1:
				case 2:
					return ProcessStatus.ERROR;
				case 3:
					return ProcessStatus.Stopped;
				default:
					return ProcessStatus.Unknown;
			}
		} catch (ServerException e) {
			logger.warn(e.getMessage());
			return ProcessStatus.Unknown;
		}
	}
}
