/*
 * Controls a Rexster server by running shell scripts, and detects it by looking for its main class
 * in jps output run as the rtws user. start and stop share one static lock across all instances,
 * so only one of them runs at a time in the JVM; a second caller fails fast with ServerException
 * instead of waiting. Each launches a script, waits, then polls getStatus until the wanted state
 * appears or the attempts run out. restart combines them and releases the lock between stop and
 * start.
 */
package com.dradevo.rtws.commons.net.listener.process;

import com.dradevo.rtws.commons.net.listener.exception.ServerException;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Manages the Titan Rexster Server via the shell commands.
 */
public class TitanNodeProcess {

	/**
	 * Static, so every instance shares it; it is taken with tryLock and never blocks.
	 */
	private static final Lock lock = new ReentrantLock();
	private static final String SERVICE_CLASS = "com.tinkerpop.rexster.Application";
	private static final int ONE_MINUTE = 1000 * 60;
	
	private static final String REXSTER_SERVER_START_SCRIPT = "/usr/local/rtws/commons-core/bin/boot/titan_start.sh";
	private static final String REXSTER_SERVER_STOP_SCRIPT = "/usr/local/rtws/commons-core/bin/boot/titan_stop.sh";
	
	private Logger logger = LogManager.getLogger(getClass());
	
	public static enum TitanNodeStatus {
		Running, Stopped, Unknown
	}
	
	public static TitanNodeProcess newInstance() {
		return new TitanNodeProcess();
	}
	
	public TitanNodeStatus getStatus() throws ServerException {
		TitanNodeStatus status = TitanNodeStatus.Unknown;
		// grep exits 0 only when a line of jps -l output contains the class name, which getStatus
		// maps to Running.
		String command = String.format("sudo -u rtws /usr/bin/jps -l | grep %s", SERVICE_CLASS);
		Process process = null;
		try {
			logger.debug("Executing check Titan node process command '/bin/bash -c " + command + "'");
			process = new ProcessBuilder("/bin/bash", "-c", command).start();
			// wait needs the monitor of the object it waits on; this pauses up to one minute on
			// the process object before the exit value is read.
			synchronized(process) {
				process.wait(ONE_MINUTE);
			}			
			// Throws IllegalThreadStateException if the command has not finished; the catch below
			// then leaves the status Unknown.
			int exitValue = process.exitValue();
			logger.debug("Check Titan node process completed with exit value " + exitValue);
			status = exitValue == 0 ? TitanNodeStatus.Running : TitanNodeStatus.Stopped;
		} catch (Exception ex) {
			logger.error("Failed to get Titan node status.", ex);
		} finally {
			if (process != null) {
				// Ends the shell if it is still running, including on the failure path.
				process.destroy();
			}
		}
		return status;
	}
	
	public boolean start() throws ServerException {
		TitanNodeStatus status = this.getStatus();
		// Already running counts as success without touching the lock or running the script.
		if (status == TitanNodeStatus.Running) {
			return true;
		}
		if (lock.tryLock()) {
			try {
				logger.debug("Executing start Titan Server command '/bin/bash -c " + REXSTER_SERVER_START_SCRIPT + "'.");
				Process process = new ProcessBuilder("/bin/bash", "-c", REXSTER_SERVER_START_SCRIPT).start();				
				synchronized(process) {
					process.wait(ONE_MINUTE);
				}
				try {
					// Gives the server ten seconds before the first check.
					Thread.sleep(10000);
				} catch (InterruptedException ie) {
					logger.debug("Waiting for Titan Server to startup was interrupted.", ie);
				}
				// Makes up to 20 checks three seconds apart, about 60 seconds of sleep after the
				// initial 10, plus the time each getStatus call takes.
				for (int i = 0; i < 20; i++) {
					TitanNodeStatus started = this.getStatus();
					if (started == TitanNodeStatus.Running) {
						return true;
					}
					try {
						Thread.sleep(3000);
					} catch(InterruptedException ie) {
						logger.debug("Get Titan Server status wait was interrupted.", ie);
					}
				}				
			} catch (Exception ex) {
				logger.error("Failed to start Titan Server.", ex);
			} finally {
				// Released on every path, including the early return from inside the loop.
				lock.unlock();
			}
		} else {
			// Thrown when another start or stop holds the lock at that moment.
			throw new ServerException("Failed to acquire lock on the Titan Server resource.");
		}
		return false;
	}
	
	public boolean stop() throws ServerException {
		TitanNodeStatus status = this.getStatus();
		if (status == TitanNodeStatus.Stopped) {
			return true;
		}
		if (lock.tryLock()) {
			try {
				logger.debug("Executing stop Titan Server command '/bin/bash -c " + REXSTER_SERVER_STOP_SCRIPT + "'.");
				Process process = new ProcessBuilder("/bin/bash", "-c", REXSTER_SERVER_STOP_SCRIPT).start();
				synchronized(process) {
					process.wait(ONE_MINUTE);					
				}				
				// Makes up to 20 checks 15 seconds apart, about five minutes of sleep in the worst
				// case, with no initial delay as in start.
				for (int i = 0; i < 20; i++) {
					TitanNodeStatus current = this.getStatus();
					if (current == TitanNodeStatus.Stopped) {
						return true;
					}
					try {
						Thread.sleep(15000);
					} catch(InterruptedException ie) {
						logger.debug("Get Titan Server status wait was interrupted.", ie);
					}
				}				
			} catch (Exception ex) {
				logger.error("Failed to stop Titan Server.", ex);
			} finally {
				lock.unlock();
			}
		} else {
			throw new ServerException("Failed to acquire lock on the Titan Server resource.");
		}
		// Reached when polling runs out or an exception was logged.
		return false;
	}
	
	public boolean restart() throws ServerException {
		TitanNodeStatus status = this.getStatus();
		if (status == TitanNodeStatus.Stopped) {
			return this.start();
		} else if (status == TitanNodeStatus.Running) {
			// start is skipped if stop returns false; between the two calls the lock is free, so
			// another caller can take it.
			return this.stop() && this.start();
		} else {
			throw new ServerException("Failed to determine titan node status.");
		}
	}
}
