package com.dradevo.rtws.core.model.geo;

import java.awt.geom.Point2D;

import org.geotools.referencing.GeodeticCalculator;

/**
 * The <code>Circle</code> represents a geographic circle as a latitude, longitude and radius.
 *
 * @see com.dradevo.rtws.core.model.geo.AnchoredShape
 * @see com.dradevo.rtws.core.model.geo.CenteredShape
 *
 */
public final class Circle extends CenteredShape {

  /**
   * Parameters index for the {@link #getRadiusMeters() radius}.
   */
  public static final int PARAMETER_RADIUS = 0;


  /**
   * Construct a new <code>Circle</code> instance at the given geographic position with the specified radius.
   *
   * @param  optParameters  an array containing a single radius parameter (in <em>meters</em>) for this shape.
   */
  protected Circle(double latitude, double longitude, double ... optParameters) {
    // The radius is read from index 0; an empty array throws before any range check runs.
    this(latitude, longitude, optParameters[PARAMETER_RADIUS]);
  }

  /**
   * Construct a new <code>Circle</code> instance at the given geographic position with the specified radius.
   *
   * @param radiusMeters  the radius (in <em>meters</em>) of this shape.
   */
  public Circle(double latitude, double longitude, double radiusMeters) {
    // The radius is stored before it is validated, but a rejected value still throws, so no
    // invalid instance is returned.
    super(CIRCLE, latitude, longitude, radiusMeters);

    // The range is (0, 750000] meters, so zero, negative and NaN radii are all rejected.
    if (radiusMeters <= 0.0 || radiusMeters > 750000.0) throw new IllegalArgumentException("Radius '" + radiusMeters + " is outside valid range (0.0 - 750,000.0).");
  }


  /*==========================================================================================================================*/
  /* BEGIN: Accessors                                                                                                         */
  /*==========================================================================================================================*/


  @Override
  public String[] getParameterNames() {
    return new String[] {"radius"};
  }

  @Override
  public boolean isBounded() {
    return true;
  }

  @Override
  public boolean isScalable() {
    return true;
  }

  /**
   * Return the radius of this shape in <em>meters</em>.
   *
   * @return  the radius of this shape in <em>meters</em>.
   */
  public double getRadiusMeters() {    
    return getParameter(PARAMETER_RADIUS);
  }
  
  /**
   * {@inheritDoc}
   *
   * @return  a <code>double []</code> with 21 longitude/latitude coordinate pairs: 20 points on the circle every 18 degrees 
   *          of azimuth, followed by the first point again to close the ring.
   */
  @Override
  public double[] computeOrdinates() {
    GeodeticCalculator calculator = new GeodeticCalculator();
    calculator.setStartingGeographicPoint(getLongitude(),getLatitude());

    int index = 0;
    // The array holds 20 azimuth steps plus the closing pair, which is 21 pairs or 42 doubles.
    // Changing the step size requires resizing this array.
    double[] ordinates = new double[42];

    // The loop starts at 180 and stops before -180, so -180 (the same bearing as 180) is not
    // emitted twice.
    for (double azimuth=180; azimuth>-180; azimuth-=18) {
      calculator.setDirection(azimuth, getRadiusMeters());
      Point2D point = calculator.getDestinationGeographicPoint();
      ordinates[index++] = point.getX();
      ordinates[index++] = point.getY();
    }

    // This repeats the first pair so the ring is explicitly closed.
    ordinates[index++] = ordinates[0];
    ordinates[index++] = ordinates[1];

    return ordinates;
  }

  /**
   * {@inheritDoc}
   *
   * @return  the {@link #getRadiusMeters radius} in <em>meters</em> of this shape.
   */
  @Override
  public double getFurthestPointDistanceMeters() {
    return getRadiusMeters();
  }
  
  
  /*==========================================================================================================================*/
  /* BEGIN: Methods                                                                                                           */
  /*==========================================================================================================================*/


  /**
   * {@inheritDoc}
   *
   * This is simply PI * R^2 for nominal world coverage (not approximate surface coverage)
   */
  @Override
  public Double computeNominalCoverage() {
    double radius = getParameter(PARAMETER_RADIUS);
    // Example: a radius of 1000 m gives about 3.14e6 square meters.
    return (Math.pow(radius, 2)) * Math.PI;
  }
  
}
