/*
 * Tests the JDBC data-access layer against a test database in which setUp leaves
 * tenant_account_access holding only the row (t1, 1). A plain session and a transaction opened on
 * the same data source are compared: rows inserted in the transaction stay invisible to the
 * session until commit, and rollback undoes them. Further tests check the one-row and one-value
 * query rules, how SQL failures map to the retrieval and storage exceptions, and that the Oracle
 * data source factory takes its URL, user and password from the configuration.
 */
package com.dradevo.rtws.commons.dao.jdbc;

import static org.junit.Assert.*;

import com.dradevo.rtws.commons.config.RtwsConfig;
import com.dradevo.rtws.commons.dao.TestDb;
import com.dradevo.rtws.commons.dao.exception.DataRetrievalException;
import com.dradevo.rtws.commons.dao.exception.DataStorageException;
import com.dradevo.rtws.commons.dao.exception.ResultOverflowException;
import com.dradevo.rtws.commons.dao.exception.ResultUnderflowException;
import com.dradevo.rtws.commons.dao.source.OracleDataSourceFactory;
import com.dradevo.rtws.commons.dao.type.sql.SqlTypeHandler;

import java.util.ArrayList;
import java.util.Arrays;

import javax.sql.DataSource;

import oracle.jdbc.pool.OracleDataSource;

import org.junit.Before;
import org.junit.Test;

public class DataAccessTest {

	/**
	 * INSERT binds tenant_id then account_id; ACCOUNTS returns account ids in ascending order, so
	 * results can be compared as lists.
	 */
	private static final String INSERT = "insert into tenant_account_access (tenant_id, account_id) values (?, ?)";
	private static final String ACCOUNTS = "select account_id from tenant_account_access order by account_id";

	private DataSource ds;
	private DataAccessSession session;

	@Before
	public void setUp() throws Exception {
		ds = TestDb.create("access");
		session = DataAccessUtil.session(ds);
		// Clearing the table first makes every test start from the one row whatever earlier tests
		// inserted; the statement has no parameters, so it is passed a null handler.
		session.executeStatement("delete from tenant_account_access", null);
		session.executeStatement(INSERT, new DefaultStatementHandler("t1", 1));
	}

	@Test
	public void transactionCommitsAndRollsBack() {
		DataAccessTransaction tx = DataAccessUtil.transaction(ds);
		tx.executeStatement(INSERT, new DefaultStatementHandler("t2", 2));
		// Rollback drops the t2 row, while the t3 row inserted after it stays pending in the same
		// transaction, so the session still sees only account 1.
		tx.rollback();
		tx.executeStatement(INSERT, new DefaultStatementHandler("t3", 3));
		// The returned collection is copied into an ArrayList so that equals compares it as a list
		// with Arrays.asList.
		assertEquals(Arrays.asList(1L), new ArrayList<Long>(session.executeMultiValueQuery(ACCOUNTS, null, SqlTypeHandler.LONG)));
		// Only after commit does the session see account 3, giving 1 then 3; t2 never appears.
		tx.commit();
		tx.close();
		assertEquals(Arrays.asList(1L, 3L), new ArrayList<Long>(session.executeMultiValueQuery(ACCOUNTS, null, SqlTypeHandler.LONG)));
	}

	@Test
	public void singleRowAndValueQueries() {
		Object[] row = session.executeSingleRowQuery("select tenant_id, account_id from tenant_account_access where account_id = ?",
				new DefaultStatementHandler(1), new ArrayRecordBuilder());
		assertArrayEquals(new Object[] { "t1", 1 }, row);
		// Two draws in a row must differ by exactly one, so the sequence must step by one and
		// nothing else may draw between them.
		long id = session.nextSequenceValue("DIM_TABLE_ID_SEQ");
		assertEquals(Long.valueOf(id + 1), session.nextSequenceValue("DIM_TABLE_ID_SEQ"));

		// With a second row in the table, the one-value and one-row queries over all accounts fail
		// with ResultOverflowException, while a query matching no row fails with
		// ResultUnderflowException.
		session.executeStatement(INSERT, new DefaultStatementHandler("t2", 2));
		try {
			session.executeSingleValueQuery(ACCOUNTS, null, SqlTypeHandler.LONG);
			fail();
		} catch (ResultOverflowException e) {}
		try {
			session.executeSingleRowQuery(ACCOUNTS, null, new ArrayRecordBuilder());
			fail();
		} catch (ResultOverflowException e) {}
		try {
			session.executeSingleValueQuery("select account_id from tenant_account_access where account_id < 0", null, SqlTypeHandler.LONG);
			fail();
		} catch (ResultUnderflowException e) {}
	}

	@Test
	public void sqlErrorsAreMapped() {
		try {
			// An unknown column surfaces from a query as DataRetrievalException, and the insert
			// with a null tenant_id fails from an update as DataStorageException.
			session.executeMultiValueQuery("select nothing from tenant_account_access", null, SqlTypeHandler.LONG);
			fail();
		} catch (DataRetrievalException e) {}
		try {
			session.executeStatement(INSERT, new DefaultStatementHandler(null, 4));
			fail();
		} catch (DataStorageException e) {}
	}

	@Test
	public void oracleDataSourceTakesTheSettings() throws Exception {
		OracleDataSource ods = OracleDataSourceFactory.getInstance().getOracleDataSource();
		RtwsConfig config = RtwsConfig.getInstance();
		assertEquals(config.getString("oracle.connection.url"), ods.getURL());
		assertEquals(config.getString("oracle.connection.user"), ods.getUser());
		// The password is not read back through a getter but from the passWord entry of the data
		// source's JNDI Reference.
		assertEquals(config.getString("oracle.connection.password"), ods.getReference().get("passWord").getContent());
	}
}
