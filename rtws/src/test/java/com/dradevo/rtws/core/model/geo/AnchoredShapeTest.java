/*
 * Exercises AnchoredShape and AnchoredShapeFactory: JSON round trips and defaults, outline
 * ordinates measured against WGS84 geodesics, vector arrows, MGRS grid cells, ordering in a
 * TreeSet, and constructor range checks. Ordinate arrays are flat longitude/latitude pairs, so
 * pair i holds its longitude at 2i and its latitude at 2i+1.
 */
package com.dradevo.rtws.core.model.geo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.TreeSet;

import net.sf.geographiclib.Geodesic;
import net.sf.geographiclib.GeodesicData;
import net.sf.json.JSONObject;

import org.junit.Test;

public class AnchoredShapeTest {

	/** Geodesic from the pair at index i to the pair at index j of the lon/lat ordinates. */
	private static GeodesicData between(double[] o, int i, int j) {
		// Inverse takes latitude before longitude, hence index 2i+1 before 2i.
		return Geodesic.WGS84.Inverse(o[2 * i + 1], o[2 * i], o[2 * j + 1], o[2 * j]);
	}

	/** Geodesic from the shape's anchor to the pair at index i of its ordinates. */
	private static GeodesicData from(AnchoredShape shape, double[] o, int i) {
		return Geodesic.WGS84.Inverse(shape.getLatitude(), shape.getLongitude(), o[2 * i + 1], o[2 * i]);
	}

	private static void assertAzimuth(double expected, double actual, double delta) {
		// IEEEremainder folds the difference into -180..180, so azimuths 179 and -181 count as
		// equal.
		assertEquals(expected + " vs " + actual, 0, Math.IEEEremainder(actual - expected, 360), delta);
	}

	@Test
	public void jsonRoundTripAndDefaults() {
		// Latitude 40 and longitude 71 (toString prints longitude first); the orientation -145
		// comes back as 35, shifted by 180°, which leaves an ellipse unchanged.
		AnchoredShape ellipse = AnchoredShapeFactory.createShape(AnchoredShape.ELLIPSE, 40, 71, -145, 1200, 600);
		JSONObject json = AnchoredShapeFactory.toJson(ellipse);
		assertEquals("Ellipse", json.getString("shape"));
		assertEquals(35.0, json.getDouble("orientation"), 0);
		assertEquals(600.0, json.getDouble("semi-minor-axis"), 0);
		assertEquals(ellipse, AnchoredShapeFactory.fromJson(JSONObject.fromObject(json.toString())));
		assertEquals("Ellipse (71.0,40.0) orientation:35.0 semi-major-axis:1200.0 semi-minor-axis:600.0", ellipse.toString());

		// JSON with only a latitude and longitude yields a Point, while the unknown type code 9
		// yields null.
		AnchoredShape point = AnchoredShapeFactory.fromJson(JSONObject.fromObject("{\"latitude\":18.4771,\"longitude\":-66.1625}"));
		assertEquals(new Point(18.4771, -66.1625), point);
		assertNull(AnchoredShapeFactory.fromJson(JSONObject.fromObject("{\"type\":9,\"latitude\":1,\"longitude\":2}")));
		assertNull(AnchoredShapeFactory.createShape(AnchoredShape.UNKNOWN, 1, 2));
	}

	@Test
	public void circleAndEllipseOrdinatesLieAtTheirGeodesicDistances() {
		Circle circle = AnchoredShapeFactory.createCircle(42, -85, 15000);
		double[] ring = circle.computeOrdinates();
		// 42 ordinates are 21 pairs: 20 vertices 18° apart plus a closing pair equal to the first.
		assertEquals(42, ring.length);
		for (int i = 0; i < 20; i++) {
			GeodesicData leg = from(circle, ring, i);
			assertEquals(15000, leg.s12, 1e-6);
			// Azimuths 180, 162, 144 and so on start due south and run counterclockwise through
			// east.
			assertAzimuth(180 - 18 * i, leg.azi1, 1e-6);
		}
		assertEquals(ring[0], ring[40], 0);
		assertArrayEquals(new double[] {-85, 42}, circle.computeCentroid(), 0);
		assertEquals(Math.PI * 15000 * 15000, circle.computeNominalCoverage(), 1e-3);

		Ellipse ellipse = AnchoredShapeFactory.createEllipse(40, 71, 180, 1200, 600);
		double[] outline = ellipse.computeOrdinates();
		// 102 ordinates are 50 outline points plus a closing pair.
		assertEquals(102, outline.length);
		assertEquals(600, from(ellipse, outline, 0).s12, 0.1);
		assertEquals(600, from(ellipse, outline, 25).s12, 0.1);
		assertAzimuth(-90, from(ellipse, outline, 0).azi1, 0.01);
		// Points 0 and 25 lie 600 m west and east, so with orientation 180 the minor axis runs
		// east-west and the major axis north-south.
		assertAzimuth(90, from(ellipse, outline, 25).azi1, 0.01);
		double far = 0, farAzimuth = 0;
		for (int i = 0; i < 50; i++) {
			GeodesicData leg = from(ellipse, outline, i);
			assertTrue(leg.s12 > 599.9 && leg.s12 < 1200.1);
			if (leg.s12 > far) {
				far = leg.s12;
				farAzimuth = leg.azi1;
			}
		}
		assertEquals(1200, far, 3);
		// Doubling the azimuth lets both ends of the major axis, 0° and 180°, pass the same check.
		assertAzimuth(0, 2 * farAzimuth, 8);
		assertEquals(Math.PI * 1200 * 600, ellipse.computeNominalCoverage(), 1e-6);
	}

	@Test
	public void vectorArrowGrowsWithSpeed() {
		Vector vector = AnchoredShapeFactory.createVector(-33.4, 115.4, 0, 10);
		double[] arrow = vector.computeOrdinates();
		// Ten ordinates are five pairs, and the first pair is the anchor itself.
		assertEquals(10, arrow.length);
		assertArrayEquals(new double[] {115.4, -33.4}, new double[] {arrow[0], arrow[1]}, 1e-9);
		assertEquals(100, between(arrow, 0, 1).s12, 1e-6);
		assertAzimuth(135, between(arrow, 0, 1).azi1, 1e-6);
		// At speed 10 the pair at index 2 lies 2000 m due north of the anchor, along heading 0.
		assertEquals(2000, between(arrow, 0, 2).s12, 1e-6);
		assertAzimuth(0, between(arrow, 0, 2).azi1, 1e-6);
		assertAzimuth(-135, between(arrow, 0, 3).azi1, 1e-6);
		// The rectangle is {min longitude, min latitude, max longitude, max latitude}, taken here
		// from the south-west pair, the south-east pair and the northern pair.
		assertArrayEquals(new double[] {arrow[6], arrow[3], arrow[2], arrow[5]}, vector.computeMinimumBoundingRectangle(), 1e-12);
		double[] centroid = vector.computeCentroid();
		// The centroid averages five longitudes, with the anchor's counted twice.
		assertEquals((2 * arrow[0] + arrow[2] + arrow[4] + arrow[6]) / 5, centroid[0], 1e-12);
		assertTrue(Double.isNaN(vector.computeNominalCoverage()));
	}

	@Test
	public void gridFromMgrsCoversItsCell() {
		Grid grid = AnchoredShapeFactory.createGrid("18SUJ23480647");
		// Four easting and four northing digits give a 10 m cell, so coverage is 100 m².
		assertEquals(10, grid.getSizeMeters(), 0);
		assertEquals(100, grid.computeNominalCoverage(), 0);
		double[] ring = grid.computeOrdinates();
		assertEquals(10, ring.length);
		assertEquals(ring[0], ring[8], 0);
		assertEquals(ring[1], ring[9], 0);
		assertArrayEquals(new double[] {grid.getLongitude(), grid.getLatitude()}, new double[] {ring[0], ring[1]}, 1e-7);
		for (int corner = 0; corner < 4; corner++) {
			GeodesicData side = between(ring, corner, corner + 1);
			assertEquals(10, side.s12, 1);
			// Side azimuths 90, 0, -90 and -180 run east, north, west and south, so the anchor is
			// the south-west corner and the ring turns counterclockwise.
			assertAzimuth(90 * (1 - corner), side.azi1, 2);
		}
		double[] mbr = grid.computeMinimumBoundingRectangle();
		double[] centroid = grid.computeCentroid();
		assertTrue(mbr[0] < centroid[0] && centroid[0] < mbr[2] && mbr[1] < centroid[1] && centroid[1] < mbr[3]);
		// This cell's corner must convert back into this cell, not into its west neighbour.
		Grid corner = AnchoredShapeFactory.createGrid("45RYP5488");
		ring = corner.computeOrdinates();
		assertArrayEquals(new double[] {corner.getLongitude(), corner.getLatitude()}, new double[] {ring[0], ring[1]}, 1e-7);

		Grid zone = AnchoredShapeFactory.createGrid("4QFJ");
		// A reference with no digits covers the whole 100 km square; its first side is checked to
		// within 1 km.
		assertEquals(100000, zone.getSizeMeters(), 0);
		assertEquals(100000, between(zone.computeOrdinates(), 0, 1).s12, 1000);
	}

	@Test
	public void sortedSetKeepsShapesThatDifferOnlyInParameters() {
		// Same type and anchor: the headings 10 and 9 (speeds 1 and 15) give equal parameter hash codes,
		// and -45, 0 and 45 give hash codes whose differences overflow.
		TreeSet<AnchoredShape> set = new TreeSet<AnchoredShape>(Arrays.asList(new Vector(0, 0, 10, 1), new Vector(0, 0, 9, 15),
				new Vector(0, 0, 45, 1), new Vector(0, 0, -45, 1), new Vector(0, 0, 0, 1), new Vector(0, 0, 45, 1)));
		// The duplicate at heading 45 collapses to one element, and the five that are left come
		// out in ascending heading order.
		assertEquals(Arrays.asList(new Vector(0, 0, -45, 1), new Vector(0, 0, 0, 1), new Vector(0, 0, 9, 15),
				new Vector(0, 0, 10, 1), new Vector(0, 0, 45, 1)), Arrays.asList(set.toArray()));
	}

	@Test
	public void rangesAreChecked() {
		// Rejected inputs: latitude 90.5, longitude -180.5, grid sizes 50 and 1000000, and a
		// vector with speed 0.
		Runnable[] invalid = {
			new Runnable() { public void run() { new Point(90.5, 0); } },
			new Runnable() { public void run() { new Point(0, -180.5); } },
			new Runnable() { public void run() { new Grid(0, 0, 50); } },
			new Runnable() { public void run() { new Grid(0, 0, 1000000); } },
			new Runnable() { public void run() { new Vector(0, 0, 90, 0); } },
		};
		for (Runnable shape : invalid) {
			try {
				shape.run();
				fail();
			} catch (IllegalArgumentException expected) {
			}
		}
		// Latitude -90, longitude 180 and grid size 1 are accepted, so the bounds are inclusive.
		new Point(-90, 180);
		new Grid(0, 0, 1);
	}
}
