package com.dradevo.rtws.core.model.geo;

/**
 * A <code>CenteredShape</code> represents a {@link AnchoredShape} in which the <em>centroid</em> is equivalent to its 
 * <em>anchor</em>.
 *
 */
public abstract class CenteredShape extends AnchoredShape {
  
  /**
   * Construct a new <code>CenteredShape</code> initialized with the given type and parameters. This constructor
   * should never be invoked directly, instead you should prefer the shape specific <code>create()</code> methods
   * in {@link AnchoredShapeFactory}.
   *
   * @param  type              the shape type identifier.
   * @param  latitude          the geographic coordinate system latitude of the shape's center (in degrees).
   * @param  longitude         the geographic coordinate system longitude of the shape's center (in degrees).
   * @param  parameters        an array representing the shape-specific parameters (e.g. orientation, axis, etc.).
   */
  protected CenteredShape(int type, double latitude, double longitude, double ... parameters) {
    super(type, latitude, longitude, parameters);
  }

  /**
   * The anchor is returned directly instead of averaging the ring, so the repeated closing point
   * in the ordinates does not skew the centroid.
   */
  @Override
  public double[] computeCentroid() {
    // The order is lon/lat, matching computeOrdinates, which is the reverse of the constructor's
    // argument order.
    return new double[] {getLongitude(), getLatitude()};
  }
  
}
