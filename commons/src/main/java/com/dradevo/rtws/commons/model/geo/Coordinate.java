package com.dradevo.rtws.commons.model.geo;

/**
 * A point on the earth given by its latitude and longitude in decimal degrees.
 */
public class Coordinate {

	/**
	 * No range check is made; latitudes outside -90..90 or longitudes outside -180..180 are kept
	 * as given.
	 */
	private final double latitude;
	private final double longitude;

	public Coordinate(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
