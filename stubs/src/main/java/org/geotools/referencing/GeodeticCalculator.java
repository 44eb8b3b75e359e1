/*
 * Stand-in for org.geotools.referencing.GeodeticCalculator of GeoTools, which is
 * not served from Maven Central. Only the members the geo shapes call; the
 * geodesic problems on the WGS84 ellipsoid are solved by GeographicLib-Java.
 */
package org.geotools.referencing;

import java.awt.geom.Point2D;

import net.sf.geographiclib.Geodesic;
import net.sf.geographiclib.GeodesicData;

/**
 * Computes destinations and distances along geodesics of the WGS84 ellipsoid.
 * Positions are given as longitude then latitude, in degrees.
 */
public class GeodeticCalculator {
	private double startLongitude;
	private double startLatitude;
	private double destinationLongitude;
	private double destinationLatitude;

	public void setStartingGeographicPoint(double longitude, double latitude) {
		startLongitude = longitude;
		// Latitude is stored unchecked here, unlike GeoTools, which throws
		// IllegalArgumentException outside -90 to 90.
		startLatitude = latitude;
	}

	public void setDestinationGeographicPoint(double longitude, double latitude) {
		destinationLongitude = longitude;
		destinationLatitude = latitude;
	}

	/**
	 * Sets the destination to the point reached from the starting point.
	 * @param azimuth The direction in degrees clockwise from north.
	 * @param distance The distance in meters.
	 */
	public void setDirection(double azimuth, double distance) {
		GeodesicData data = Geodesic.WGS84.Direct(startLatitude, startLongitude, azimuth, distance);
		setDestinationGeographicPoint(data.lon2, data.lat2);
	}

	/**
	 * Gets the destination, with x the longitude and y the latitude.
	 */
	public Point2D getDestinationGeographicPoint() {
		return new Point2D.Double(destinationLongitude, destinationLatitude);
	}

	/**
	 * Gets the geodesic distance in meters from the starting point to the destination.
	 */
	public double getOrthodromicDistance() {
		return Geodesic.WGS84.Inverse(startLatitude, startLongitude, destinationLatitude, destinationLongitude).s12;
	}
}
