/*
 * Declares an empty public class with no fields or methods.
 */
package com.dradevo.rtws.ext.dao;

public class JsonObjectContainer {

}
