package com.dradevo.rtws.ext.dao;

/**
 * A Hive table: its CREATE TABLE statement, its name and its HDFS location.
 */
public class HiveTableSchema {
	private String tableDefinition;
	private String tableName;
	/**
	 * Set separately from tableDefinition, which carries its own LOCATION clause.
	 */
	private String location;

	public String getTableDefinition() {
		return tableDefinition;
	}

	public void setTableDefinition(String tableDefinition) {
		this.tableDefinition = tableDefinition;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
