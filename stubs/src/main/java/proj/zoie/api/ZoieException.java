// Stand-in for the Zoie 2.x API (proj.zoie), which is not served from Maven Central.
package proj.zoie.api;

/**
 * Raised when indexing or waiting for an index version fails.
 */
public class ZoieException extends Exception {

	private static final long serialVersionUID = 1L;

	public ZoieException(String message, Throwable cause) {
		super(message, cause);
	}
}
