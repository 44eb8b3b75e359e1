/*
 * Streams a range of lines of one log file as JSON to an output stream or a client socket. Call
 * one of the setLogFile methods, then run. A file that is missing or unreadable gets a plain text
 * line instead of JSON. Only the file reader is closed; the output is flushed and kept open.
 */
package com.dradevo.rtws.commons.util;

import com.dradevo.rtws.commons.net.shutdown.ShutdownUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import net.sf.json.util.JSONUtils;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends the lines from start (inclusive) to end (exclusive) of a log file, counted from 0, as one
 * JSON object <code>{"log":"&lt;path&gt;","&lt;line&gt;":"&lt;text&gt;",...}</code>, the shape
 * TailingLogSender writes. The stream is flushed and left open for the next sender.
 */
public class SimpleLogSender implements LogSender {

	private Logger logger = LoggerFactory.getLogger(getClass());

	private File log;
	private int start;
	private int end;
	private OutputStream os;
	private Socket socket;

	@Override
	public void setLogFile(File log, int start, int end, OutputStream os) {
		this.log = log;
		this.start = start;
		this.end = end;
		this.os = os;
	}

	@Override
	public void setLogFile(File log, int start, int end, Socket socket) {
		// The cast picks the stream overload and clears any stream set earlier; run uses the
		// socket's stream whenever a socket is set.
		setLogFile(log, start, end, (OutputStream) null);
		this.socket = socket;
	}

	@Override
	public void run() {
		BufferedReader reader = null;
		try {
			OutputStream out = socket != null ? socket.getOutputStream() : os;
			// This reply is plain text, not JSON.
			if (!log.isFile() || !log.canRead()) {
				ShutdownUtil.writeToSocketStream("Unable to transmit log: " + log.getAbsolutePath() + "\n", out);
				return;
			}
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(log), StandardCharsets.UTF_8));
			// The writer is flushed but never closed, since closing it would close the shared
			// output stream.
			Writer writer = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
			writer.write("{\"log\":" + JSONUtils.quote(log.getAbsolutePath()));
			String line;
			// Reading stops at end or at end of file, and lines before start are read only to be
			// skipped. With start 2 and end 4 on a ten-line file, only keys "2" and "3" are
			// written; an end of Integer.MAX_VALUE reads to the end of the file.
			for (int i = 0; i < end && (line = reader.readLine()) != null; i++) {
				if (i >= start) {
					writer.write(",\"" + i + "\":" + JSONUtils.quote(line));
				}
			}
			writer.write("}");
			writer.flush();
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		} finally {
			// Only the reader is closed here.
			IOUtils.closeQuietly(reader);
		}
	}
}
