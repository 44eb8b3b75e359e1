/*
 * Connects over JMX to the Hadoop NameNode's FSNamesystemState bean on each check and reads its
 * FSState attribute. A value equal to safemode, in any case, sets ERROR with a message; any other
 * value sets OK. The NameNode host comes from a system property in test mode and from the
 * user-data domain otherwise. Exceptions are only logged, so a failed connection leaves the status
 * as it was. The connection is closed whether or not the check succeeds.
 */
package com.dradevo.rtws.commons.monitor.process;

import com.dradevo.rtws.commons.config.UserDataProperties;
import com.dradevo.rtws.commons.monitor.core.ManagedMonitor;
import com.dradevo.rtws.commons.monitor.core.ProcessMonitor;
import com.dradevo.rtws.commons.net.jmx.JmxConnection;

import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class HadoopSafemodeMonitor extends ProcessMonitor {

	private Logger log = LogManager.getLogger(this.getClass());
	
	public HadoopSafemodeMonitor(String name) {
		super(name);
		setMonitorInterval(300000);
	}

	@Override
	protected void monitor() {
		JmxConnection connection = null;		
		String namenodeFqdn = null;
		// Boolean.getBoolean reads a JVM system property, true only when it equals "true" ignoring
		// case; it does not read an environment variable.
		if(Boolean.getBoolean("RTWS_TEST_MODE")) {
			namenodeFqdn = System.getProperty("RTWS_TEST_EXTERNAL_NAMENODE");
		} else {
			namenodeFqdn = "namenode." + UserDataProperties.getInstance().getString("RTWS_DOMAIN");
		}
		
		try {
			connection = new JmxConnection();
			connection.setJmxUrl(String.format("service:jmx:rmi://%s:8004/jndi/rmi://%s:8005/jmxrmi", namenodeFqdn, namenodeFqdn));	
			log.info(String.format("Fetching Hadoop Metrics from '{%s}'", connection.getJmxUrl()));		

			MBeanServerConnection jmx = connection.connectToBeanServer();
			// The name has no wildcards, so the set holds at most this one bean; when the set is
			// empty, the loops do nothing and the status is unchanged.
			Set<ObjectInstance> allMbeans = jmx.queryMBeans(new ObjectName("Hadoop:service=NameNode,name=FSNamesystemState"), null);

			for(ObjectInstance objectInstance : allMbeans) {			
				MBeanInfo mBeanInfo = jmx.getMBeanInfo(objectInstance.getObjectName());

				for(MBeanAttributeInfo attribute : mBeanInfo.getAttributes()) {	
					if(log.isDebugEnabled()) {
						log.debug(attribute.getName() + " -> " + jmx.getAttribute(objectInstance.getObjectName(), attribute.getName()));
					}
					if(attribute.getName().equals("FSState")) {
						if(log.isDebugEnabled()) {
							log.debug(String.format("Hadoop cluster state: %s", jmx.getAttribute(objectInstance.getObjectName(), attribute.getName())));
						}
						
						// The attribute is cast to String, so a non-string value throws; the outer
						// catch only logs that.
						if(((String)jmx.getAttribute(objectInstance.getObjectName(), attribute.getName())).toLowerCase().equals("safemode")) {
							addError("The Hadoop cluster is in Safe Mode.  All dependent components will not start and/or work properly while the cluster is in this state.");	
							setStatus(ManagedMonitor.MonitorStatus.ERROR);
						} else {
							setStatus(ManagedMonitor.MonitorStatus.OK);
						}						
					}
				}
			}		
		} catch (Exception e) {
			log.error(e);
		} finally {
			try {
				if(connection != null) {
					connection.closeConnection();
				}
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
    }
	
}
