package com.dradevo.rtws.core.framework.factory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds one instance per key. An instance is created by the instantiator
 * the first time its key is asked for, and the same instance is returned
 * on every later call. Safe for use by several threads.
 */
public class Cache<K, V> {
	/**
	 * A plain HashMap, so every access must stay inside the synchronized methods.
	 */
	private final Map<K, V> instances = new HashMap<K, V>();
	private final Instantiator<K, V> instantiator;

	public Cache(Instantiator<K, V> instantiator) {
		this.instantiator = instantiator;
	}

	/**
	 * Gets the instance for the key, creating it on first use.
	 * @param key The key of the instance.
	 */
	public synchronized V getInstance(K key) {
		V instance = instances.get(key);
		// A null from the instantiator is stored but reads as absent, so create runs again on the
		// next call for that key.
		if (instance == null) {
			// create runs under the cache lock, so a slow instantiator holds up every other
			// caller.
			instance = instantiator.create(key);
			instances.put(key, instance);
		}
		return instance;
	}

	/**
	 * Gets a copy of all instances created so far, in no particular order.
	 */
	public synchronized Collection<V> getEntries() {
		return new ArrayList<V>(instances.values());
	}

	/**
	 * Creates the instance for a key that is not yet in the cache.
	 */
	public interface Instantiator<K, V> {
		V create(K key);
	}
}
