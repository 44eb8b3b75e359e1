package com.dradevo.rtws.commons.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide registry of shared objects by key.
 */
public class ObjectRegistry {

	/**
	 * Threads may put and get concurrently. A null key or value throws NullPointerException.
	 */
	private static final Map<String, Object> registry = new ConcurrentHashMap<String, Object>();

	/**
	 * Registers the value under the key and returns the value it replaces, or null.
	 */
	public static Object put(String key, Object value) {
		return registry.put(key, value);
	}

	/**
	 * @return the value registered under the key, or null
	 */
	public static Object get(String key) {
		return registry.get(key);
	}
}
