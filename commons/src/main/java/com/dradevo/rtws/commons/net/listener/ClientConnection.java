package com.dradevo.rtws.commons.net.listener;

import com.dradevo.rtws.commons.net.shutdown.ShutdownUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Reads one request, a JSON object <code>{"command": NAME, ...}</code> on one line, runs it with
 * the executor CommandExecutorMapper maps its command to, writes the answer and closes the socket.
 */
public class ClientConnection implements Runnable {

	private static Logger logger = LogManager.getLogger(ClientConnection.class);

	private final Socket socket;

	public ClientConnection(Socket socket) {
		this.socket = socket;
	}

	@Override
	public void run() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			// Only the first line is read; anything the client sends after it is ignored.
			JSONObject answer = execute(in.readLine(), socket);
			if (answer != null) {
				// Ends with a newline so that a client reading one line receives the whole answer.
				ShutdownUtil.writeToSocketStream(answer + "\n", socket.getOutputStream());
			}
		} catch (IOException e) {
			logger.error("Cannot answer client " + socket.getRemoteSocketAddress(), e);
		} finally {
			// Closed in every case, including when the executor has already answered on the socket
			// itself.
			IOUtils.closeQuietly(socket);
		}
	}

	/**
	 * Runs one request.
	 *
	 * @param client the client socket, or null for a scheduled task
	 * @return <code>{"command": NAME, "result": ...}</code>, or <code>{"command": NAME, "error":
	 *         "..."}</code> when the request fails, or null when the executor answered the client
	 *         itself
	 */
	public static JSONObject execute(String request, Socket client) {
		JSONObject answer = new JSONObject();
		try {
			JSONObject json = JSONObject.fromObject(request);
			// A missing command gives null, which findExecutorClass maps to InvalidCommandExecutor
			// unless null was registered.
			String command = json.optString("command", null);
			// Set before execution, so a failed request still echoes its command.
			answer.element("command", command);
			logger.info("Running command " + command);
			// A new executor for each request, built through its no-argument constructor; if it
			// cannot be built, the reflection exception becomes the error answer.
			Object result = CommandExecutorMapper.findExecutorClass(command).getDeclaredConstructor().newInstance().execute(json, client);
			if (result == null) {
				return null;
			}
			answer.element("result", result);
		} catch (Exception e) {
			logger.error("Command failed: " + request, e);
			// String.valueOf turns a null message into the text "null".
			answer.element("error", String.valueOf(e.getMessage()));
		}
		return answer;
	}
}
