package com.dradevo.rtws.commons.dao.jdbc;

/**
 * Result handler which provides access to the result of query
 * execution. 
 *
 * @param <T> the type of result returned
 */
public abstract class AbstractResultHandler<T> implements ResultHandler {
	
	/**
	 * The result of the query
	 */
	private T result;
	
	/**
	 * Constructor with no parameters.
	 */
	public AbstractResultHandler() {
	}
	
	/**
	 * Constructor which accepts a result buffer as a parameter.
	 * @param value the result buffer for storing the result
	 */
	public AbstractResultHandler(T value) {
		// A null value is kept as it is, so getResult returns null until setResult is called.
		this.result = value;
	}
	
	/**
	 * Retrieve the result. 
	 * @return the resulting value after performing the query.
	 */
	public T getResult() {
		return this.result;
	}
	
	/**
	 * Set the result programmatically. 
	 * @param value the result to set.
	 */
	public void setResult(T value) {
		// This replaces any buffer given to the constructor. Handlers that add to getResult() then
		// add to this new value.
		this.result = value;
	}
}
