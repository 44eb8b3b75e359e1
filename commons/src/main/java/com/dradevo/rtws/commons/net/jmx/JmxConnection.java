/*
 * Keeps one JMX service URL and the last connection opened to it: connectToBeanServer connects
 * through JmxConnectionFactoryImpl, whose close shuts the connector, and closeConnection closes
 * and forgets that connection.
 */
package com.dradevo.rtws.commons.net.jmx;

import java.io.IOException;

import javax.management.MBeanServerConnection;

/**
 * One connection to the JMX agent at a service URL.
 */
public class JmxConnection {

	private String jmxUrl;
	private JmxMBeanServerConnection connection;

	public String getJmxUrl() {
		return jmxUrl;
	}

	public void setJmxUrl(String jmxUrl) {
		this.jmxUrl = jmxUrl;
	}

	public MBeanServerConnection connectToBeanServer() throws IOException {
		connection = new JmxConnectionFactoryImpl().getConnection(jmxUrl);
		return connection;
	}

	public void closeConnection() throws IOException {
		if (connection != null) {
			connection.close();
			// Forgetting it makes a repeated close do nothing.
			connection = null;
		}
	}
}
