package com.dradevo.rtws.commons.net.listener.process;

/**
 * The Hue web server (see ControlledProcess; settings key hue.control).
 */
public class HueProcess extends ControlledProcess {

	private HueProcess() {
		// The prefix "hue" gives the settings key hue.control; debug is always off.
		super("hue", "Hue", false);
	}

	public static HueProcess newInstance() {
		return new HueProcess();
	}
}
