package com.dradevo.rtws.commons.util;

import java.io.File;
import java.net.Socket;

/**
 * Sends the listing of a log directory to a client socket when run.
 */
public interface LogDirectoryListingSender extends Runnable {

	/**
	 * Sets which directory run lists and which socket receives the listing.
	 */
	void setLogDirectory(File directory, Socket socket);
}
