/*
 * Starts an RMI registry and a JMX connector server over the platform MBean server on a free port,
 * starts a monitor and reads it back remotely. A connection from JmxConnectionFactoryImpl,
 * configured with host and port, is used to query, proxy and read attributes. A second client,
 * JmxConnection, is pointed at the full service URL. The server is stopped in finally whatever the
 * assertions do, and a second test expects IOException when no agent listens on the port.
 */
package com.dradevo.rtws.commons.net.jmx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dradevo.rtws.commons.monitor.process.EmptyProcessMonitor;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;

import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.Test;

/**
 * The path of JMXBeanAttributeViewer and HadoopSafemodeMonitor to a started monitor, through a
 * JMX connector server on a free port.
 */
public class JmxConnectionFactoryImplTest {

	/**
	 * Binding port 0 lets the system pick a free port; the socket is closed and only the number is
	 * returned.
	 */
	private static int freePort() throws IOException {
		try (ServerSocket free = new ServerSocket(0)) {
			return free.getLocalPort();
		}
	}

	@Test
	public void readsAStartedMonitorOverRemoteJmx() throws Exception {
		int port = freePort();
		// The registry has to be on the port before the connector server starts, because the
		// service URL looks up jmxrmi in the RMI registry at that port.
		LocateRegistry.createRegistry(port);
		String url = "service:jmx:rmi:///jndi/rmi://localhost:" + port + "/jmxrmi";
		JMXConnectorServer server = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL(url), null,
				ManagementFactory.getPlatformMBeanServer());
		server.start();
		try {
			// Starting the monitor is what lets the query below find it under
			// rtws.dradevo.com:type=ViewedMonitor.
			new EmptyProcessMonitor("ViewedMonitor").start();
			ObjectName name = new ObjectName("rtws.dradevo.com:type=ViewedMonitor");
			JmxConnectionFactoryImpl factory = new JmxConnectionFactoryImpl();
			factory.setHost("localhost");
			factory.setPort(port);
			try (JmxMBeanServerConnection connection = factory.getConnection()) {
				assertEquals(1, connection.queryNames(new ObjectName("rtws.dradevo.com:type=ViewedMonitor"), null).size());
				MBeanProxy proxy = connection.proxy(name);
				// the first check runs on the monitor's own thread
				for (int i = 0; i < 50 && !"OK".equals(proxy.getAttribute("Status")); i++) {
					Thread.sleep(100);
				}
				assertEquals("OK", proxy.getAttribute("Status"));
				// Errors is read through the connection rather than the proxy and must be an empty
				// String array.
				assertArrayEquals(new String[0], (String[]) connection.getAttribute(name, "Errors"));
			}
			JmxConnection connection = new JmxConnection();
			connection.setJmxUrl(url);
			// JmxConnection takes the whole service URL instead of host and port and reaches the
			// same bean.
			assertTrue(connection.connectToBeanServer().isRegistered(name));
			connection.closeConnection();
		} finally {
			server.stop();
		}
	}

	@Test(expected = IOException.class)
	public void failsWhereNoAgentListens() throws Exception {
		JmxConnectionFactoryImpl factory = new JmxConnectionFactoryImpl();
		// No host is set and nothing listens on the new free port, so getConnection fails with
		// IOException.
		factory.setPort(freePort());
		factory.getConnection();
	}
}
