/*
 * Stand-in for com.bbn.openmap.proj.coords.MGRSPoint of OpenMap 4.x, which is
 * not served from Maven Central. Only the members the geo shapes call; the
 * MGRS conversions are done by mil.nga:mgrs.
 */
package com.bbn.openmap.proj.coords;

import java.text.ParseException;

import com.bbn.openmap.LatLonPoint;

import mil.nga.grid.features.Point;
import mil.nga.mgrs.MGRS;
import mil.nga.mgrs.gzd.GridZones;
import mil.nga.mgrs.utm.UTM;

/**
 * A Military Grid Reference System coordinate.
 */
public class MGRSPoint {
	private MGRS mgrs;
	/**
	 * Number of digits per axis written by {@link #getMGRS()}; 5 is one meter.
	 */
	private int accuracy = 5;

	/**
	 * Parses an MGRS string such as "18SUJ23480647".
	 * @throws IllegalArgumentException if the string is not an MGRS coordinate.
	 */
	public MGRSPoint(String mgrs) {
		try {
			this.mgrs = MGRS.parse(mgrs);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Invalid MGRS coordinate '" + mgrs + "'.", e);
		}
	}

	/**
	 * Converts the geographic position to MGRS. UTM.from rounds to the centimeter, so a cell's
	 * corner can come back a centimeter short of it; rounding to the decimeter keeps the corner in
	 * its own cell.
	 */
	public MGRSPoint(LatLonPoint point) {
		UTM utm = UTM.from(Point.point(point.getLongitude(), point.getLatitude()));
		utm = UTM.create(utm.getZone(), utm.getHemisphere(), Math.round(utm.getEasting() * 10) / 10.0,
				Math.round(utm.getNorthing() * 10) / 10.0);
		this.mgrs = MGRS.create(utm.getZone(), GridZones.getBandLetter(point.getLatitude()), MGRS.getColumnLetter(utm),
				MGRS.getRowLetter(utm), (long) (utm.getEasting() % 100000), (long) (utm.getNorthing() % 100000));
	}

	/**
	 * Sets the number of easting and northing digits (0 to 5) of {@link #getMGRS()}.
	 */
	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}

	/**
	 * Gets the MGRS string of the grid cell holding this point at the set accuracy.
	 */
	public String getMGRS() {
		return mgrs.coordinate(accuracy);
	}

	/**
	 * Gets the geographic position of the south-west corner of the cell.
	 */
	public LatLonPoint toLatLonPoint() {
		Point point = mgrs.toPoint();
		return new LatLonPoint(point.getLatitude(), point.getLongitude());
	}
}
