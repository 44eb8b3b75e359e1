package com.dradevo.rtws.commons.util.index;

import java.util.Collection;

/**
 * <p>Target of a query by wildcard pattern.</p>
 * 
 * @param <E> The type of item to be found.
 * 
 */
public interface WildcardSearchable<E> {

	/**
	 * <p>Finds and returns all items associated with values like the given value.</p>
	 * 
	 * @param value An arbitrary value, valid for this index.
	 * 
	 * @return {@link Collection} containing all items found to be like the given value.
	 */
	Collection<E> findLike(String value);
	
}
