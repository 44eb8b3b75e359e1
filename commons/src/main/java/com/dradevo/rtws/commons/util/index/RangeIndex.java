package com.dradevo.rtws.commons.util.index;

/**
 * <p>In-memory index type configured by subclasses of this class to index objects of type {@code E}
 * by a range over an arbitrary ordered domain of type {@code T}.</p>
 * 
 * @param <T> The ordered domain over which ranges are defined.
 * @param <E> The type of item associated with a range over {@code T}.
 * 
 */
public abstract class RangeIndex<T extends Comparable<T>, E> implements Index<Range<T>, E>, Searchable<T, E> {

	/**
	 * Subclasses decide whether each end of a range includes its limit; the no-argument
	 * constructor makes both ends inclusive.
	 */
	protected final boolean leftInclusive;
	protected final boolean rightInclusive;
	
	public RangeIndex(){
		this(true, true);
	}
	
	public RangeIndex(boolean leftInclusive, boolean rightInclusive){
		this.leftInclusive = leftInclusive;
		this.rightInclusive = rightInclusive;
	}
	
}
