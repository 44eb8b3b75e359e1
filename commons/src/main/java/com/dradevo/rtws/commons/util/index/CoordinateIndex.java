package com.dradevo.rtws.commons.util.index;

import com.dradevo.rtws.commons.model.geo.Coordinate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.function.Predicate;

/**
 * <p>In-memory index of items of type {@code T} by the coordinates they lie at. Distances are great
 * circle distances on the earth, in meters.</p>
 * 
 * @param <T> The type of item associated with a coordinate.
 * 
 */
public class CoordinateIndex<T> implements Index<Coordinate, T> {

	/**
	 * Mean radius of the earth in meters.
	 */
	private static final double EARTH_RADIUS = 6371008.8;

	/**
	 * The two lists are parallel: the coordinate at position i belongs to the item at position i.
	 * Add to and read from both together, or lookups return the wrong item.
	 */
	private final ArrayList<Coordinate> coordinates = new ArrayList<Coordinate>();
	private final ArrayList<T> entries = new ArrayList<T>();

	@Override
	public void associate(Coordinate coordinate, T entry) {
		// An item without a coordinate cannot be found by location, so it is not indexed.
		if (coordinate != null) {
			coordinates.add(coordinate);
			entries.add(entry);
		}
	}

	/**
	 * @return The item nearest to the location, or null when the index is empty.
	 */
	public T findNearest(Coordinate location) {
		// With an infinite limit every finite distance qualifies, so null comes back only when
		// nothing is indexed.
		return findNearest(location, Double.POSITIVE_INFINITY);
	}

	/**
	 * @return The item nearest to the location within max meters, or null when there is none.
	 */
	public T findNearest(Coordinate location, double max) {
		T nearest = null;
		// Starting from max means a coordinate farther than max never replaces the null result.
		double nearestDistance = max;
		for (int i = 0; i < coordinates.size(); i++) {
			double distance = distance(location, coordinates.get(i));
			// Using <= accepts a distance exactly equal to max, and on a tie the item indexed
			// later wins.
			if (distance <= nearestDistance) {
				nearest = entries.get(i);
				nearestDistance = distance;
			}
		}
		return nearest;
	}

	/**
	 * @return The items within the given distance in meters of the location, in index order.
	 */
	public Collection<T> findNear(Coordinate location, double distance) {
		return select(c -> distance(location, c) <= distance);
	}

	/**
	 * @return The items inside the bounding box given by its limits in degrees, in index order.
	 */
	public Collection<T> findWithin(double north, double south, double east, double west) {
		// All four limits are inclusive. When west is greater than east, no coordinate passes.
		return select(c -> c.getLatitude() <= north && c.getLatitude() >= south
				&& c.getLongitude() <= east && c.getLongitude() >= west);
	}

	private Collection<T> select(Predicate<Coordinate> inside) {
		LinkedList<T> result = new LinkedList<T>();
		for (int i = 0; i < coordinates.size(); i++) {
			if (inside.test(coordinates.get(i))) {
				result.add(entries.get(i));
			}
		}
		return result;
	}

	/**
	 * Haversine distance in meters between two coordinates.
	 */
	private static double distance(Coordinate a, Coordinate b) {
		double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
		double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.getLatitude()))
				* Math.cos(Math.toRadians(b.getLatitude())) * Math.pow(Math.sin(dLon / 2), 2);
		// Rounding can push sqrt(h) just above 1 for nearly antipodal points, and asin would then
		// give NaN. At h = 1 the result is pi * 6371008.8, about 20015114 m.
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
