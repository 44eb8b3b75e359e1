package com.dradevo.rtws.commons.util.index;

/**
 * <p>In-memory index to which items of type {@code E} are associated by keys of type {@code K}.</p>
 * 
 * @param <K> The type of key items are indexed by.
 * @param <E> The type of item associated with a key.
 * 
 */
public interface Index<K, E> {

	/**
	 * <p>Associates the given item with the given key.</p>
	 * 
	 * @param key The key to index the item by.
	 * @param entry The item.
	 */
	void associate(K key, E entry);

}
