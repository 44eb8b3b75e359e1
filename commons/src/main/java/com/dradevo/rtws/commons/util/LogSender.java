package com.dradevo.rtws.commons.util;

import java.io.File;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Sends lines start to end of a log file to a stream or client socket when run.
 */
public interface LogSender extends Runnable {

	/**
	 * Sets the file and the line range that run sends.
	 */
	void setLogFile(File log, int start, int end, OutputStream os);

	void setLogFile(File log, int start, int end, Socket socket);
}
