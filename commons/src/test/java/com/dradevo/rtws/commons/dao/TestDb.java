/*
 * Creates a named in-memory H2 data source in legacy mode and runs the schema script from the
 * classpath on it.
 */
package com.dradevo.rtws.commons.dao;

import java.sql.Connection;
import java.sql.SQLException;

import org.h2.jdbcx.JdbcDataSource;

/**
 * A new in-memory H2 database loaded with the shipped schema.
 */
public class TestDb {

	public static JdbcDataSource create(String name) throws SQLException {
		JdbcDataSource ds = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the script's connection
		// closes, so the returned data source still sees the schema.
		ds.setURL("jdbc:h2:mem:" + name + ";MODE=LEGACY;SCHEMA_SEARCH_PATH=APPLICATION;DB_CLOSE_DELAY=-1");
		ds.setUser("sa");
		try (Connection c = ds.getConnection()) {
			c.createStatement().execute("RUNSCRIPT FROM 'classpath:/rtws-schema.sql'");
		}
		return ds;
	}
}
