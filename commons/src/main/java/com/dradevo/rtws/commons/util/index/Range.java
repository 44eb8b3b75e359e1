package com.dradevo.rtws.commons.util.index;

/**
 * <p>A range over an ordered domain, given by its lower and upper limit; either limit may be
 * null.</p>
 * 
 * @param <T> The ordered domain of the limits.
 * 
 */
public class Range<T> {

	/**
	 * Either limit may be null. The constructor does not compare the two limits.
	 */
	private final T lowerLimit;
	private final T upperLimit;

	public Range(T lowerLimit, T upperLimit) {
		this.lowerLimit = lowerLimit;
		this.upperLimit = upperLimit;
	}

	public T getLowerLimit() {
		return lowerLimit;
	}

	public T getUpperLimit() {
		return upperLimit;
	}

}
