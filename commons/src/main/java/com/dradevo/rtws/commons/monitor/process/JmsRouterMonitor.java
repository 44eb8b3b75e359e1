/*
 * Checks that the JMS router runs by counting its JVMs with jps and grep, and restarts it through
 * its init script once failures accumulate. If neither router config file exists, the check
 * reports OK without looking for the process. notRunningCount is shared by monitor and
 * restartRouter. It grows on each check that finds no single match. Only a restart whose stop and
 * start both exit 0 resets it. At 10 or more, every later check tries a restart.
 */
package com.dradevo.rtws.commons.monitor.process;

import com.dradevo.rtws.commons.monitor.core.ManagedMonitor;
import com.dradevo.rtws.commons.monitor.core.ProcessMonitor;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class JmsRouterMonitor extends ProcessMonitor {

	/**
	 * A successful check does not reset this, so it counts failures since the last successful
	 * restart, not failures in a row.
	 */
	private int notRunningCount = 0;	
	public static final Logger logger = LogManager.getLogger(JmsRouterMonitor.class);
	
	public JmsRouterMonitor(String name) {
		super(name);
		setStartupPeriod(1200000);
		setMonitorInterval(300000);
	}

	@Override
	protected void monitor() {
		if(!new File("/usr/local/rtws/jms-router/conf/jms-router.external.xml").exists() &&
			!new File("/usr/local/rtws/jms-router/conf/jms-router.internal.xml").exists()) {
			setStatus(ManagedMonitor.MonitorStatus.OK);
			return;
		}
		
		// grep -c prints the number of matching jps lines and exits non-zero when that number is
		// 0, which leads to the else branch below.
		String command = "sudo -u rtws /usr/bin/jps -J-Xmx16m | grep -Ec \"dradevo-rtws-jms-router|JMSRouterManager\" ";				
		
		try {
			Process process = new ProcessBuilder("/bin/bash", "-c", command).start();		                    
            // waitFor blocks until bash exits, so exitValue below cannot throw for a process still
            // running.
            synchronized (process) {
            	process.waitFor();
            }
            
            int exitValue = process.exitValue();
            if(exitValue == 0) {
            	String stdout = IOUtils.toString(process.getInputStream()).trim();
            	if(stdout == null) {
            		addError("Failed to determine number of running jms router processes.");
            		return;
            	}
            	
            	// Exactly one matching JVM means OK; an output of 2 counts as a failure just as 0
            	// does. Non-numeric output throws and is caught below without raising the count.
            	if(Integer.valueOf(stdout) == 1) {
            		setStatus(ManagedMonitor.MonitorStatus.OK);
            	} else {
            		notRunningCount++;
            		addError(String.format("The JMS Router is not running.  Failed count: %s", notRunningCount));
            		logger.error(IOUtils.toString(process.getErrorStream()));
            	}
            	
            } else {
            	notRunningCount++;
            	addError(String.format("The JMS Router is not running.  Failed count: %s", notRunningCount));
            }            
        } catch (IOException e) {
        	addError(e.getMessage());
        } catch (InterruptedException e) {
        	addError(e.getMessage());
        } catch (Exception e) {
        	addError(e.getMessage());
        } finally {
			// Runs after every path, including exceptions; from a count of 10 on, each check tries
			// a restart until one succeeds.
			if(notRunningCount >= 10) {
				restartRouter();
			}
		}		
	}
	
	/**
	 * Runs stop and then start, each through bash from the script's bin directory as the rtws
	 * user; start runs only if stop exits 0.
	 */
	private synchronized void restartRouter() {		
		String stopCommand = "cd /usr/local/rtws/jms-router/bin/ && sudo -u rtws /usr/local/rtws/jms-router/bin/init_jms_router.sh stop ";
		String startCommand = "cd /usr/local/rtws/jms-router/bin/ && sudo -u rtws /usr/local/rtws/jms-router/bin/init_jms_router.sh start ";
		
		try {
			addError("Attempting to restart the jms router.");
            Process process = new ProcessBuilder("/bin/bash", "-c", stopCommand).start();
                        
            synchronized (process) {
            	process.waitFor();
            }
            
            int exitValue = process.exitValue();
            if(exitValue == 0) {
            	process = new ProcessBuilder("/bin/bash", "-c", startCommand).start();
            	
            	synchronized (process) {
	            	process.waitFor();
	            }	
            	
            	exitValue = process.exitValue();
            	// Only a zero exit from start resets the count and reports OK; after a failed
            	// start the count stays at 10 or more, so the next check retries.
            	if(exitValue == 0) {
            		notRunningCount = 0;
            		setStatus(ManagedMonitor.MonitorStatus.OK);
            	}
            } else {
            	// Logs the output streams of the stop command when it fails; a failed start logs
            	// nothing.
            	logger.error(IOUtils.toString(process.getInputStream()));
            	logger.error(IOUtils.toString(process.getErrorStream()));
            }
        } catch (Exception e) {
        	addError(e.getMessage());
        }
	}

}
