package com.dradevo.rtws.commons.util;

import com.dradevo.rtws.commons.exception.InitializationException;

/**
 * A component that is set up before use and released afterwards.
 */
public interface Initializable {

	/**
	 * Must succeed before the component is used.
	 */
	void initialize() throws InitializationException;

	/**
	 * Releases what initialize set up; may do nothing.
	 */
	void dispose();
}
