// Stand-in for the Zoie 2.x API (proj.zoie), which is not served from Maven Central.
package proj.zoie.api.indexing;

/**
 * Turns the consumed data into something indexable.
 */
public interface ZoieIndexableInterpreter<V> {

	ZoieIndexable convertAndInterpret(V src);
}
