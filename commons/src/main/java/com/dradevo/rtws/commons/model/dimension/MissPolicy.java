package com.dradevo.rtws.commons.model.dimension;

/**
 * What a dimension lookup does with a key the table does not hold; stored by name in
 * DIM_TABLES.MISS_POLICY.
 */
public enum MissPolicy {
	/** The record is passed on without the dimension values. */
	IGNORE,
	/** The columns' default values are used. */
	DEFAULT,
	/** A new row with the next surrogate key is added to the table. */
	INSERT
}
