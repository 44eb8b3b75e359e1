/*
 * Checks that DataSourceProxy looks its target up in ObjectRegistry under the configured key on
 * each getConnection call: replacing the registered H2 source between two calls switches the
 * database the next connection reaches. Both the no-argument and the user/password overloads are
 * covered.
 */
package com.dradevo.rtws.ext.dao;

import static org.junit.Assert.assertEquals;

import com.dradevo.rtws.commons.util.ObjectRegistry;

import java.sql.Connection;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;

public class DataSourceProxyTest {

	/**
	 * Each source gets its own named in-memory URL, so a connection's metadata URL tells which
	 * source served it.
	 */
	private static JdbcDataSource h2(String name) {
		JdbcDataSource source = new JdbcDataSource();
		source.setURL("jdbc:h2:mem:" + name);
		return source;
	}

	@Test
	public void delegatesToTheSourceSharedAtCallTime() throws Exception {
		DataSourceProxy proxy = new DataSourceProxy();
		proxy.setRegistryKey("test.dataSource");
		ObjectRegistry.put("test.dataSource", h2("first"));
		try (Connection conn = proxy.getConnection()) {
			assertEquals("jdbc:h2:mem:first", conn.getMetaData().getURL());
		}
		ObjectRegistry.put("test.dataSource", h2("second"));
		try (Connection conn = proxy.getConnection("sa", "")) {
			assertEquals("jdbc:h2:mem:second", conn.getMetaData().getURL());
		}
	}
}
