package com.dradevo.rtws.commons.model.dimension;

/**
 * When a dimension table's cache is filled; stored by name in DIM_TABLES.DEFAULT_CACHE_INIT_POLICY.
 */
public enum CacheInitPolicy {
	/** The whole table, up to the maximum records, is read at start. */
	EAGER,
	/** Rows are read as keys are looked up. */
	LAZY
}
