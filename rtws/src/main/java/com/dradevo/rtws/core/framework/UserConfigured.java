package com.dradevo.rtws.core.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a setter that the user configures: its default value as a string, a description and a
 * validator spec for the user interface (for example "NumberValidator minValue=1 maxValue=10").
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UserConfigured {
	/**
	 * Held as text whatever the setter's parameter type.
	 */
	String value();

	String description();

	/**
	 * A validator name followed by space separated key=value pairs.
	 */
	String flexValidator() default "";
}
