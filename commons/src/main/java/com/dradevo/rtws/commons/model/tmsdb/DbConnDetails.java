/*
 * Plain bean carrying one tenant database connection's id, type, host, port, database name and
 * label, each read and written through its own accessor with no checks.
 */
package com.dradevo.rtws.commons.model.tmsdb;

/**
 * A tenant's database connection; a row of TENANT_RDBMS_CONNECTIONS.
 */
public class DbConnDetails {
	private long id;
	private String dbType;
	private String host;
	/**
	 * Boxed so that a missing port is held as null rather than 0.
	 */
	private Integer port;
	private String dbName;
	private String label;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * @return the port, or null when none is stored
	 */
	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
