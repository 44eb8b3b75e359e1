package com.dradevo.rtws.commons.dao.jdbc.range;

import com.dradevo.rtws.commons.util.Initializable;

import java.util.Collection;

/**
 * Provides access to containers (possibly overlapping ranges or regions) by a
 * query value (often a coordinate) obtained from a JDBC data source. This
 * simple BUT POWERFUL mapping technique can be utilized in the identification
 * of infrastructure, administrative boundaries, zip codes, area codes, country
 * codes, and other geographic entities. Likewise, this technique applies to
 * non-geographic data such as demographics, beliefs, and economics - effectively
 * associating target indicators or characteristics with a particular subject of
 * study. Implementers can use the particular data store and implementation that
 * fits the problem domain. Examples include a relational database, web service,
 * properties file, descriptors, etc.
 * 
 * @param <T>
 *            The range type (Integer, Long, Double, etc).
 * @param <E>
 *            The element type (e.g. zip code, administrative descriptors,
 *            demographic information, etc).
 * 
 */
public interface ContainerDao<T extends Comparable<T>, E> extends Initializable {

	/**
	 * Finds all of the containers of a value. Note that the containers are not
	 * strictly ordered. However, the order will be consistent (as long as the
	 * state of the underlying dataset has not changed) to ensure consistent
	 * behavior when querying partitions against the result set.
	 * 
	 * @param value
	 *            The value of the containers being searched.
	 * 
	 * @return The containers of the value.
	 */
	Collection<E> findContainers(T value);

}
