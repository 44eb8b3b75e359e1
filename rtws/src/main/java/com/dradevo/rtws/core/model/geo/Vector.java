package com.dradevo.rtws.core.model.geo;

import java.awt.geom.Point2D;

import org.geotools.referencing.GeodeticCalculator;

/**
 * The <code>Vector</code> represents a geographic vector as a latitude, longitude, heading and speed.
 *
 * @see com.dradevo.rtws.core.model.geo.AnchoredShape
 *
 */
public final class Vector extends AnchoredShape {

  /**
   * Parameters index for the {@link #getHeadingDegrees() heading}.
   */
  private static final int PARAMETER_HEADING = 0;

  /**
   * Parameters index for the {@link #getSpeedMetersPerSecond() speed}.
   */
  private static final int PARAMETER_SPEED = 1;

  /**
   * Base size of the shape (in meters).
   */
  private static final int SIZE = 100;


  /**
   * Construct a new <code>Vector</code> instance at the given geographic position with the specified heading and speed.
   *
   * @param  optParameters  an array containing the heading (in degrees) and speed (in <em>meters per-second</em>)
   *                        parameters for this shape.
   */
  protected Vector(double latitude, double longitude, double ... optParameters) {
    this(latitude, longitude, optParameters[PARAMETER_HEADING], optParameters[PARAMETER_SPEED]);
  }

  /**
   * Construct a new <code>Vector</code> instance at the given geographic position with the specified heading and speed.
   *
   * @param  headingDegrees        the heading in <em>degrees</em> of this vector.
   * @param  speedMetersPerSecond  the speed in <em>meters per-second</em> of this vector.
   */
  public Vector(double latitude, double longitude, double headingDegrees, double speedMetersPerSecond) {
    // The heading is stored as given, not normalized; computeOrdinates normalizes each derived
    // angle instead.
    super(VECTOR, latitude, longitude, headingDegrees, speedMetersPerSecond);

    // Zero, negative and NaN speeds are rejected.
    if (speedMetersPerSecond <= 0.0) throw new IllegalArgumentException("Speed '" + speedMetersPerSecond + " is not a positive quantity.");
  }


  /*==========================================================================================================================*/
  /* BEGIN: Accessors                                                                                                         */
  /*==========================================================================================================================*/


  @Override
  public String[] getParameterNames() {
    return new String[] {"heading", "speed"};
  }

  @Override
  public boolean isBounded() {
    return true;
  }

  @Override
  public boolean isScalable() {
    return false;
  }

  /**
   * Return the heading of this shape in <em>degrees</em>.
   *
   * @return  the heading of this shape in <em>degrees</em>.
   */
  public double getHeadingDegrees() {
    return getParameter(PARAMETER_HEADING);    
  }

  /**
   * Return the speed of this shape in <em>meters per-second</em>.
   *
   * @return  the speed of this shape in <em>meters per-second</em>.
   */
  public double getSpeedMetersPerSecond() {
    return getParameter(PARAMETER_SPEED);    
  }

  @Override
  public double[] computeOrdinates() {
    double latitude = getLatitude();
    double longitude = getLongitude();

    double heading = getHeadingDegrees();
    double speed = getSpeedMetersPerSecond();

    // These bearings are relative to the heading and form a closed arrow outline: the anchor, the
    // rear-right, the tip, the rear-left, then the anchor again. Weight 0 places a point at the
    // anchor.
    double[] angles = new double[] {180, 135, 0, -135, 180};
    double[] weights = new double[] {0.0, 1.0, weightBySpeed(speed), 1.0, 0.0};

    GeodeticCalculator calculator = new GeodeticCalculator();
    calculator.setStartingGeographicPoint(longitude, latitude);

    int index = 0;
    double[] coordinates = new double[angles.length * 2];

    for (int i=0; i<angles.length; i++) {
      double angle = normalizeAzimuth(heading + angles[i]);
      // For example, a speed of 10 m/s gives a weight of 20, so the tip lies 100 * 20 = 2000 m
      // ahead.
      double distance = SIZE * weights[i];
      calculator.setDirection(angle, distance);
      Point2D point = calculator.getDestinationGeographicPoint();
      coordinates[index++] = point.getX();
      coordinates[index++] = point.getY();
    }

    return coordinates;
  }

  /**
   * The multiplier steps up at 5, 15 and 45 m/s, so tip length grows faster than speed. At each
   * boundary it jumps; for example, 4.9 gives 4.9 but 5 gives 10.
   */
  private static final double weightBySpeed(double speed) {
    if (speed < 5) return 1.0 * speed;
    if (speed < 15) return 2.0 * speed;
    if (speed < 45) return 3.0 * speed;

    return 4.0 * speed;
  }

  @Override
  public Double computeNominalCoverage() {
    // NaN is returned, so any ordering by coverage must handle NaN, since NaN compares unordered
    // with every value.
    return Double.NaN;
  }
  
}
