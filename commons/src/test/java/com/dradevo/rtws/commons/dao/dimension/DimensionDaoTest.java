/*
 * Tests DimensionDao against the H2 database from TestDb. Each test points the DAO at it in setUp.
 * The tests cover tenant connection lookup, setting, reading and dropping dimension cache
 * configuration for connection CONN, and refusal of invalid configuration.
 */
package com.dradevo.rtws.commons.dao.dimension;

import static org.junit.Assert.*;

import com.dradevo.rtws.commons.dao.TestDb;
import com.dradevo.rtws.commons.dao.jdbc.DataAccessUtil;
import com.dradevo.rtws.commons.dao.jdbc.DefaultStatementHandler;
import com.dradevo.rtws.commons.model.dimension.CacheInitPolicy;
import com.dradevo.rtws.commons.model.dimension.DimensionColumn;
import com.dradevo.rtws.commons.model.dimension.DimensionColumnRole;
import com.dradevo.rtws.commons.model.dimension.DimensionTable;
import com.dradevo.rtws.commons.model.dimension.MissPolicy;
import com.dradevo.rtws.commons.model.tmsdb.DbConnDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;

public class DimensionDaoTest {

	private static final Long CONN = 5L;

	private DimensionDao dao = new DimensionDao();

	@Before
	public void setUp() throws Exception {
		dao.setDataSource(TestDb.create("dimensions"));
	}

	@Test
	public void tenantConnections() {
		// The row is written directly and gives no port, which is why the connection reads back
		// with a null port.
		DataAccessUtil.session(dao.getDataSource()).executeStatement(
				"insert into application.tenant_rdbms_connections (conn_id, tenant_id, db_type, host, db_name, label) values (?, ?, ?, ?, ?, ?)",
				new DefaultStatementHandler(CONN, "tenantA", "H2", "dimdb.example", "dimdb", "dimensions"));
		Collection<DbConnDetails> connections = dao.getConnections("tenantA");
		assertEquals(1, connections.size());
		DbConnDetails conn = connections.iterator().next();
		assertEquals(CONN.longValue(), conn.getId());
		assertEquals("dimdb.example", conn.getHost());
		assertNull(conn.getPort());
		assertTrue(dao.getConnections("tenantB").isEmpty());
	}

	@Test
	public void cacheConfigIsSetReadAndDropped() throws Exception {
		assertTrue(dao.setDimensionCacheConfig(CONN, table("dim.a", "id", "code")));
		assertTrue(dao.insertDimensionCacheConfig(CONN, table("dim.b", "name")));
		// setting again replaces the columns
		assertTrue(dao.setDimensionCacheConfig(CONN, table("dim.a", "id", "code", "label")));
		// read returns a TreeMap, so tables come out sorted by name, with each table's columns in
		// the order the DAO returns them.
		assertEquals("{dim.a=[id, code, label], dim.b=[name]}", read(null).toString());
		// A leading space, a duplicate and an empty name still select dim.b exactly once; a
		// repeated table would fail the assertNull in read.
		assertEquals("{dim.b=[name]}", read(Arrays.asList(" dim.b", "dim.b", "")).toString());

		// a column without a role fails the insert: the transaction leaves the old config in place
		DimensionTable broken = table("dim.b", "other");
		broken.getColumns().get(0).setRole(null);
		// A column with a null role makes setDimensionCacheConfig return false rather than throw.
		assertFalse(dao.setDimensionCacheConfig(CONN, broken));
		assertEquals("{dim.b=[name]}", read(Arrays.asList("dim.b")).toString());
		// a column added later, after dim.a's, still reads as part of its one table
		DataAccessUtil.session(dao.getDataSource()).executeStatement(
				"insert into application.dim_columns (dim_column_id, dim_table_id, column_name, dim_role) select dim_column_id_seq.nextval, dim_table_id, ?, ? from application.dim_tables where table_name = ?",
				new DefaultStatementHandler("extra", "ATTRIBUTE", "dim.b"));
		assertEquals("{dim.a=[id, code, label], dim.b=[name, extra]}", read(null).toString());

		// The test expects the parts " dim " and "a" to name table dim.a.
		assertTrue(dao.dropDimensionCacheConfig(CONN, " dim ", "a"));
		assertEquals("{dim.b=[name, extra]}", read(null).toString());
	}

	/**
	 * A table with no miss policy is expected to be refused with an exception, unlike the null
	 * role, which only returns false.
	 */
	@Test(expected = IllegalArgumentException.class)
	public void invalidConfigIsRefused() {
		DimensionTable invalid = table("dim.c", "id");
		invalid.setMissPolicy(null);
		dao.setDimensionCacheConfig(CONN, invalid);
	}

	/**
	 * Maps each table name to its column names; null names reads every table of CONN. assertNull
	 * on put fails the test if the DAO returns a table twice.
	 */
	private TreeMap<String, List<String>> read(List<String> names) {
		TreeMap<String, List<String>> result = new TreeMap<String, List<String>>();
		for (DimensionTable t : dao.getConnectionDimensionTables(CONN, names)) {
			List<String> columns = new ArrayList<String>();
			for (DimensionColumn c : t.getColumns()) {
				columns.add(c.getName());
			}
			assertNull(result.put(t.getName(), columns));
		}
		return result;
	}

	/**
	 * Builds a table with the DEFAULT miss policy and EAGER cache init; each column gets the
	 * ATTRIBUTE role and maps to a field of its own name.
	 */
	private static DimensionTable table(String name, String... columns) {
		DimensionTable t = new DimensionTable();
		t.setName(name);
		t.setMissPolicy(MissPolicy.DEFAULT);
		t.setDefaultCacheInitPolicy(CacheInitPolicy.EAGER);
		t.setColumns(new ArrayList<DimensionColumn>());
		for (String column : columns) {
			DimensionColumn c = new DimensionColumn();
			c.setName(column);
			c.setRole(DimensionColumnRole.ATTRIBUTE);
			c.setMappingFieldName(column);
			t.getColumns().add(c);
		}
		return t;
	}
}
