package com.dradevo.rtws.commons.util;

import java.util.Iterator;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Walks a JSON object depth first and calls back for each primitive value and, when switched on,
 * after each object and array. Subclasses override the callbacks they need; the others do
 * nothing.
 * <p>
 * A callback gets the leaf key, the dot separated path from the recursion root, the parent's
 * path, the value and the caller's context. The root object has an empty key and path. Array
 * elements carry the array's key; their paths hold "[n]" segments unless index paths are
 * switched off, in which case every element has the array's path.
 *
 * @param <T>
 *            Type of the context handed to every callback.
 */
public class RecurseJsonObject<T> {

	private boolean callEnterExitArray = true;
	private boolean callEnterExitObject = true;
	private boolean includeIndexPaths = true;

	public void recurse(JSONObject root, T context) {
		// The root gets an empty key, path and parent path. A null root or a null JSONObject goes
		// to processPrimitive.
		recurseValue("", "", "", root, context);
	}

	private void recurseValue(String key, String path, String parentPath, Object value, T context) {
		// A JSONObject that is a null object is treated as a primitive, not walked.
		if (value instanceof JSONObject && !((JSONObject) value).isNullObject()) {
			JSONObject object = (JSONObject) value;
			for (Iterator<?> keys = object.keys(); keys.hasNext();) {
				String childKey = (String) keys.next();
				// Top-level keys get no leading dot. For {"a":{"b":1}}, the leaf has path "a.b"
				// and parent path "a".
				String childPath = path.length() > 0 ? path + "." + childKey : childKey;
				recurseValue(childKey, childPath, path, object.get(childKey), context);
			}
			// There is no enter callback; only the exit callback runs, after the children. The
			// root object also gets one.
			if (callEnterExitObject) {
				exitObject(key, path, parentPath, value, context);
			}
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.size(); i++) {
				// For array "a", the elements get paths "a[0]", "a[1]", and nested arrays give
				// "a[0][1]". The parent path of each element is the array's path.
				String elementPath = includeIndexPaths ? path + "[" + i + "]" : path;
				recurseValue(key, elementPath, path, array.get(i), context);
			}
			if (callEnterExitArray) {
				exitArray(key, path, parentPath, value, context);
			}
		} else {
			processPrimitive(key, path, parentPath, value, context);
		}
	}

	/**
	 * Called for each value that is neither an object nor an array (JSON null included).
	 */
	public void processPrimitive(String key, String path, String parentPath, Object value, T context) {
	}

	/**
	 * Called after the children of an object, with the object as the value.
	 */
	public void exitObject(String key, String path, String parentPath, Object value, T context) {
	}

	/**
	 * Called after the elements of an array, with the array as the value.
	 */
	public void exitArray(String key, String path, String parentPath, Object value, T context) {
	}

	public void setCallEnterExitArray(boolean callEnterExitArray) {
		this.callEnterExitArray = callEnterExitArray;
	}

	public void setCallEnterExitObject(boolean callEnterExitObject) {
		this.callEnterExitObject = callEnterExitObject;
	}

	public void setIncludeIndexPaths(boolean includeIndexPaths) {
		this.includeIndexPaths = includeIndexPaths;
	}
}
