/*
 * Runs the node's command listener. main starts the status monitors, then starts the schedule
 * client on its own thread unless the instance is marked as NAT, and then blocks in startServer.
 * startServer accepts SSL connections until an SSLException ends the loop. Port and pool size come
 * from the listener.port and listener.poolSize system properties, with defaults of 5555 and 10.
 * Startup waits in five-second steps until the keystore and truststore settings from RtwsConfig
 * are present and their files exist. Each accepted socket goes to a ClientConnection on a
 * fixed-size pool, so at most poolSize clients are served at once and later ones wait in the
 * pool's queue.
 */
package com.dradevo.rtws.commons.net.listener;

import com.dradevo.rtws.commons.config.RtwsConfig;
import com.dradevo.rtws.commons.config.UserDataProperties;
import com.dradevo.rtws.commons.net.listener.common.CommandListenerMonitorAccess;
import com.dradevo.rtws.commons.net.listener.model.ScheduleClient;
import com.dradevo.rtws.commons.net.listener.util.FileUtil;
import com.dradevo.rtws.commons.net.listener.util.ParameterUtil;
import com.dradevo.rtws.commons.net.ssl.SslContext;
import com.dradevo.rtws.commons.repository.tools.ContentDownloader;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ServerSocketFactory;
import javax.net.ssl.SSLException;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Accepts client connections on an SSL server socket and hands each one to a
 * ClientConnection running on a thread pool.
 */
public class CommandListener {

	private static Logger logger = LogManager.getLogger(CommandListener.class);

	/**
	 * A missing property returns 5555 without a warning. A value that cannot be parsed, such as
	 * "abc", logs a warning and also returns 5555.
	 */
	private static int getServerPort() {
		try {
			String configPort = System.getProperty("listener.port");

			if (configPort == null) {
				return 5555;
			}

			return Integer.parseInt(configPort);
		} catch (Exception ex) {
			logger.warn("Property 'listener.port' was not found or value is invalid, defaulting to 5555.", ex);
			return 5555;
		}
	}

	/**
	 * Values of zero or less are returned as they are, but Executors.newFixedThreadPool in
	 * startServer then throws IllegalArgumentException.
	 */
	private static int getPoolSize() {
		try {
			String poolSize = System.getProperty("listener.poolSize");

			if (poolSize == null) {
				return 10;
			}

			return Integer.parseInt(poolSize);
		} catch (Exception ex) {
			logger.warn("Property 'listener.poolSize' was not found or value is invalid, defaulting to 10.", ex);
			return 10;
		}
	}

	/**
	 * initialize is called before the underlying context is read, so that the server socket
	 * factory is built from the loaded stores.
	 */
	private static ServerSocketFactory getServerSocketFactory() {
		SslContext sslContext = getSslContext();
		sslContext.initialize();
		return sslContext.getSslContext().getServerSocketFactory();
	}

	/**
	 * Loops until all four values are non-null and both store files exist, so startup blocks here
	 * while the configuration is missing. The listener.* settings are preferred; if any of them is
	 * missing, all four are replaced by the shutdown.* settings, so the two sets are never mixed.
	 * Once a complete set has been read it is kept, and later passes only wait for its files to
	 * appear.
	 */
	private static SslContext getSslContext() {
		String keyStore = null;
		String keyStorePwd = null;
		String trustStore = null;
		String trustStorePwd = null;

		while (true) {
			if (ParameterUtil.anyNull(keyStore, keyStorePwd, trustStore, trustStorePwd)) {
				keyStore = RtwsConfig.getInstance().getString("listener.keystore");
				keyStorePwd = RtwsConfig.getInstance().getString("listener.keystore.password");
				trustStore = RtwsConfig.getInstance().getString("listener.truststore");
				trustStorePwd = RtwsConfig.getInstance().getString("listener.truststore.password");
			}

			if (ParameterUtil.anyNull(keyStore, keyStorePwd, trustStore, trustStorePwd)) {
				keyStore = RtwsConfig.getInstance().getString("shutdown.keystore");
				keyStorePwd = RtwsConfig.getInstance().getString("shutdown.keystore.password");
				trustStore = RtwsConfig.getInstance().getString("shutdown.truststore");
				trustStorePwd = RtwsConfig.getInstance().getString("shutdown.truststore.password");
			}

			if (!ParameterUtil.anyNull(keyStore, keyStorePwd, trustStore, trustStorePwd) && FileUtil.exists(keyStore, trustStore)) {
				break;
			}

			logger.info("Cannot find the keystore and truststore to start the command listener. Will wait 5 seconds and retry ...");
			try {
				Thread.sleep(5000);
			} catch (InterruptedException ie) {
				// An interrupt is only logged, and the loop retries at once without the
				// five-second wait.
				logger.error("Fail to wait 5 seconds before attempting to load keystore and truststore.", ie);
			}
		}

		return new SslContext(keyStore, keyStorePwd, trustStore, trustStorePwd);
	}

	/**
	 * If the port cannot be bound, the whole process exits with status 1; the return of null after
	 * System.exit is only there to satisfy the compiler.
	 */
	private static ServerSocket createServerSocket(ServerSocketFactory factory, int port) {
		ServerSocket socket;
		try {
			socket = factory.createServerSocket(port);
		} catch (IOException ioe) {
			String errorMsg = "Could not listen on port: " + port + ".";
			logger.error(errorMsg);
			System.err.println("ERROR: " + errorMsg);
			System.exit(1);
			return null;
		}
		return socket;
	}

	/**
	 * Starts the listener to listen for commands
	 */
	public static void startServer(int port, int poolSize) {

		logger.info("Starting command listener on port " + port + " with pool size " + poolSize + ".");

		ServerSocket server = createServerSocket(getServerSocketFactory(), port);

		ExecutorService pool = Executors.newFixedThreadPool(poolSize);
		try {
			while (true) {
				try {
					logger.info("Waiting for connection ...");
					// accept blocks until a client connects. The ClientConnection is built on this
					// thread and then run on a pool thread.
					pool.execute(new ClientConnection(server.accept()));
				} catch (SSLException ssle) {
					// SSLException is a subclass of IOException, so its catch must come first. It
					// ends the loop, while any other IOException is logged and accepting goes on.
					logger.error("Received ssl exception, exiting listener.", ssle);
					break;
				} catch (IOException ioe) {
					logger.error("Error accepting client connection", ioe);
				}
			}
		} finally {
			// shutdown stops new tasks from being taken but lets connections already queued or
			// running finish, and the server socket is closed after that.
			pool.shutdown();
			try {
				server.close();
			} catch (Exception ex) {
				logger.error("Fail to close server socket.", ex);
			}
		}
	}

	// ---- Monitors ----

	private static void startMonitors() {
		// The process group monitor starts only when no content download is pending, as decided by
		// instanceRequiresContentDownload.
		CommandListenerMonitorAccess.getInstance().startSystemStatusMonitor();
		CommandListenerMonitorAccess.getInstance().startPipelineStatusMonitor();
		CommandListenerMonitorAccess.getInstance().startNonfatalMonitor();
		
		if (!instanceRequiresContentDownload()) {
			CommandListenerMonitorAccess.getInstance().startProcessGroupMonitor();
		}
	}

	/**
	 * Returns true only when one of the two install directories exists and the ContentDownloader
	 * completion file is missing. For example, if /usr/local/rtws/transport exists and there is no
	 * completion file, the result is true; if neither directory exists, the result is false.
	 */
	private static boolean instanceRequiresContentDownload() {
		String fs = System.getProperty("file.separator");
		
		String[] contentDownloaderLocations = {
			fs + "usr" + fs + "local" + fs + "rtws" + fs + "transport",
			fs + "usr" + fs + "local" + fs + "rtws" + fs + "ingest" 
		};
		
		// First, look for any of the ContentDownloader install locations; if they aren't there, it's not a transport
		// or an ingest instance.
		for (String location : contentDownloaderLocations) {
			File contentDownloaderInstallLocation = new File(location);
			if (contentDownloaderInstallLocation.exists()) {
				// Found an install directory.
				File contentDownloaderCompletionFile = new File(ContentDownloader.COMPLETION_FILE_PATH);
				if (!contentDownloaderCompletionFile.exists()) {
					// The ContentDownloader isn't done with its job, so the instance is booting 
					// but hasn't completed dependency download.
					return true;
				}
				// Both locations use the same completion file, so the first directory found
				// settles the answer.
				break;
			}
		}
		
		// Evidence suggests this is not a transport or an ingest instance.
		return false;
	}
	
	// ---- Schedule Client ----

	private static void startScheduleClient() {
		// The schedule client is skipped only when RTWS_IS_NAT equals "true", ignoring case; a
		// missing value counts as not NAT.
		String nat = UserDataProperties.getInstance().getString("RTWS_IS_NAT");
		// Do not start the schedule client on NAT
		if (nat == null || !nat.equalsIgnoreCase("true")) {
			// Running this on a different thread since it is blocking
			new ScheduleClientStarter().start();
		}
	}

	/**
	 * Runs the blocking ScheduleClient startup off the main thread. Exceptions are logged, and a
	 * false result from startup logs nothing.
	 */
	private static class ScheduleClientStarter extends Thread {

		@Override
		public void run() {
			try {
				if (ScheduleClient.INSTANCE.startup()) {
					logger.info("Schedule client started.");
				}
			} catch (Exception ex) {
				logger.error("Failed to start schedule service. Schedule commands will not be accepted.", ex);
			}
		}

	}

	// ---- Main ----

	public static void main(String[] args) {
		// The monitors and the schedule client must start first, because startServer blocks for as
		// long as the listener runs.
		startMonitors();
		startScheduleClient();
		startServer(getServerPort(), getPoolSize());
	}

}
