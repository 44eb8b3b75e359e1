package com.dradevo.rtws.commons.util.index;

import java.util.Collection;

/**
 * <p>Indexable reference of an arbitrary type {@code S} to which items of another arbitrary type 
 * {@code E} can be associated and stored for future reference.</p>
 * 
 * @param <S> The type of value searched by.
 * @param <E> The type of item associated with values of type {@code S}.
 * 
 */
public interface Searchable<S, E> {

	/**
	 * <p>Finds and returns all items associated with the given value.</p>
	 * 
	 * @param value An arbitrary value, valid for this index.
	 * 
	 * @return {@link Collection} containing all items found to be associated with the given value.
	 */
	Collection<E> find(S value);
	
}
