package com.dradevo.rtws.core.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a setter that the system configures; the value is the default or system value as a
 * string.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SystemConfigured {
	/**
	 * Held as text whatever the setter's parameter type; RUNTIME retention lets it be read
	 * reflectively.
	 */
	String value();
}
