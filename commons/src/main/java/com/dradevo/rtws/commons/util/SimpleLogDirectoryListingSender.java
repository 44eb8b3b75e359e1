/*
 * Builds a JSON listing of the regular files in the directory given to setLogDirectory and writes
 * it to that socket's output stream when run; setLogDirectory must come first. ShutdownUtil
 * flushes the stream and leaves it open.
 */
package com.dradevo.rtws.commons.util;

import com.dradevo.rtws.commons.net.shutdown.ShutdownUtil;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;

import net.sf.json.util.JSONUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends the names of the files in a directory, sorted, as
 * <code>{"directory":"&lt;path&gt;","files":["&lt;name&gt;",...]}</code>, or
 * <code>{"directory":"&lt;path&gt;","error":"Not a directory"}</code>.
 */
public class SimpleLogDirectoryListingSender implements LogDirectoryListingSender {

	private Logger logger = LoggerFactory.getLogger(getClass());

	private File directory;
	private Socket socket;

	@Override
	public void setLogDirectory(File directory, Socket socket) {
		this.directory = directory;
		this.socket = socket;
	}

	@Override
	public void run() {
		StringBuilder json = new StringBuilder("{\"directory\":").append(JSONUtils.quote(directory.getAbsolutePath()));
		// listFiles returns null when the path is not a directory or cannot be listed, which
		// selects the error branch.
		File[] files = directory.listFiles();
		if (files == null) {
			json.append(",\"error\":\"Not a directory\"");
		} else {
			// File order is by abstract pathname, so names come out sorted lexicographically.
			Arrays.sort(files);
			String separator = "";
			json.append(",\"files\":[");
			for (File file : files) {
				// Subdirectories are skipped; the separator stays empty until the first file is
				// written.
				if (file.isFile()) {
					json.append(separator).append(JSONUtils.quote(file.getName()));
					separator = ",";
				}
			}
			json.append("]");
		}
		try {
			// Both branches leave the object open, so the closing brace is added here; a failed
			// write is only logged.
			ShutdownUtil.writeToSocketStream(json.append("}").toString(), socket.getOutputStream());
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
	}
}
