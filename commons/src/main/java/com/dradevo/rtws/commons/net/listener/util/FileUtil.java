package com.dradevo.rtws.commons.net.listener.util;

import java.io.File;

public final class FileUtil {

	private FileUtil() {
	}

	/**
	 * @return true if every one of the files exists
	 */
	public static boolean exists(String... paths) {
		// No paths gives true; a null path throws NullPointerException.
		for (String path : paths) {
			if (!new File(path).exists()) {
				return false;
			}
		}
		return true;
	}
}
