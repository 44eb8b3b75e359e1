package com.dradevo.rtws.commons.net.listener.process;

/**
 * The Hadoop job tracker (see ControlledProcess; settings key jobtracker.control).
 */
public class JobTrackerProcess extends ControlledProcess {

	private JobTrackerProcess() {
		// The prefix "jobtracker" gives the settings key jobtracker.control; debug is always off.
		super("jobtracker", "JobTracker", false);
	}

	public static JobTrackerProcess newInstance() {
		return new JobTrackerProcess();
	}
}
