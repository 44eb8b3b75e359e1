package com.dradevo.rtws.core.model.geo;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.proj.coords.MGRSPoint;

/**
 * The <code>Grid</code> represents a geographic MGRS grid cell as a latitude, longitude and grid size.
 *
 * @see com.dradevo.rtws.core.model.geo.AnchoredShape
 *
 */
public final class Grid extends AnchoredShape {

  /**
   * Parameters index for the {@link #getSizeMeters() size}.
   */
  public static final int PARAMETER_SIZE = 0;


  /**
   * Construct a new <code>Grid</code> instance at the given geographic position with the specified size.
   *
   * @param  optParameters  an array containing a single size parameter (in <em>meters</em>) for this shape.
   */
  protected Grid(double latitude, double longitude, double ... optParameters) {
    this(latitude, longitude, optParameters[PARAMETER_SIZE]);
  }

  /**
   * Construct a new <code>Grid</code> instance at the given geographic position with the specified size.
   *
   * @param  sizeMeters  the size of the MGRS (in <em>meters</em>) for this grid.
   */
  public Grid(double latitude, double longitude, double sizeMeters) {
    super(GRID, latitude, longitude, sizeMeters);

    // Only sizes in [1, 100000] are accepted. This check rejects NaN before log10 runs.
    if (sizeMeters < 1 || sizeMeters > 100000.0) throw new IllegalArgumentException("Grid size '" + sizeMeters + " is outside valid range (1.0 - 100,000.0).");
    // Inverse of: Math.pow(10, 5 - ((mgrs.length() - 4) / 2))
    if (Math.log10(sizeMeters) % 1 != 0) throw new IllegalArgumentException("Grid size '" + sizeMeters + " is not an even power of 10.");
  }


  /*==========================================================================================================================*/
  /* BEGIN: Accessors                                                                                                         */
  /*==========================================================================================================================*/


  @Override
  public String[] getParameterNames() {
    return new String[] {"size"};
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
   * Return the size of the MGRS grid in <em>meters</em>.
   *
   * @return  the size of the MGRS grid in <em>meters</em>.
   */
  public double getSizeMeters() {
    return getParameter(PARAMETER_SIZE);
  }
  
  /**
   * Return the geographic coordinate system lon/lat ordinates of the corners of the MGRS grid cell containing the
   * anchor, in the order ll, lr, ur, ul, ll.
   *
   * @return the ordinates of the rectangle representing this grid of the mgrs point indicated by the lat/lon.
   */
  @Override
  public double[] computeOrdinates() {
    // The named constants describe template positions: zone and band occupy indexes 0 to 4,
    // easting digits start at 5 and northing digits start at 10.
    final int five = 5, ten = 10;
    final double smallOffset = 0.00001;

    int index;
    char[] name, ll, lr, ul, ur;
    MGRSPoint grid;
    LatLonPoint point;
    double[] ordinates;

    grid = new MGRSPoint(new LatLonPoint(getLatitude(), getLongitude()));
    // Only exact powers of ten map to an accuracy level, which is why the constructor requires a
    // power of ten.
    grid.setAccuracy(convertAccuracy(getSizeMeters()));
    name = grid.getMGRS().toCharArray();
    ll   = "0ZZEN0000000000".toCharArray();
    lr   = "0ZZEN9999900000".toCharArray();
    ul   = "0ZZEN0000099999".toCharArray();
    ur   = "0ZZEN9999999999".toCharArray();
    // Single-digit zone names are one character shorter, so the offset is 1 and they are
    // right-aligned into the 5-character prefix. The length is the number of digits per axis.
    int offset = (name.length - 1) % 2;
    int length = (name.length - 4) / 2;

    // Overlay the zone, band, square and digits of the cell name onto each corner template.
    for (char[] buffer : new char[][] {ll, lr, ul, ur}) {
      // Digits are copied over the template, so any unspecified trailing digits keep 0 for the low
      // edge or 9 for the high edge, which gives the cell corners.
      System.arraycopy(name, 0, buffer, offset, five - offset);
      System.arraycopy(name, five - offset, buffer, five, length);
      System.arraycopy(name, five - offset + length, buffer, ten, length);
    }

    index = 0;
    ordinates = new double[10];

    point = new MGRSPoint(new String(ll)).toLatLonPoint();
    ordinates[index++] = point.getLongitude();
    ordinates[index++] = point.getLatitude ();

    point = new MGRSPoint(new String(lr)).toLatLonPoint();
    // The tiny offset pushes the east and north edges just past the last digit position, so the
    // ring covers the whole cell.
    ordinates[index++] = point.getLongitude() + smallOffset;
    ordinates[index++] = point.getLatitude ();

    point = new MGRSPoint(new String(ur)).toLatLonPoint();
    ordinates[index++] = point.getLongitude() + smallOffset;
    ordinates[index++] = point.getLatitude () + smallOffset;

    point = new MGRSPoint(new String(ul)).toLatLonPoint();
    ordinates[index++] = point.getLongitude();
    ordinates[index++] = point.getLatitude () + smallOffset;

    point = new MGRSPoint(new String(ll)).toLatLonPoint();
    ordinates[index++] = point.getLongitude();
    ordinates[index++] = point.getLatitude ();

    return ordinates;
  }

  /**
   * This maps a cell size to the number of MGRS digits per axis. For example, 1 m gives 5 digits
   * and 100000 m gives 0.
   */
  private static int convertAccuracy(double value) {
    if (value == 1.0) return 5;
    if (value == 10.0) return 4;
    if (value == 100.0) return 3;
    if (value == 1000.0) return 2;
    if (value == 10000.0) return 1;
    if (value == 100000.0) return 0;
    

    // This is unreachable from the constructor, which accepts only powers of ten in [1, 100000].
    throw new IllegalArgumentException("Invalid accuracy '" + value + "'.");
  }

  @Override
  public Double computeNominalCoverage() {
    // For example, a 1000 m cell gives 1e6.
    double side = getParameter(PARAMETER_SIZE);
    return Math.pow(side, 2);
  }
  
}
