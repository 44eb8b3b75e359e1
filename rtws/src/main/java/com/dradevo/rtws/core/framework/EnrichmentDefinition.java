package com.dradevo.rtws.core.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes an enrichment processor: its type name, a description and the properties an
 * enrichment action of this type takes.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EnrichmentDefinition {
	/**
	 * This is the type name of the enrichment processor. RUNTIME retention on types lets the
	 * definition be found by reflection.
	 */
	String type();

	String description();

	/**
	 * These are the properties an action of this type takes.
	 */
	EnrichmentProperty[] properties();
}
