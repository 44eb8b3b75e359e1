package com.dradevo.rtws.core.model.geo;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.proj.coords.MGRSPoint;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * The <code>AnchoredShapeFactory</code> serves as a strongly typed factory for {@link AnchoredShape} related objects.
 *
 */
public final class AnchoredShapeFactory {

  /**
   * A Log4j <code>Logger</code> instance.
   */
  private static final Logger log = Logger.getLogger(AnchoredShapeFactory.class);


  /**
   * "Hiding" constructor because <code>AnchoredShapeFactory</code> is a utility class.
   */
  private AnchoredShapeFactory() {
    // NOP;
  }
  
  /**
   * Create an instance of the given type (e.g. {@link AnchoredShape#CIRCLE Circle}).
   *
   * @param  type              an integer (i.e. enumerated) type identifier for the {@link AnchoredShape} type to create.
   * @param  latitude          the geographic coordinate system latitude for the shape's anchor (in degrees).
   * @param  longitude         the geographic coordinate system longitude for the shape's anchor (in degrees).
   * @param  optParameters     zero or more shape specific parameters (e.g. radius, heading, etc.).
   *
   * @return an instance of the type specified by <code>type</code>, or <code>null</code> if the type is unknown.
   */
  public static AnchoredShape createShape(int type, double latitude, double longitude, double ... optParameters) {
    // UNKNOWN and any unlisted id both return null instead of throwing, so callers must check the
    // result.
    if (type == AnchoredShape.UNKNOWN) return null;
    if (type == AnchoredShape.POINT) return createPoint(latitude, longitude);
    // The varargs constructors index into optParameters directly, so too few parameters throws
    // ArrayIndexOutOfBoundsException; extra parameters are ignored.
    if (type == AnchoredShape.CIRCLE) return new Circle(latitude, longitude, optParameters);
    if (type == AnchoredShape.ELLIPSE) return new Ellipse(latitude, longitude, optParameters);
    if (type == AnchoredShape.VECTOR) return new Vector(latitude, longitude, optParameters);
    if (type == AnchoredShape.GRID) return new Grid(latitude, longitude, optParameters);

    return null;
  }

  /**
   * Create a new instance of a {@link Point}.
   *
   * @param  latitude          the geographic coordinate system latitude for the shape's anchor (in degrees).
   * @param  longitude         the geographic coordinate system longitude for the shape's anchor (in degrees).
   *
   * @return an instance of {@link Point}.
   */
  public static Point createPoint(double latitude, double longitude) {
    return new Point(latitude, longitude);
  }

  /**
   * Create a new instance of a {@link Circle}.
   *
   * @return an instance of {@link Circle}.
   *
   * @see Circle#Circle(double,double,double)
   */
  public static Circle createCircle(double latitude, double longitude, double radiusMeters) {
    return new Circle(latitude, longitude, radiusMeters);
  }

  /**
   * Create a new instance of a {@link Ellipse}.
   *
   * @return an instance of {@link Ellipse}.
   *
   * @see Ellipse#Ellipse(double,double,double,double,double)
   */
  public static Ellipse createEllipse(double latitude, double longitude, double orientationDegrees, double semiMajorAxisMeters, double semiMinorAxisMeters) {
    return new Ellipse(latitude, longitude, orientationDegrees, semiMajorAxisMeters, semiMinorAxisMeters);
  }

  /**
   * Create a new instance of a {@link Vector}.
   *
   * @return an instance of {@link Vector}.
   *
   * @see Vector#Vector(double,double,double,double)
   */
  public static Vector createVector(double latitude, double longitude, double headingDegrees, double speedMetersPerSecond) {
    return new Vector(latitude, longitude, headingDegrees, speedMetersPerSecond);
  }

  /**
   * Create a new instance of a {@link Grid}.
   *
   * @return an instance of {@link Grid}.
   *
   * @see Grid#Grid(double,double,double)
   */
  public static Grid createGrid(double latitude, double longitude, double sizeMeters) {
    return new Grid(latitude, longitude, sizeMeters);
  }

  /**
   * Create a new instance of a MGRS {@link Grid} from the given MGRS string.
   *
   * @param  mgrs  the MGRS string representing a grid.
   *
   * @return an instance of {@link Grid}.
   */
  public static Grid createGrid(String mgrs) {
    MGRSPoint grid = new MGRSPoint(mgrs);
    LatLonPoint anchor = grid.toLatLonPoint();
    double lat = anchor.getLatitude();
    double lon = anchor.getLongitude();
    // Each precision step adds two digits to the MGRS string. For example, a length of 4 gives
    // 10^5 = 100000 m, and a length of 14 gives 10^0 = 1 m. Integer division drops odd remainders,
    // and the Grid constructor rejects sizes outside its range.
    double size = Math.pow(10, 5 - ((mgrs.length() - 4) / 2));

    return new Grid(lat, lon, size);
  }

  /**
   * Convert a given {@link AnchoredShape} into a JSON equivalent.
   *
   * @param  shape  the shape to convert.
   *
   * @return a JSON equivalent.
   */
  public static JSONObject toJson(AnchoredShape shape) {
    JSONObject json = new JSONObject();

    json.put("shape", shape.getTypeName());
    json.put("type", shape.getType());
    json.put("latitude", shape.getLatitude());
    json.put("longitude", shape.getLongitude());

    JSONArray array = new JSONArray();
    double[] parameters = shape.getParameters();
    String[] parameterNames = shape.getParameterNames();

    for (int i=0; i<parameters.length; i++) {
      // Each parameter is written twice, once under its name and once in the "parameters" array.
      // fromJson reads only the array.
      json.put(parameterNames[i], parameters[i]);
      array.add(i, parameters[i]);
    }

    json.put("parameters", array);

    return json;
  }

  /**
   * Convert a given JSON specification into an {@link AnchoredShape}.
   *
   * @param  json
   * <p>JSON shape definition format examples:</p>
   * <ul>
   *   <li>i.e. <code>{"type":2,"latitude":42,"longitude":-85,"parameters":[15000]}</code></li>
   *   <li>i.e. <code>{"type":3,"latitude":40,"longitude":71,"parameters":[35,1200,600]}</code></li>
   *   <li>i.e. <code>{"type":4,"latitude":-33.4014,"longitude":115.371,"parameters":[45,17]}</code></li>
   *   <li>i.e. <code>{"latitude":18.4771,"longitude":-66.1625}</code> (a missing type defaults to a point)</li>
   * </ul>
   *
   * @return an instance of the specified {@link AnchoredShape}.
   *
   * @throws  JSONException if the given JSON is malformed. 
   */
  public static AnchoredShape fromJson(JSONObject json) throws JSONException {
    // This mutates the caller's JSONObject by adding the default type key.
    if (!json.containsKey("type")) {
      log.info("Assuming a true non-shape input; defaulting type to: " + AnchoredShape.POINT);
      json.element("type", AnchoredShape.POINT);
    }
    
    int type = json.getInt("type");
    double lat = json.getDouble("latitude");
    double lon = json.getDouble("longitude");
    // A missing "parameters" key yields an empty array, which works for points but makes the
    // varargs constructors throw for the other types.
    JSONArray array = json.containsKey("parameters") ? json.getJSONArray("parameters") : new JSONArray();
    double[] parameters = new double[array.size()];

    for (int i=0; i<parameters.length; i++) {
      parameters[i] = array.getDouble(i);
    }

    // An unknown type id passes through and yields null.
    return createShape(type, lat, lon, parameters);
  }
  
}
