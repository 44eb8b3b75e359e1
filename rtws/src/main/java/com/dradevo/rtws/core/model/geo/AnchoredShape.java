package com.dradevo.rtws.core.model.geo;

import java.util.Arrays;

/**
 * An <code>AnchoredShape</code> represents a coordinate system anchored geometric shape. In other words, the tuple of 
 * <em>latitude</em>, <em>longitude</em> and shape-specific parameters constitute a generic shape used to represent a 
 * generic spatio-temporal concept (e.g. 'area-of-interest', 'track', etc.).
 *
 */
public abstract class AnchoredShape implements Cloneable, Comparable<AnchoredShape> {

  /**
   * Type identifier for the <code>UNKNOWN</code> shape.
   */
  public static final int UNKNOWN = 0;

  /**
   * Type identifier for the <code>POINT</code> shape.
   */
  public static final int POINT = 1;

  /**
   * Type identifier for the <code>CIRCLE</code> shape.
   */
  public static final int CIRCLE = 2;

  /**
   * Type identifier for the <code>ELLIPSE</code> shape.
   */
  public static final int ELLIPSE = 3;

  /**
   * Type identifier for the <code>VECTOR</code> shape.
   */
  public static final int VECTOR = 4;

  /**
   * Type identifier for the <code>GRID</code> shape.
   */
  public static final int GRID = 5;


  /*==========================================================================================================================*/
  /* BEGIN: State Variables                                                                                                   */
  /*==========================================================================================================================*/


  /**
   * The type of the shape (e.g. {@link AnchoredShape#CIRCLE Circle}, {@link AnchoredShape#VECTOR Vector}, etc.).
   */
  private int type;

  /**
   * The geographic coordinate system latitude of the shape's anchor (in degrees).
   */
  private double latitude;

  /**
   * The geographic coordinate system longitude of the shape's anchor (in degrees).
   */
  private double longitude;

  /**
   * An array representing the shape-specific parameters (e.g. radius, heading, etc.).
   */
  private double[] parameters;


  /*==========================================================================================================================*/
  /* BEGIN: Factory Methods                                                                                                   */
  /*==========================================================================================================================*/


  /**
   * Construct a new <code>AnchoredShape</code> initialized with the given type and parameters. This constructor
   * should never be invoked directly, instead you should prefer the shape specific <code>create()</code> methods
   * in {@link AnchoredShapeFactory}.
   *
   * @param  type              the shape type identifier.
   * @param  latitude          the geographic coordinate system latitude of the shape's anchor (in degrees).
   * @param  longitude         the geographic coordinate system longitude of the shape's anchor (in degrees).
   * @param  parameters        an array representing the shape-specific parameters (e.g. radius, heading, etc.).
   */
  protected AnchoredShape(int type, double latitude, double longitude, double ... parameters) {
    // Fields are assigned before the range checks, so an out-of-range anchor still throws and no
    // instance escapes the constructor.
    this.type = type;
    this.latitude = latitude;
    this.longitude = longitude;
    // The parameters are copied, so later changes to the caller's array cannot alter this shape;
    // with no varargs the array is empty, not null.
    this.parameters = parameters.clone();

    // The bounds are inclusive, so exactly -90, 90, -180 and 180 are accepted. NaN passes both
    // checks because every comparison with NaN is false.
    if (latitude < -90.0 || latitude > 90.0) throw new IllegalArgumentException("Latitude '" + latitude + "' is outside valid range (+/-90.0).");
    if (longitude < -180.0 || longitude > 180.0) throw new IllegalArgumentException("Longitude '" + longitude + "' is outside valid range (+/-180.0).");
  }


  /*==========================================================================================================================*/
  /* BEGIN: Accessors                                                                                                         */
  /*==========================================================================================================================*/


  /**
   * Return an integer identifier that defines what <code>AnchoredShape</code> this instance represents
   * (e.g. 1 = {@linkplain Point point}).
   *
   * @return  the <code>AnchoredShape</code> "type" identifier.
   */
  public final int getType() {
    return type;
  }

  /**
   * Return the <code>Class</code> type simple name of the <code>AnchoredShape</code> subtype.
   *
   * @return  the <code>AnchoredShape</code> subtype simple <code>Class</code> name.
   */
  public final String getTypeName() {
    return getClass().getSimpleName();
  }

  /**
   * Return the latitude anchor value (in geographic coordinate system degrees) of this shape.
   *
   * @return  the latitude anchor.
   */
  public final double getLatitude() {
    return latitude;
  }

  /**
   * Return the longitude anchor value (in geographic coordinate system degrees) of this shape.
   *
   * @return  the longitude anchor.
   */
  public final double getLongitude() {
    return longitude;
  }

  /**
   * Return a copy of all parameters (if any) for this shape.
   *
   * @return  all this shape parameters (an empty array if none).
   */
  public final double[] getParameters() {
    return parameters.clone();
  }

  /**
   * Return the value of the given parameter index for this shape.
   *
   * @param   index  the index of the parameter to return the value for.
   * @return  the parameter value.
   */
  protected final double getParameter(int index) {
    return parameters[index];
  }

  /**
   * Return the short-names of all parameters (position correlated) associated with this shape type.
   *
   * @return  the short 'human readable' names of all shape parameters associated to this shape.
   */
  public abstract String[] getParameterNames();

  /**
   * Return whether this <code>AnchoredShape</code> is considered "bounded" or not. In humanistic terms, "bounded" is analogous
   * to a "closed set" in mathematical terms. Thus a shape that is bounded (e.g. {@link AnchoredShape#CIRCLE Circle}) may be
   * said to contain all its boundary coordinates.
   *
   * <p><strong>Bounded Shape Types:</strong></p>
   * <ul>
   *   <li>{@linkplain Point Point}</li>
   *   <li>{@linkplain Circle Circle}</li>
   *   <li>{@linkplain Ellipse Ellipse}</li>
   *   <li>{@linkplain Vector Vector}</li>
   *   <li>{@linkplain Grid Grid}</li>
   * </ul>
   *
   * @return  whether this <code>AnchoredShape</code> is considered "bounded" or not.
   */
  public abstract boolean isBounded();

  /**
   * Return whether the <em>size</em> of this <code>AnchoredShape</code> can be "scaled" by altering its {@link #getParameters()}.
   *
   * @return  whether this <code>AnchoredShape</code> can have its <em>size</em> "scaled" or not.
   */
  public abstract boolean isScalable();

  /**
   * Return the nominal coverage of this shape conceived of as a geometric shape on a plane (not its approximate
   * coverage on the Earth's surface).
   *
   * The purpose of this measure is to discriminate relative complexity between shapes.
   *
   * @return the nominal planar coverage of this shape.
   */
  public abstract Double computeNominalCoverage();
  
  /**
   * Return the geographic coordinate system lon/lat ordinates of the minimum bounding rectangle 
   * encompassing this shape (in order ll, ur).
   *
   * @return the minimum bounding rectangle ordinates (in order ll, ur).
   */
  public double[] computeMinimumBoundingRectangle() {
    // The sentinels start outside any valid degree value, so the first pair always replaces them.
    // If there are no ordinates, the result is {MAX, MAX, -MAX, -MAX}.
    double minOrdinate = Long.MAX_VALUE;
    double maxOrdinate = -Long.MAX_VALUE;

    double minAbscissa = Long.MAX_VALUE;
    double maxAbscissa = -Long.MAX_VALUE;

    double[] ordinates = computeOrdinates();

    for (int i = 0; i < ordinates.length; i++) {
      double ordinate = ordinates[i];

      // Even indexes hold longitude (x) and odd indexes hold latitude (y). The result order is
      // minLon, minLat, maxLon, maxLat.
      if ((i % 2) == 0) {
        minAbscissa = Math.min(ordinate, minAbscissa);
        maxAbscissa = Math.max(ordinate, maxAbscissa);
      } else {
        minOrdinate = Math.min(ordinate, minOrdinate);
        maxOrdinate = Math.max(ordinate, maxOrdinate);
      }
    }

    return new double[] {minAbscissa, minOrdinate, maxAbscissa, maxOrdinate};
  }

  /**
   * Return the geographic coordinate system lon/lat centroid of this shape, computed as the average of its
   * {@link #computeOrdinates() ordinates}.
   *
   * @return the computed centroid ordinates.
   */
  public double[] computeCentroid() {
    double[] ordinates = computeOrdinates();
    // If there are no ordinates, points is 0 and each average is 0.0/0.0, which gives NaN. For a
    // closed ring the repeated first pair is counted twice.
    int points = ordinates.length / 2;
    double abscissaTotal = 0.0;
    double ordinateTotal = 0.0;

    for (int i = 0; i < ordinates.length; i += 2) {
      abscissaTotal += ordinates[i+0];
      ordinateTotal += ordinates[i+1];
    }

    return new double[] {abscissaTotal / points, ordinateTotal / points};
  }

  /**
   * Return the geographic coordinate system distance (in <em>meters</em> on the surface of the <em>Earth</em>) to the point 
   * within <code>this</code> <code>AnchoredShape</code> that is furthest (i.e. <b>MAX</b>) away from its centroid.
   * An exceptional value of <code>-1.0</code> is returned if this shape is not <i>bounded</i> or its <em>protrusions</em> 
   * cannot be reliably calculated to compute the furthest point.
   *
   * @return  the distance to the furthest point in this shape from its centroid (in <em>meters</em> on the surface of the 
   *          <em>Earth</em>), or a <code>-1.0</code> exceptional return if unknown.
   */
  public double getFurthestPointDistanceMeters() {
    return -1.0;
  }


  /*==========================================================================================================================*/
  /* BEGIN: Methods                                                                                                           */
  /*==========================================================================================================================*/


  /**
   * Return the normalized/wrapped form of the given <code>azimuth</code> such that its value is <code>-180 &lt; azimuth &lt;= 180</code>.
   *
   * @param  azimuth  the azimuth to be normalized.
   *
   * @return  the normalized representation of the given <code>azimuth</code>.
   */
  protected static double normalizeAzimuth(double azimuth) {
    // Java % keeps the sign of the dividend, so the value is now in (-360, 360). For example, -200
    // stays -200 and 540 becomes 180.
    azimuth %= 360;

    // The cast truncates toward zero, so only values beyond plus or minus 180 shift by a full
    // turn. For example, 190 gives 360*1, so 190 becomes -170, and -200 becomes 160. A value of
    // exactly 180 is left unchanged because 180/180 is 1 and it would otherwise shift to -180.
    int mulitiples = 360 * (int)(azimuth / 180.0);
    azimuth -= mulitiples;

    // This keeps the lower end open, so -180 maps to 180 and the range stays (-180, 180].
    if (azimuth == -180.0) {
      azimuth = 180.0;
    }

    return azimuth;
  }

  /**
   * Return the geographic coordinate system lon/lat ordinates defining this shape.
   *
   * @return the ordinates defining this shape.
   */
  public abstract double[] computeOrdinates();
  

  /*==========================================================================================================================*/
  /* BEGIN: Overridden "equals | hashCode | compareTo | toString" Methods                                                     */
  /*==========================================================================================================================*/


  @Override
  public AnchoredShape clone() throws CloneNotSupportedException {
    // This is a shallow copy, so the clone shares the parameters array. That is acceptable only
    // while nothing writes to that array after construction.
    return (AnchoredShape)super.clone();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }

    if (obj == null) {
      return false;
    }

    // An exact class match is required, so a subclass instance is never equal to its parent type
    // even when all fields match.
    if (obj.getClass() != this.getClass()) {
      return false;
    }

    AnchoredShape that = (AnchoredShape)obj;

    if (this.type != that.type) {
      return false;
    }

    // This uses primitive double comparison, so NaN is never equal to itself and 0.0 equals -0.0.
    if (this.latitude != that.latitude) {
      return false;
    }

    if (this.longitude != that.longitude) {
      return false;
    }

    if (!Arrays.equals(this.parameters, that.parameters)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    int hash = this.type;

    // Coordinates are truncated to 1e-4 degrees before mixing, so equal shapes always hash alike;
    // shapes that differ only below that precision collide.
    hash = (hash << 3) ^ (int)(this.latitude * 10000.0);
    hash = (hash << 3) ^ (int)(this.longitude * 10000.0);
    hash = (hash << 3) ^ Arrays.hashCode(this.parameters);

    return hash;
  }

  @Override
  public int compareTo(AnchoredShape that) {
    if (this.type != that.type) {
      // Type ids are the small constants 0 to 5, so subtracting them cannot overflow.
      return this.type - that.type;
    }

    // The result is only the sign of the difference, so it stays -1, 0 or 1 however far apart the
    // coordinates are.
    if (this.latitude != that.latitude) {
      return (int)Math.signum(this.latitude - that.latitude);
    }

    if (this.longitude != that.longitude) {
      return (int)Math.signum(this.longitude - that.longitude);
    }

    // Parameters compare element by element (then by length), so the order agrees with equals.
    if (this.parameters != that.parameters) {
      return Arrays.compare(this.parameters, that.parameters);
    }

    return 0;
  }

  @Override
  public String toString() {
    int offset = 0;
    StringBuilder result = new StringBuilder();

    result.append(getTypeName())
           .append(" (").append(this.longitude).append(",").append(this.latitude).append(")");

    // The names are position-correlated with the parameters, so each subtype must return exactly
    // one name per stored parameter, or getParameter will run past the end of the array.
    for (String name : getParameterNames()) {
      result.append(" ").append(name).append(":").append(getParameter(offset++));
    }

    return result.toString();
  }
  
}
