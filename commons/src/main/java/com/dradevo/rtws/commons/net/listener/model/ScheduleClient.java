package com.dradevo.rtws.commons.net.listener.model;

import com.dradevo.rtws.commons.net.listener.ClientConnection;
import com.dradevo.rtws.commons.net.listener.exception.ServerException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONObject;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Runs named tasks, each a listener request, after a delay and then every period (in
 * milliseconds) when one is given, through the same dispatch as a client's request. Tasks are
 * accepted once startup() has run.
 */
public enum ScheduleClient {

	INSTANCE;

	private static Logger logger = LogManager.getLogger(ScheduleClient.class);

	/**
	 * A concurrent map, because delete runs without the lock that schedule holds.
	 */
	private final Map<String, ScheduledFuture<?>> tasks = new ConcurrentHashMap<String, ScheduledFuture<?>>();
	private ScheduledExecutorService scheduler;

	public synchronized boolean startup() {
		if (scheduler == null) {
			// A repeated startup keeps the existing scheduler and its tasks. A single thread runs
			// every task, so a slow task delays the others.
			scheduler = Executors.newSingleThreadScheduledExecutor();
		}
		return true;
	}

	/**
	 * Schedules the task under the name, replacing the task scheduled under it before; a period of
	 * 0 or less runs it once.
	 */
	public synchronized void schedule(final String name, JSONObject task, long delay, long period) throws ServerException {
		if (scheduler == null) {
			throw new ServerException("The schedule client is not started.");
		}
		// The task is serialized once here, so later changes to the JSONObject do not reach its
		// runs.
		final String request = task.toString();
		Runnable run = new Runnable() {
			@Override
			public void run() {
				// A null socket marks this as a scheduled task for the executors.
				logger.info("Scheduled task " + name + " answered " + ClientConnection.execute(request, null));
			}
		};
		ScheduledFuture<?> future = period > 0 ? scheduler.scheduleAtFixedRate(run, delay, period, TimeUnit.MILLISECONDS)
				: scheduler.schedule(run, delay, TimeUnit.MILLISECONDS);
		// The new task is scheduled before the old one is cancelled. cancel(false) lets a run
		// already in progress finish.
		ScheduledFuture<?> old = tasks.put(name, future);
		if (old != null) {
			old.cancel(false);
		}
	}

	/**
	 * @return false when no task is scheduled under the name
	 */
	public boolean delete(String name) {
		ScheduledFuture<?> task = tasks.remove(name);
		// Also false when the task has already finished, such as a one-off that ran. The entry is
		// removed either way.
		return task != null && task.cancel(false);
	}
}
