package com.dradevo.rtws.commons.management;

import java.util.Properties;

/**
 * A bean that can be registered with a {@link ManagementContext}.
 */
public interface ManagedBean {
	/**
	 * Builds the set of name properties associated with the object name.
	 * @param keys The key properties of the object name to fill in.
	 */
	void buildObjectNameKeys(Properties keys);
}
