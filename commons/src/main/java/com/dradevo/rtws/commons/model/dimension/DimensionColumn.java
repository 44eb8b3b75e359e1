/*
 * Plain bean for one dimension column's configuration: its name, role, default value, and the
 * record field name, type and format mask it maps to. Each field is written through a setter and
 * read through a getter, except the id, which can be set but has no getter here.
 */
package com.dradevo.rtws.commons.model.dimension;

/**
 * One column of a dimension table and the record field it maps to; a row of DIM_COLUMNS.
 */
public class DimensionColumn {
	/**
	 * Stays 0 until setId is called, while the object fields stay null until set.
	 */
	private long id;
	private String name;
	private DimensionColumnRole role;
	/**
	 * Held as a String whatever the column's type, so any conversion falls to the code that reads
	 * it.
	 */
	private String defaultValue;
	private String mappingFieldName;
	private String mappingFieldType;
	private String formatMask;

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DimensionColumnRole getRole() {
		return role;
	}

	public void setRole(DimensionColumnRole role) {
		this.role = role;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getMappingFieldName() {
		return mappingFieldName;
	}

	public void setMappingFieldName(String mappingFieldName) {
		this.mappingFieldName = mappingFieldName;
	}

	public String getMappingFieldType() {
		return mappingFieldType;
	}

	public void setMappingFieldType(String mappingFieldType) {
		this.mappingFieldType = mappingFieldType;
	}

	public String getFormatMask() {
		return formatMask;
	}

	public void setFormatMask(String formatMask) {
		this.formatMask = formatMask;
	}
}
