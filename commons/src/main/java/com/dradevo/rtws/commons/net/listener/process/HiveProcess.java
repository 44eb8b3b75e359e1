package com.dradevo.rtws.commons.net.listener.process;

/**
 * The Hive server (see ControlledProcess; settings key hive.control).
 */
public class HiveProcess extends ControlledProcess {

	private HiveProcess() {
		// The prefix "hive" gives the settings key hive.control; debug is always off.
		super("hive", "Hive", false);
	}

	public static HiveProcess newInstance() {
		return new HiveProcess();
	}
}
