package com.dradevo.rtws.commons.util.index;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * <p>In-memory index of objects of type {@code E} by values of an ordered type {@code T}.</p>
 * 
 * @param <T> The ordered domain by which items are indexed.
 * @param <E> The type of item associated with values of type {@code T}.
 * 
 */
public class TreeIndex<T, E> implements Index<T, E>, RangeSearchable<T, E> {

	/**
	 * Each distinct value maps to a list of every item associated with it, in insertion order.
	 */
	private NavigableMap<T, Collection<E>> index;
	
	public TreeIndex() {
		// A null comparator makes the TreeMap use natural ordering, so T must then be Comparable
		// or the first insert throws ClassCastException.
		this(null);
	}
	
	public TreeIndex(final Comparator<T> comparator) {
		this.index = new TreeMap<T, Collection<E>>(comparator);
	}
	
	@Override
	public Collection<E> find(final T value) {
		// An unknown value yields an immutable empty list; a known one yields the live stored
		// list, so changing it changes the index.
		if (index.containsKey(value)) {
			return index.get(value);
		} else {
			return Collections.emptyList();
		}
	}
	
	@Override
	public Collection<E> findLessThan(final T value, final boolean inclusive) {
		// Results are copied into a fresh list so callers cannot alter the index through them.
		final LinkedList<E> buffer = new LinkedList<E>();
		for (final Collection<E> match : index.headMap(value, inclusive).values()) {
			buffer.addAll(match);
		}
		return buffer;
	}

	@Override
	public Collection<E> findGreaterThan(final T value, final boolean inclusive) {
		final LinkedList<E> buffer = new LinkedList<E>();
		for (final Collection<E> match : index.tailMap(value, inclusive).values()) {
			buffer.addAll(match);
		}
		return buffer;
	}

	@Override
	public Collection<E> findBetween(final T from, final T to, final boolean inclusive) {
		final LinkedList<E> buffer = new LinkedList<E>();
		// The single flag applies to both ends; subMap throws IllegalArgumentException when from
		// is greater than to.
		for (final Collection<E> match : index.subMap(from, inclusive, to, inclusive).values()) {
			buffer.addAll(match);
		}
		return buffer;
	}
	
	@Override
	public void associate(final T value, final E entry) {
		// Repeated values add to the same list; duplicate items are kept.
		if (index.containsKey(value)) {
			index.get(value).add(entry);
		} else {
			index.put(value, new LinkedList<E>(Collections.singleton(entry)));
		}
	}
	
}
