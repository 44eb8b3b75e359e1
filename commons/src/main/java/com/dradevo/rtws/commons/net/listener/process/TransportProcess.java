package com.dradevo.rtws.commons.net.listener.process;

/**
 * The transport server (see ControlledProcess; settings key transport.control).
 */
public class TransportProcess extends ControlledProcess {

	private TransportProcess() {
		// The prefix "transport" gives the settings key transport.control; debug is always off.
		super("transport", "Transport", false);
	}

	public static TransportProcess newInstance() {
		return new TransportProcess();
	}
}
