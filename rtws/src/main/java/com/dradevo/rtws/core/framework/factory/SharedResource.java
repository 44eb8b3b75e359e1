package com.dradevo.rtws.core.framework.factory;

import com.dradevo.rtws.commons.util.ObjectRegistry;

import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

/**
 * A resource shared through the {@link ObjectRegistry}: retrieve() returns whatever is registered
 * under this resource's key at call time, so the shared instance can be replaced between calls.
 *
 * @param <T>
 *            Type of the shared resource.
 */
public class SharedResource<T> {

	private String registryKey;

	/**
	 * Sets the registry key under which the shared resource is looked up.
	 */
	public void setRegistryKey(String registryKey) {
		this.registryKey = registryKey;
	}

	/**
	 * @return the resource registered under the key, or null when none is
	 */
	@SuppressWarnings("unchecked")
	protected T retrieve() {
		// Generics are erased, so this cast checks nothing; a wrong type under the key fails only
		// where the caller uses the result as T.
		return (T) ObjectRegistry.get(registryKey);
	}

	/**
	 * Shared resources do not log through java.util.logging (JDBC 4.1 DataSource member).
	 */
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		// Always throws; callers must handle the exception.
		throw new SQLFeatureNotSupportedException("java.util.logging is not used");
	}
}
