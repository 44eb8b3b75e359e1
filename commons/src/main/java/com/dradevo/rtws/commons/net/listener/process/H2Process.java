package com.dradevo.rtws.commons.net.listener.process;

/**
 * The H2 database server (see ControlledProcess; settings key h2.control).
 */
public class H2Process extends ControlledProcess {

	private H2Process() {
		// The prefix "h2" gives the settings key h2.control; debug is always off.
		super("h2", "H2", false);
	}

	public static H2Process newInstance() {
		return new H2Process();
	}
}
