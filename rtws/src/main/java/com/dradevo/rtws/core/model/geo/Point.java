package com.dradevo.rtws.core.model.geo;

/**
 * The <code>Point</code> represents a geographic point as a latitude and longitude.
 *
 * @see com.dradevo.rtws.core.model.geo.AnchoredShape
 * @see com.dradevo.rtws.core.model.geo.CenteredShape
 *
 */
public final class Point extends CenteredShape {

  /**
   * Construct a new <code>Point</code> instance at the given <code>(latitude, longitude)</code> geographic coordinate.
   *
   * @param  latitude   the geographic coordinate system latitude of the shape's anchor (in degrees).
   * @param  longitude  the geographic coordinate system longitude of the shape's anchor (in degrees).
   */
  public Point(double latitude, double longitude) {
    // No parameters are given, so getParameterNames must stay empty to keep toString in range.
    super(POINT, latitude, longitude);
  }
  

  /*==========================================================================================================================*/
  /* BEGIN: Accessors                                                                                                         */
  /*==========================================================================================================================*/


  @Override
  public String[] getParameterNames() {
    return new String[0];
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
   * Return the geographic coordinate system lon/lat ordinates of the longitude/latitude pair for this point.
   *
   * @return the lon/lat pair for this point.
   */
  @Override
  public double[] computeOrdinates() {
    // A single lon/lat pair, so both the bounding rectangle and the centroid collapse to the
    // anchor.
    return new double[] {getLongitude(), getLatitude()};
  }

  /**
   * {@inheritDoc}
   *
   * @return  {@code -1.0}.
   */
  @Override
  public double getFurthestPointDistanceMeters() {
    // A point has no extent, so this returns the -1.0 "unknown" value instead of 0.
    return -1.0;
  }

  @Override
  public Double computeNominalCoverage() {
    // The result is zero, so points rank as the least complex shape when shapes are compared by
    // coverage.
    return 0.0;
  }
  
}
