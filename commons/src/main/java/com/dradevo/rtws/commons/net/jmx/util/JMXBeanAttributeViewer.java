/*
 * A command-line tool that polls a JMX server without end and prints one attribute of each MBean
 * matching rtws.dradevo.com:type=<beanName>. Each pass opens a new connection through
 * getJmxConnection, queries the matching names, reads the attribute and casts it to the Java type
 * named by the fifth argument. It then prints the value, closes the connection and sleeps. A
 * failure in one pass is printed and the loop goes on, so the process runs until it is killed.
 */
package com.dradevo.rtws.commons.net.jmx.util;

import com.dradevo.rtws.commons.net.jmx.JmxConnectionFactoryImpl;
import com.dradevo.rtws.commons.net.jmx.JmxMBeanServerConnection;

import java.io.IOException;
import java.util.Arrays;
import java.util.Set;

import javax.management.ObjectName;

public class JMXBeanAttributeViewer {

	public static void main(String[] args){
		
		// validate the arguments
		if(args.length != 6 ){
			// Exactly six arguments are required; any other count prints this usage line and exits
			// at once.
			System.out.println("Usage: JMXBeanAttributeViewer <host> <port> <beanName> <beanAttribute> <beanAttributeType> <sleepInterval>");
			System.exit(-1);
		}
		
		String host = args[0];
		// A port or interval that is not numeric throws NumberFormatException here, before the
		// loop starts, so the tool stops with a stack trace.
		int port = Integer.parseInt(args[1]);
		String beanName = args[2];
		String beanAttribute = args[3];
		String beanAttributeType = args[4];
		// The interval is in milliseconds and must not be negative, because the later Thread.sleep
		// call only catches InterruptedException.
		int sleep = Integer.parseInt(args[5]);
		
		while(true){

			try {
				
				JmxMBeanServerConnection connection = null;
				
				// The name matches several beans only if beanName adds wildcard keys itself; for
				// example "Foo,*" gives rtws.dradevo.com:type=Foo,*. A malformed name throws here
				// and is reported by the outer catch on every pass.
				ObjectName pattern = ObjectName.getInstance(String.format(
						"rtws.dradevo.com:type=%s", beanName));
				
				try {
					
					// Returns null if all connection retries fail; the else branch below handles
					// that case.
					connection = getJmxConnection(host, port);
	
					if(connection != null){
						
						Set<ObjectName> beans = connection.queryNames(pattern, null);
						
						if (beans.size() == 1) {
							System.out.println(String.format("Looking up bean [%s] attribute [%s] of type [%s]", beanName, beanAttribute, beanAttributeType));
							ObjectName bean = beans.toArray(new ObjectName[beans.size()])[0];
							// The type argument is compared ignoring case. If the attribute's real
							// type differs from the one given, the cast throws ClassCastException,
							// and the outer catch prints it as a general error.
							if (beanAttributeType.equalsIgnoreCase("String")){
								System.out.println(String.format("Looking for attribute of type String"));
								String value = (String) connection.getAttribute(bean, beanAttribute);
								System.out.println(String.format("%s attribute has value of: %s", beanAttribute, value));
							} else if (beanAttributeType.equalsIgnoreCase("Integer")) {
								System.out.println(String.format("Looking for attribute of type Integer"));
								Integer value = (Integer) connection.getAttribute(bean, beanAttribute);
								System.out.println(String.format("%s attribute has value of: %d", beanAttribute, value));
							} else if (beanAttributeType.equalsIgnoreCase("String[]")) {
								System.out.println(String.format("Looking for attribute of type String Array"));
								String[] value = (String[]) connection.getAttribute(bean, beanAttribute);
								System.out.println(String.format("%s attribute has value of: %s", beanAttribute, Arrays.toString(value)));
							} else if (beanAttributeType.equalsIgnoreCase("Integer[]")) {
								System.out.println(String.format("Looking for attribute of type Integer Array"));
								Integer[] value = (Integer[]) connection.getAttribute(bean, beanAttribute);
								System.out.println(String.format("%s attribute has value of: %s", beanAttribute, Arrays.toString(value)));
							} else {
								// we don't currently know how to handle this
								System.err.println(String.format("Unknown bean attribute type %s", beanAttributeType));
							}
						} else if (beans.size() > 1) {
							// The catch blocks sit outside this loop, so an exception on one bean
							// skips the remaining beans until the next pass.
							for (ObjectName bean : beans){
								System.out.println(String.format("Looking up bean [%s] attribute [%s] of type [%s]", beanName, beanAttribute, beanAttributeType));
								if (beanAttributeType.equalsIgnoreCase("String")){
									System.out.println(String.format("Looking for attribute of type String"));
									String value = (String) connection.getAttribute(bean, beanAttribute);
									System.out.println(String.format("%s attribute has value of: %s", beanAttribute, value));
								} else if (beanAttributeType.equalsIgnoreCase("Integer")) {
									System.out.println(String.format("Looking for attribute of type Integer"));
									Integer value = (Integer) connection.getAttribute(bean, beanAttribute);
									System.out.println(String.format("%s attribute has value of: %d", beanAttribute, value));
								} else if (beanAttributeType.equalsIgnoreCase("String[]")) {
									System.out.println(String.format("Looking for attribute of type String Array"));
									String[] value = (String[]) connection.getAttribute(bean, beanAttribute);
									System.out.println(String.format("%s attribute has value of: %s", beanAttribute, Arrays.toString(value)));
								} else if (beanAttributeType.equalsIgnoreCase("Integer[]")) {
									System.out.println(String.format("Looking for attribute of type Integer Array"));
									Integer[] value = (Integer[]) connection.getAttribute(bean, beanAttribute);
									System.out.println(String.format("%s attribute has value of: %s", beanAttribute, Arrays.toString(value)));
								} else {
									// we don't currently know how to handle this
									System.err.println(String.format("Unknown bean attribute type %s", beanAttributeType));
								}
							}
						} else {
							System.err.println(String.format("No %s found.", beanName));
						}	
					} else {
						System.err.println("Unable to establish JMX connection.");
					}
				} catch (IOException ioe) {
					// Only IOExceptions from queryNames or getAttribute arrive here, because
					// getJmxConnection handles its own connection failures and returns null.
					System.err.println(String.format("Unable to connect to %s.", beanName));
					ioe.printStackTrace();
				} finally {
					// Closing in finally frees each pass's connection even after a failure. Errors
					// from close are ignored so that they cannot stop the polling loop.
					if (connection != null) {
						try {
							connection.close();
						} catch (Exception e) {
							// Let go.  
						}
					}
				}
			} catch(Exception e) {
				System.err.println("Error determining pipeline status monitor's status.");
				e.printStackTrace();
			}
			
			// Go to sleep only to wake back up to do this all again.
			try {
				// Sleeping happens after every pass, whether it succeeded or failed.
				Thread.sleep(sleep);
			} catch(InterruptedException e) {
				// If interrupted, just poll again.
			}
		}
		
	}
	
	/**
	 * Builds a new factory on each call and makes up to 15 attempts with no pause between them,
	 * printing each IOException. It returns null when all attempts fail. Runtime exceptions from
	 * getConnection are not caught and reach main's outer catch.
	 */
	private static JmxMBeanServerConnection getJmxConnection(String host, int port) throws IOException {

		JmxConnectionFactoryImpl connectionFactory = new JmxConnectionFactoryImpl();
		connectionFactory.setHost(host);
		connectionFactory.setPort(port);
		
		int connectionRetryCount = 15;
		while(connectionRetryCount > 0){
			try{
				System.out.println("Connecting to JMX via " + host + ":" + port);
				return connectionFactory.getConnection();
			} catch(IOException ioe){
				ioe.printStackTrace();
				connectionRetryCount--;
			}
		}
		// couldn't connect to JMX service after several attempts.
		return null;
	}
	
}
