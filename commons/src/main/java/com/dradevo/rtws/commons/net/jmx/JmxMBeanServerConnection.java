/*
 * Joins a JMX MBeanServerConnection with Closeable, and adds proxy, which gives an MBeanProxy tied
 * to one ObjectName.
 */
package com.dradevo.rtws.commons.net.jmx;

import java.io.Closeable;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

public interface JmxMBeanServerConnection extends MBeanServerConnection, Closeable {

	MBeanProxy proxy(ObjectName name);
}
