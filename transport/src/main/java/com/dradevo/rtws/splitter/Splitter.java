package com.dradevo.rtws.splitter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Splits an input stream into messages, one per line.
 */
public class Splitter {

	private BufferedReader reader;

	/**
	 * Starts splitting a new stream. The stream is left open for its owner to close.
	 */
	public void setInputStream(InputStream in) {
		// Bytes are read as UTF-8, whatever the platform default is.
		this.reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
	}

	/**
	 * Returns the next message with a line feed at its end, so that appended messages stay one per
	 * line, or null at the end of the stream.
	 */
	public String split() throws IOException {
		// readLine drops \n, \r\n or \r, so every message ends in a plain \n; an empty line gives
		// "\n".
		String line = reader.readLine();
		return line == null ? null : line + "\n";
	}
}
