package com.dradevo.rtws.commons.dao;

import com.dradevo.rtws.commons.model.geo.Coordinate;

import java.util.Collection;

/**
 * Finds records by location: the nearest records, or the records within a distance or a bounding
 * box. Distances are in meters.
 * 
 * @param <T> The record type.
 */
public interface SpatialDao<T> {

	/**
	 * @return The record nearest to the location, or null when there are none.
	 */
	T findNearest(Coordinate location);

	/**
	 * @return The record nearest to the location within max meters, or null when there is none.
	 */
	T findNearest(Coordinate location, double max);

	/**
	 * @return The records within the distance of the location.
	 */
	Collection<T> findNear(Coordinate location, double distance);

	/**
	 * @return The records inside the bounding box given by its limits in degrees.
	 */
	Collection<T> findWithin(double north, double south, double east, double west);

}
