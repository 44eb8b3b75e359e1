/*
 * Ties one MBeanServerConnection to one ObjectName, so callers can read and write attributes and
 * invoke operations without passing the name on each call. Each method sends its call straight to
 * the matching connection method with the stored name. Results and exceptions come back unchanged.
 * The proxy keeps no other state and never opens or closes the connection.
 */
package com.dradevo.rtws.commons.net.jmx;

import java.io.IOException;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.ReflectionException;

public class MBeanProxy {

	private final MBeanServerConnection connection;
	private final ObjectName name;
	
	/**
	 * Neither argument is checked here, so a null connection only fails when a method is first
	 * called.
	 */
	public MBeanProxy(MBeanServerConnection connection, ObjectName name) {
		this.connection = connection;
		this.name = name;
	}
	
	public Object getAttribute(String attribute) 
			throws AttributeNotFoundException, 
				InstanceNotFoundException, 
				MBeanException, 
				ReflectionException, 
				IOException {
		
		return connection.getAttribute(name, attribute);
	}
	
	/**
	 * Under the JMX contract, attributes that cannot be read are left out of the returned list
	 * instead of raising an exception.
	 */
	public AttributeList getAttributes(String[] attributes) 
			throws InstanceNotFoundException, ReflectionException, IOException {
		
		return connection.getAttributes(name, attributes);
	}

	/**
	 * signature holds the class names of the parameter types, in the same order as params, so the
	 * server can choose among overloaded operations.
	 */
	public Object invoke(String actionName, Object[] params, String[] signature) 
			throws InstanceNotFoundException, MBeanException, ReflectionException, IOException {
		
		return connection.invoke(name, actionName, params, signature);
	}
	
	public void setAttribute(Attribute attribute) 
			throws InstanceNotFoundException, AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException, IOException {
    	
    	connection.setAttribute(name, attribute);
    }
	
	public void setAttributes(AttributeList attributes) throws InstanceNotFoundException, ReflectionException, IOException {
		
		connection.setAttributes(name, attributes);
	}
	
}
