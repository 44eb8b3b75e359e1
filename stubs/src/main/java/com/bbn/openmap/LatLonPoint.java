/*
 * Stand-in for com.bbn.openmap.LatLonPoint of OpenMap 4.x, which is not served
 * from Maven Central. Only the members the geo shapes call: a latitude and
 * longitude in degrees.
 */
package com.bbn.openmap;

/**
 * A geographic position as latitude and longitude in degrees.
 */
public class LatLonPoint {
	private double latitude;
	private double longitude;

	public LatLonPoint(double latitude, double longitude) {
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
