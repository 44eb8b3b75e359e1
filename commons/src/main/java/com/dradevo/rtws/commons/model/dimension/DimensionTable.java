package com.dradevo.rtws.commons.model.dimension;

import java.util.ArrayList;
import java.util.List;

/**
 * The cache configuration of one dimension table with its columns; a row of DIM_TABLES.
 */
public class DimensionTable {
	private long id;
	private String name;
	private String surrogateKeySeqName;
	private MissPolicy missPolicy;
	private CacheInitPolicy defaultCacheInitPolicy;
	/**
	 * A Long, so null can stand for no limit.
	 */
	private Long defaultCacheMaxRecords;
	/**
	 * Null until setColumns is called; validate does not check the columns or the sequence name,
	 * so a table with neither passes.
	 */
	private List<DimensionColumn> columns;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSurrogateKeySeqName() {
		return surrogateKeySeqName;
	}

	public void setSurrogateKeySeqName(String surrogateKeySeqName) {
		this.surrogateKeySeqName = surrogateKeySeqName;
	}

	public MissPolicy getMissPolicy() {
		return missPolicy;
	}

	public void setMissPolicy(MissPolicy missPolicy) {
		this.missPolicy = missPolicy;
	}

	public CacheInitPolicy getDefaultCacheInitPolicy() {
		return defaultCacheInitPolicy;
	}

	public void setDefaultCacheInitPolicy(CacheInitPolicy defaultCacheInitPolicy) {
		this.defaultCacheInitPolicy = defaultCacheInitPolicy;
	}

	/**
	 * @return the maximum number of cached records, or null for no limit
	 */
	public Long getDefaultCacheMaxRecords() {
		return defaultCacheMaxRecords;
	}

	public void setDefaultCacheMaxRecords(Long defaultCacheMaxRecords) {
		this.defaultCacheMaxRecords = defaultCacheMaxRecords;
	}

	public List<DimensionColumn> getColumns() {
		return columns;
	}

	public void setColumns(List<DimensionColumn> columns) {
		this.columns = columns;
	}

	/**
	 * The name, miss policy and cache init policy are stored in columns that must have a value.
	 * 
	 * @return one message per missing value; empty when the configuration is valid
	 */
	public List<String> validate() {
		List<String> errors = new ArrayList<String>();
		// A whitespace-only name, e.g. "  ", counts as missing.
		if (name == null || name.trim().isEmpty()) {
			errors.add("no table name");
		}
		if (missPolicy == null) {
			errors.add("no miss policy");
		}
		if (defaultCacheInitPolicy == null) {
			errors.add("no default cache init policy");
		}
		// Every check runs, so several messages can come back together.
		return errors;
	}
}
