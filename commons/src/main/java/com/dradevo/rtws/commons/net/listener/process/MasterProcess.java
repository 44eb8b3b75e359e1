package com.dradevo.rtws.commons.net.listener.process;

/**
 * The master server (see ControlledProcess; settings key master.control).
 */
public class MasterProcess extends ControlledProcess {

	private MasterProcess() {
		// The prefix "master" gives the settings key master.control; debug is always off.
		super("master", "Master", false);
	}

	public static MasterProcess newInstance() {
		return new MasterProcess();
	}
}
