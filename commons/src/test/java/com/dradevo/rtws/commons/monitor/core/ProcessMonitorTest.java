/*
 * Drives process monitors by setting their control commands in the RtwsConfig singleton and
 * calling check(). A group monitor's status follows the exit code of its status command. The
 * master monitor keeps OK once set while its error messages change, and the empty monitor stays OK
 * even when set to ERROR. The elastic storage monitor reports a refused connection as an error.
 */
package com.dradevo.rtws.commons.monitor.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dradevo.rtws.commons.config.RtwsConfig;
import com.dradevo.rtws.commons.monitor.core.ManagedMonitor.MonitorStatus;
import com.dradevo.rtws.commons.monitor.process.ArbitaryProcessGroupMonitor;
import com.dradevo.rtws.commons.monitor.process.ElasticStorageMonitor;
import com.dradevo.rtws.commons.monitor.process.EmptyProcessMonitor;
import com.dradevo.rtws.commons.monitor.process.MasterMonitor;

import org.junit.Test;

/**
 * Monitor checks against control commands set for the test ("exit n;" exits with n).
 */
public class ProcessMonitorTest {

	/**
	 * The monitors read their control command from this shared instance at check time, which is
	 * why changing it between checks changes the result.
	 */
	private final RtwsConfig config = RtwsConfig.getInstance();

	@Test
	public void processGroupStatusFollowsTheExitCodeOfItsStatus() {
		ProcessMonitor monitor = new ArbitaryProcessGroupMonitor("group");
		// status command, monitor status, errors added
		String[][] cases = { { "exit 0;", "OK", "0" }, { "exit 1;", "ERROR", "1" }, { "exit 3;", "STOPPED", "1" }, { null, "UNKNOWN", "1" } };
		// Exit 0 maps to OK, 1 to ERROR and 3 to STOPPED, and with no command the status is
		// UNKNOWN; the one monitor is reused and the error count stays at 0 or 1, so errors are
		// counted per check.
		for (String[] c : cases) {
			config.setString("process.group.control", c[0]);
			monitor.check();
			assertEquals(c[1], monitor.getStatus().name());
			assertEquals(c[2], String.valueOf(monitor.getErrors().length));
		}
	}

	@Test
	public void statusStaysAsLastSetAndLockedStatusNeverChanges() {
		ProcessMonitor master = new MasterMonitor("master");
		assertEquals(MonitorStatus.UNKNOWN, master.getStatus());
		config.setString("master.control", "exit 0;");
		master.check();
		assertEquals(MonitorStatus.OK, master.getStatus());
		// A later exit 3 leaves the status OK but records that the server is not running.
		config.setString("master.control", "exit 3;");
		master.check();
		assertEquals(MonitorStatus.OK, master.getStatus());
		assertArrayEquals(new String[] { "Master server is not running." }, master.getErrors());
		// With no command the message becomes "not installed", replacing the earlier one, and the
		// status still reads OK.
		config.setString("master.control", null);
		master.check();
		assertEquals(MonitorStatus.OK, master.getStatus());
		assertArrayEquals(new String[] { "Master server is not installed on this instance." }, master.getErrors());

		ProcessMonitor empty = new EmptyProcessMonitor("empty");
		empty.check();
		// The empty monitor still reports OK after setStatus(ERROR).
		empty.setStatus(MonitorStatus.ERROR);
		assertEquals(MonitorStatus.OK, empty.getStatus());
	}

	@Test
	public void elasticStorageCheckReportsAClusterItCannotReach() {
		// nothing listens on localhost:9200 here
		ProcessMonitor elastic = new ElasticStorageMonitor("elastic");
		// The check records the connection failure message as its only error rather than throwing.
		elastic.check();
		assertArrayEquals(new String[] { "Connection refused" }, elastic.getErrors());
	}
}
