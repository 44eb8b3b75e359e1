package com.dradevo.rtws.commons.net.listener.process;

/**
 * The Jetty web server (see ControlledProcess; settings key jetty.control).
 */
public class JettyProcess extends ControlledProcess {

	private JettyProcess(boolean debug) {
		// The caller's debug flag is passed through; the prefix gives jetty.control.
		super("jetty", "Jetty", debug);
	}

	public static JettyProcess newInstance(boolean debug) {
		return new JettyProcess(debug);
	}
}
