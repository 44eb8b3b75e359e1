package com.dradevo.rtws.core.framework;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One property of an {@link EnrichmentDefinition}; type is the class name of its value, such as
 * "java.lang.Double".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface EnrichmentProperty {
	// The empty @Target allows this annotation only as a member value inside another annotation.
	String name();

	String description();

	// Holds the value's class name as text, since an annotation member cannot hold an arbitrary
	// class.
	String type();

	String flexValidator() default "";
}
