package com.dradevo.rtws.commons.util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.ProcessBuilder.Redirect;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Runs Linux init services with <code>service &lt;name&gt; status|start|stop</code> and returns
 * the exit code, which for status is 0 only while the service runs.
 */
public final class LinuxServiceUtil {

	private static Logger logger = LogManager.getLogger(LinuxServiceUtil.class);

	private LinuxServiceUtil() {
	}

	/**
	 * A nonzero status code is returned, not thrown.
	 */
	public static int statusService(String name) throws IOException {
		return execute(null, "service", name, "status");
	}

	public static int startService(String name) throws IOException {
		return execute(null, "service", name, "start");
	}

	public static int stopService(String name) throws IOException {
		return execute(null, "service", name, "stop");
	}

	/**
	 * Runs a command and waits for it to end. Its output, standard error included, is appended to
	 * output when one is given and is discarded otherwise, so a daemon the command leaves running
	 * cannot hold the call.
	 *
	 * @return the exit code
	 */
	public static int execute(StringBuilder output, String... command) throws IOException {
		// Merging standard error into standard output leaves one stream to drain.
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		if (output == null) {
			// When no output is wanted, the output is discarded instead of piped, so a full pipe
			// cannot block the command.
			builder.redirectOutput(Redirect.DISCARD);
		}
		Process process = builder.start();
		if (output != null) {
			// Reads to end of stream before waiting, so the command never blocks on a full pipe.
			output.append(IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8));
		}
		try {
			int exitValue = process.waitFor();
			logger.debug("Command " + Arrays.toString(command) + " exited with " + exitValue);
			return exitValue;
		} catch (InterruptedException e) {
			// Restores the interrupt flag, and keeps the declared IOException signature by
			// throwing InterruptedIOException.
			Thread.currentThread().interrupt();
			throw new InterruptedIOException("Interrupted while waiting for " + Arrays.toString(command));
		}
	}
}
