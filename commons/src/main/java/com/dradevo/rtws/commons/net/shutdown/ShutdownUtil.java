package com.dradevo.rtws.commons.net.shutdown;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class ShutdownUtil {

	private ShutdownUtil() {
	}

	/**
	 * Writes the message in UTF-8 and flushes; the stream is left open.
	 */
	public static void writeToSocketStream(String message, OutputStream out) throws IOException {
		out.write(message.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}
}
