/*
 * Declares three ways to open a JmxMBeanServerConnection: with no arguments, from a URL, or from a
 * host, port and URL.
 */
package com.dradevo.rtws.commons.net.jmx;

import java.io.IOException;

public interface JmxConnectionFactory {

	JmxMBeanServerConnection getConnection() throws IOException;
	JmxMBeanServerConnection getConnection(String url) throws IOException;
	JmxMBeanServerConnection getConnection(String host, int port, String url) throws IOException;
}
