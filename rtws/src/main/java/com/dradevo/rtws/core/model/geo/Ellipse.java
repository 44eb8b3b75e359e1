package com.dradevo.rtws.core.model.geo;

import org.geotools.referencing.GeodeticCalculator;

/**
 * The <code>Ellipse</code> represents a geographic ellipse as a latitude, longitude, axis orientation and
 * semi-major/semi-minor axes.
 *
 * @see com.dradevo.rtws.core.model.geo.AnchoredShape
 * @see com.dradevo.rtws.core.model.geo.CenteredShape
 *
 */
public final class Ellipse extends CenteredShape {

  /**
   * Parameters index for the {@link #getAxisOrientationDegrees() axis orientation}.
   */
  public static final int PARAMETER_ORIENTATION = 0;

  /**
   * Parameters index for the {@link #getSemiMajorAxisMeters() semi-major axis}.
   */
  public static final int PARAMETER_SEMI_MAJOR_AXIS = 1;

  /**
   * Parameters index for the {@link #getSemiMinorAxisMeters() semi-minor axis}.
   */
  public static final int PARAMETER_SEMI_MINOR_AXIS = 2;
  
  /**
   * count of pairs of coordinates on the ellipse outline (excluding the closing pair)
   */
  private static final int COORDINATE_PAIRS = 50;


  /**
   * Construct a new <code>Ellipse</code> centered at the given position with the given axis parameters.
   *
   * @param  optParameters  an array containing the orientation (in degrees), semi-major axis and semi-minor axis
   *                        (in <em>meters</em>) parameters for this shape.
   */
  protected Ellipse(double latitude, double longitude, double ... optParameters) {
    // This expects orientation, semi-major and semi-minor in that order; fewer than three values
    // throws ArrayIndexOutOfBoundsException.
    this(latitude, longitude, optParameters[PARAMETER_ORIENTATION], optParameters[PARAMETER_SEMI_MAJOR_AXIS], optParameters[PARAMETER_SEMI_MINOR_AXIS]);
  }

  /**
   * Construct a new <code>Ellipse</code> centered at the given position with the given axis parameters.
   *
   * @param  orientationDegrees   the orientation angle (in degrees) of this ellipse.
   * @param  semiMajorAxisMeters  the size in <em>meters</em> of the semi-major axis of this ellipse.
   * @param  semiMinorAxisMeters  the size in <em>meters</em> of the semi-minor axis of this ellipse.
   */
  public Ellipse(double latitude, double longitude, double orientationDegrees, double semiMajorAxisMeters, double semiMinorAxisMeters) {
    // The orientation is stored already normalized to [0, 180], so equal ellipses with opposite
    // orientations compare and hash alike.
    super(ELLIPSE, latitude, longitude, normalizeOrientation(orientationDegrees), semiMajorAxisMeters, semiMinorAxisMeters);

    if (semiMajorAxisMeters <= 0.0 || semiMajorAxisMeters > 750000.0) throw new IllegalArgumentException("Semi-major axis '" + semiMajorAxisMeters + " is outside valid range (0.0 - 750,000.0).");
    if (semiMinorAxisMeters <= 0.0 || semiMinorAxisMeters > 750000.0) throw new IllegalArgumentException("Semi-minor axis '" + semiMinorAxisMeters + " is outside valid range (0.0 - 750,000.0).");
    // The minor axis may equal the major axis, which gives a circle-shaped ellipse.
    if (semiMinorAxisMeters > semiMajorAxisMeters) throw new IllegalArgumentException("Semi-minor axis '" + semiMinorAxisMeters + " is larger than Semi-major axis '" + semiMajorAxisMeters +"'.");
  }


  /*==========================================================================================================================*/
  /* BEGIN: Accessors                                                                                                         */
  /*==========================================================================================================================*/


  @Override
  public String[] getParameterNames() {
    return new String[] {"orientation", "semi-major-axis", "semi-minor-axis"};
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
   * Return the axis orientation of this shape in <em>degrees</em>.
   *
   * @return  the axis orientation of this shape in <em>degrees</em>.
   */
  public double getAxisOrientationDegrees() {
    return getParameter(PARAMETER_ORIENTATION);
  }

  /**
   * Return the semi-major axis of this shape in <em>meters</em>.
   *
   * @return  the semi-major axis of this shape in <em>meters</em>.
   */
  public double getSemiMajorAxisMeters() {
    return getParameter(PARAMETER_SEMI_MAJOR_AXIS);
  }

  /**
   * Return the semi-minor axis of this shape in <em>meters</em>.
   *
   * @return  the semi-minor axis of this shape in <em>meters</em>.
   */
  public double getSemiMinorAxisMeters() {
    return getParameter(PARAMETER_SEMI_MINOR_AXIS);
  }


  /*==========================================================================================================================*/
  /* BEGIN: Methods                                                                                                           */
  /*==========================================================================================================================*/


  /**
   * {@inheritDoc}
   *
   * @return  a <code>double</code> array with {@value #COORDINATE_PAIRS} coordinate pairs on the outline, followed by the
   *          first pair again to close the ring.
   */
  @Override
  public double[] computeOrdinates() {
    double[] ordinateArray = new double[COORDINATE_PAIRS * 2 + 2];

    double lon = getLongitude();
    double lat = getLatitude();

    double maj = getSemiMajorAxisMeters();
    double min = getSemiMinorAxisMeters();
    double orn = normalizeOrientation(getAxisOrientationDegrees());

    // These are meters per degree at the anchor, measured over a 2-degree span, so the shape is
    // accurate only near the anchor.
    double lonDegreeMeters = convertLongitudinalDegreesToMeters(lat, lon);
    double latDegreeMeters = convertLatitudinalDegreesToMeters(lat, lon);

    GeodeticCalculator calculator = new GeodeticCalculator();
    calculator.setStartingGeographicPoint(lon, lat);

    // Meters per degree along each axis direction, used to scale the axes into degrees.
    double minorAxisSlope = Math.tan(Math.toRadians(    orn));
    double minorAxisSlopeMeters = Math.sqrt(Math.pow((latDegreeMeters * minorAxisSlope), 2) + Math.pow((                lonDegreeMeters), 2)) / Math.sqrt(Math.pow((minorAxisSlope), 2) + 1);

    double majorAxisSlope = Math.tan(Math.toRadians(90.0 - orn));
    double majorAxisSlopeMeters = Math.sqrt(Math.pow((latDegreeMeters * majorAxisSlope), 2) + Math.pow((                lonDegreeMeters), 2)) / Math.sqrt(Math.pow((majorAxisSlope), 2) + 1);

    // The names are crossed here: maj is divided by the major-axis scale and stored in minFactor,
    // then used with the sine term below. The pairing must stay as written.
    double minFactor = maj / majorAxisSlopeMeters;
    double majFactor = min / minorAxisSlopeMeters;

    // The angle is negated so the rotation follows a compass-style clockwise orientation.
    double beta = -1.0 * orn / 180.0 * Math.PI;
    double sinBeta = Math.sin(beta);
    double cosBeta = Math.cos(beta);

    int index = 0;

    // The index guard stops floating-point accumulation of 7.2-degree steps from writing a 51st
    // pair past the closing slot.
    for (double alphaDegree=0.0; alphaDegree<360.0 && index < COORDINATE_PAIRS * 2; alphaDegree+=(360.0/COORDINATE_PAIRS)) {
      double alpha = alphaDegree / 180.0 * Math.PI;
      double sinAlpha = Math.sin(alpha);
      double cosAlpha = Math.cos(alpha);

      double x = wrapLongitude(lon + (majFactor * cosAlpha * cosBeta - minFactor * sinAlpha * sinBeta));
      double y = wrapLatitude (lat + (majFactor * cosAlpha * sinBeta + minFactor * sinAlpha * cosBeta));

      ordinateArray[index++] = x;
      ordinateArray[index++] = y;
    }

    ordinateArray[index++] = ordinateArray[0];
    ordinateArray[index++] = ordinateArray[1];

    return ordinateArray;
  }

  /**
   * {@inheritDoc}
   *
   * @return  the {@link #getSemiMajorAxisMeters() semi-major axis} in <em>meters</em> of this shape.
   */
  @Override
  public double getFurthestPointDistanceMeters() {
    return getSemiMajorAxisMeters();
  }
  
  private static double convertLongitudinalDegreesToMeters(double lat, double lon) {
    GeodeticCalculator calculator = new GeodeticCalculator();

    // Wrapping keeps the probe points valid near the antimeridian.
    calculator.setStartingGeographicPoint(wrapLongitude(lon - 1.0), lat);
    calculator.setDestinationGeographicPoint(wrapLongitude(lon + 1.0), lat);

    // Halving the distance turns the 2-degree span into meters per degree.
    return calculator.getOrthodromicDistance() / 2.0;
  }

  private static double convertLatitudinalDegreesToMeters(double lat, double lon) {
    GeodeticCalculator calculator = new GeodeticCalculator();

    // Near the poles, lat plus or minus 1 wraps instead of clamping, so the measured span can be
    // wrong there.
    calculator.setStartingGeographicPoint(lon, wrapLatitude(lat - 1.0));
    calculator.setDestinationGeographicPoint(lon, wrapLatitude(lat + 1.0));

    return calculator.getOrthodromicDistance() / 2.0;
  }

  private static double wrapLatitude(double value) {
    return wrap(90.0, value);
  }

  private static double wrapLongitude(double value) {
    return wrap(180.0, value);
  }

  /**
   * Values in [-angle, angle] pass through unchanged. For example, wrap(180, 190) gives 190 + 180
   * = 370, then 370 % 360 = 10, then -180 + 10 = -170.
   */
  private static double wrap(double angle, double value) {
    if (value < -angle || value > angle) {
      value += angle;
      value %= (angle * 2.0);
      value = value < 0.0 ? angle + value : -angle + value;
    }

    return value;
  }

  /**
   * Orientations are axial, so the result is folded into [0, 180]. For example, -30 becomes 150.
   */
  private static double normalizeOrientation(double azimuth) {
    azimuth = normalizeAzimuth(azimuth);

    return azimuth < 0.0 ? azimuth + 180.0 : azimuth;
  }
  
  
  /**
   * {@inheritDoc}
   * 
   * This is simply PI * Rminor * Rmajor for nominal world coverage (not approximate surface coverage)
   */
  @Override
  public Double computeNominalCoverage() {
    double rminor = getParameter(PARAMETER_SEMI_MINOR_AXIS);
    double rmajor = getParameter(PARAMETER_SEMI_MAJOR_AXIS);
    return (rminor * rmajor) * Math.PI;
  }
  
}
