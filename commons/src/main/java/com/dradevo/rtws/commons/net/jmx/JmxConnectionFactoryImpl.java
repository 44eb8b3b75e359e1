package com.dradevo.rtws.commons.net.jmx;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Connects to a remote JMX agent, such as a JVM started with -Dcom.sun.management.jmxremote.port,
 * whose connector is bound in the RMI registry at host:port.
 */
public class JmxConnectionFactoryImpl implements JmxConnectionFactory {

	private String host = "localhost";
	/**
	 * There is no default port, so an unset port is 0.
	 */
	private int port;

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * Connects to the agent at the host and port set.
	 */
	@Override
	public JmxMBeanServerConnection getConnection() throws IOException {
		return getConnection(host, port, null);
	}

	/**
	 * @param url the name the connector is bound under in the registry at host:port; jmxrmi, the
	 *            JVM agent's, when null
	 */
	@Override
	public JmxMBeanServerConnection getConnection(String host, int port, String url) throws IOException {
		return getConnection(String.format("service:jmx:rmi:///jndi/rmi://%s:%d/%s", host, port, url != null ? url : "jmxrmi"));
	}

	/**
	 * @param url a JMX service URL
	 */
	@Override
	public JmxMBeanServerConnection getConnection(String url) throws IOException {
		// Connects at once, so an agent that cannot be reached throws IOException here, before any
		// proxy exists.
		final JMXConnector connector = JMXConnectorFactory.connect(new JMXServiceURL(url));
		final MBeanServerConnection connection = connector.getMBeanServerConnection();
		// The MBeanServerConnection methods go to the connector's connection; close closes the
		// connector and proxy binds an MBeanProxy to this connection.
		return (JmxMBeanServerConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { JmxMBeanServerConnection.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object self, Method method, Object[] args) throws Throwable {
						// Methods are matched by name only, so any overload called close or proxy
						// is also handled here.
						if (method.getName().equals("close")) {
							connector.close();
							return null;
						}
						if (method.getName().equals("proxy")) {
							// self is the proxy, so calls made through the MBeanProxy come back
							// through this handler.
							return new MBeanProxy((MBeanServerConnection) self, (ObjectName) args[0]);
						}
						try {
							return method.invoke(connection, args);
						} catch (InvocationTargetException e) {
							// Unwraps the reflection wrapper so callers see the connection's own
							// exception, such as IOException.
							throw e.getCause();
						}
					}
				});
	}
}
