package com.dradevo.rtws.commons.util.index;

import java.util.Collection;

/**
 * <p>Target of a query by range where {@code S} is (an element in) an arbitrary ordered domain.</p>
 * 
 * @param <S> The ordered domain of the values searched by.
 * @param <E> The type of item associated with values of type {@code S}.
 * 
 */
public interface RangeSearchable<S, E> extends Searchable<S, E> {

	/**
	 * <p>Finds and returns all items associated with values less than (or, if inclusive, equal to) 
	 * the given value.</p>
	 * 
	 * @param value An arbitrary value, valid in a directed range, i.e., {@code non-null}.
	 * @param inclusive Whether the relation that constrains the given value is inclusive.
	 * 
	 * @return {@link Collection} containing all valid items associated with the matching values. If 
	 * there are no such items, then an empty collection is returned.
	 */
	Collection<E> findLessThan(S value, boolean inclusive);
	
	/**
	 * <p>Finds and returns all items associated with values greater than (or, if inclusive, equal to) 
	 * the given value.</p>
	 * 
	 * @param value An arbitrary value, valid in a directed range, i.e., {@code non-null}.
	 * @param inclusive Whether the relation that constrains the given value is inclusive.
	 * 
	 * @return {@link Collection} containing all valid items associated with the matching values. If 
	 * there are no such items, then an empty collection is returned.
	 */
	Collection<E> findGreaterThan(S value, boolean inclusive);
	
	/**
	 * <p>Finds and returns all items associated with the given range.</p>
	 * 
	 * @param from An arbitrary value within the domain of this index, and semantically the lower 
	 * bound of the range over which the given items are sought to be associated.
	 * @param to An arbitrary value within the domain of this index, and semantically the upper 
	 * bound of the range over which the given items are sought to be associated.
	 * @param inclusive Whether the range is inclusive.
	 * 
	 * @return {@link Collection} containing all items associated with the given range. If no items 
	 * are associated with the given range, then an empty collection is returned.
	 */
	Collection<E> findBetween(S from, S to, boolean inclusive);
	
}
