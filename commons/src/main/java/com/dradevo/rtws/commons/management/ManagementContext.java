package com.dradevo.rtws.commons.management;

import java.lang.management.ManagementFactory;
import java.util.Hashtable;
import java.util.Properties;

import javax.management.JMException;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * Provides a central repository for all the managed beans. Each bean is
 * registered with the platform MBean server under an object name made of
 * the context's domain and the bean's name properties.
 */
public class ManagementContext {
	private static final Logger log = Logger.getLogger(ManagementContext.class);

	private String domain;

	public ManagementContext(String domain) {
		this.domain = domain;
	}

	/**
	 * Registers the bean with the platform MBean server. A bean that cannot be
	 * registered is logged and left out, so management never stops processing.
	 * @param bean The bean to register.
	 */
	public void register(ManagedBean bean) {
		Properties keys = new Properties();
		bean.buildObjectNameKeys(keys);
		Hashtable<String, String> table = new Hashtable<String, String>();
		for (String key : keys.stringPropertyNames()) {
			table.put(key, keys.getProperty(key));
		}
		try {
			ObjectName name = new ObjectName(domain, table);
			ManagementFactory.getPlatformMBeanServer().registerMBean(bean, name);
			log.info("Registered managed bean " + name);
		} catch (JMException e) {
			log.error("Unable to register managed bean " + table + " in domain " + domain, e);
		}
	}
}
