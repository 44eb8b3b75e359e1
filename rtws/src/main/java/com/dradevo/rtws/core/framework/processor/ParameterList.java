package com.dradevo.rtws.core.framework.processor;

/**
 * The input values of an enrichment, by position.
 */
public class ParameterList {

	private final Object[] values;

	public ParameterList(Object[] values) {
		this.values = values;
	}

	/**
	 * @return value i cast to the type
	 */
	public <T> T get(int index, Class<T> type) {
		// Throws ClassCastException for a value of another type; a null value is returned as null.
		return type.cast(values[index]);
	}
}
