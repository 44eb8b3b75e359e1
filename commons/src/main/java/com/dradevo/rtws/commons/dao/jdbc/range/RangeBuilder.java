package com.dradevo.rtws.commons.dao.jdbc.range;

import com.dradevo.rtws.commons.dao.jdbc.RecordBuilder;
import com.dradevo.rtws.commons.util.index.Range;

/**
 * A record builder which constructs ranges from the low and high fields of a
 * row or document. The no-argument constructor reads the fields "low" and
 * "high".
 * 
 */
public abstract class RangeBuilder<T> implements RecordBuilder<Range<T>> {

	private String lowFieldName = "low";
	private String highFieldName = "high";

	public RangeBuilder() {
	}

	/**
	 * Either name may be null. It is stored as given and later passed to the row or document
	 * lookup.
	 */
	public RangeBuilder(String low, String high) {
		this.lowFieldName = low;
		this.highFieldName = high;
	}

	public String getLowFieldName() {
		return lowFieldName;
	}

	public String getHighFieldName() {
		return highFieldName;
	}
}
