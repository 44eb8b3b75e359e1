package com.dradevo.rtws.commons.model.dimension;

/**
 * The part a column plays in a dimension table; stored by name in DIM_COLUMNS.DIM_ROLE.
 */
public enum DimensionColumnRole {
	/** The key generated from the table's surrogate key sequence. */
	SURROGATE_KEY,
	/** A column of the key a record is looked up by. */
	NATURAL_KEY,
	/** A value copied into the record on a match. */
	ATTRIBUTE
}
