package com.dradevo.rtws.commons.dao.jdbc;

import com.dradevo.rtws.commons.dao.exception.DataRetrievalException;
import com.dradevo.rtws.commons.dao.exception.DataStorageException;
import com.dradevo.rtws.commons.dao.exception.DuplicateKeyException;
import com.dradevo.rtws.commons.dao.type.sql.SqlTypeHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;

import javax.sql.DataSource;

/**
 * Utility class for simplifying data access over JDBC. The class 
 * is designed to be abstract for code encapsulation and can be
 * extended to provide distinct implementations that use either 
 * simple or pooled connections. The design encapsulates specific
 * data access functions with various handler interfaces to keep
 * the number of methods on the interface down while maintaining 
 * maximum flexibility in implementation. These functional areas 
 * are:
 * <ul>
 * <li>Databse connection interactions
 * <li>Data retrieval
 * <li>Data storage
 * </ul>
 */
public abstract class DataAccessUtil {
	
	public static DataAccessSession session(DataSource factory) {
		
		return new DataAccessSession(factory);
	}
	
	public static DataAccessTransaction transaction(DataSource factory) {
		
		return new DataAccessTransaction(factory);
	}
	
	/**
	 * Hidden default constructor.
	 */
	protected DataAccessUtil() {}
	
	/**
	 * Draw a connection from the connection source.
	 * 
	 * @return the database connection
	 */
	protected abstract Connection connection();
	
	/**
	 * Return the database connection to the connection source.
	 * @param connection the connection to return
	 */
	protected abstract void dispose(Connection connection);
	
	/**
	 * Core logic for executing queries. This relies on 
	 * the <code>ResultHandler</code> implementation to
	 * decide what to do with the <code>ResultSet</code> 
	 * that is returned from the query. 
	 * 
	 * @param <T> the type of the return value
	 * @param sql the SQL query to execute
	 * @param before the StatementHandler that will be passed the
	 *  created <code>PreparedStatement</code> along with the database
	 *  connection.
	 * @param after the ResultHandler which should retrieve the result after the
	 *  query completes.
	 * @return the result of the query as handled by the <code>ResultHandler</code>
	 */
	@Deprecated
	public final <T> T executeQuery(String sql, StatementHandler before, AbstractResultHandler<T> after) {
		
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet results = null;
		
		try {
			
			connection = connection();
			// Scrollable, so a RecordBuilder may step back with previous().
			statement = connection.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// Asks the driver to fetch up to 10000 rows per round trip. It is set before the
			// StatementHandler runs, so the handler can override it.
			statement.setFetchSize(10000);
			
			// Parameters must be bound before execution, so the handler runs first.
			if ( before != null ) before.handle(statement);
			
			results = statement.executeQuery();
			results.setFetchSize(10000);
			// The handler decides how many rows are read. The result set is closed right after, so
			// the handler must buffer everything it needs.
			after.handle(results);
			
			return after.getResult();
		}
		catch ( SQLException e ) {
			// Only SQLException is wrapped. Runtime exceptions from the handlers, such as
			// ResultUnderflowException, propagate unchanged.
			throw new DataRetrievalException(e);
		}
		finally {
			
			// If an earlier step failed, results or statement may still be null. The resulting
			// NullPointerException is swallowed so that dispose always runs.
			try { results.close(); } catch ( Exception e ) {}
			try { statement.close(); } catch ( Exception e ) {}
			
			// The connection is returned only after the result set and statement are closed.
			dispose(connection);
		}
	}
	
	public final <T> T executeQuery(PreparedStatement statement, StatementHandler before, AbstractResultHandler<T> after) {
		
		Connection connection = null;
		ResultSet results = null;
		
		try {
			
			connection = connection();
			// This changes the caller's statement, and the new fetch size stays in effect if the
			// statement is reused.
			statement.setFetchSize(10000);
			
			if ( before != null ) before.handle(statement);
			
			results = statement.executeQuery();
			results.setFetchSize(10000);
			after.handle(results);
			
			return after.getResult();
		}
		catch ( SQLException e ) {
			throw new DataRetrievalException(e);
		}
		finally {
			
			// The caller-supplied statement is left open
			try { results.close(); } catch ( Exception e ) {}
			
			dispose(connection);
		}
	}
	
	@Deprecated
	public final int executeStatement(String sql, StatementHandler before) {

		Connection connection = null;
		PreparedStatement statement = null;

		try {
			connection = connection();
			statement = connection.prepareStatement(sql);

			if (before !=  null) before.handle(statement);

			return statement.executeUpdate();
		} 
		catch ( SQLException e ) {
			// SQL error code 1 is reported as DuplicateKeyException; every other code is reported
			// as DataStorageException.
			if ( e.getErrorCode() == 1 ) {
				throw new DuplicateKeyException(e);
			}
			else {
				throw new DataStorageException(e);
			}
		}
		finally {
			try { statement.close(); } catch ( Exception e ) {}
			dispose(connection);
		}
	}
	
	public final int executeStatement(PreparedStatement statement, StatementHandler before) {

		Connection connection = null;

		try {
			connection = connection();

			if (before !=  null) before.handle(statement);

			return statement.executeUpdate();
		} 
		catch ( SQLException e ) {
			if ( e.getErrorCode() == 1 ) {
				throw new DuplicateKeyException(e);
			}
			else {
				throw new DataStorageException(e);
			}
		}
		finally {
			// The caller-supplied statement is not closed here; it stays with the caller.
			dispose(connection);
		}
	}
	
	@Deprecated
	public final <R> Collection<R> executeMultiRowQuery(String sql, StatementHandler before, RecordBuilder<R> after) {
		
		return executeQuery(sql, before, new MultiRowResultHandler<R>(after));
	}
	
	public final <R> Collection<R> executeMultiRowQuery(PreparedStatement stmt, StatementHandler before, RecordBuilder<R> after) {
		
		return executeQuery(stmt, before, new MultiRowResultHandler<R>(after));
	}
	
	@Deprecated
	public final <R> R executeSingleRowQuery(String sql, StatementHandler before, RecordBuilder<R> after) {

		return executeQuery(sql, before, new SingleRowResultHandler<R>(after));
	}
	
	public final <R> R executeSingleRowQuery(PreparedStatement stmt, StatementHandler before, RecordBuilder<R> after) {

		return executeQuery(stmt, before, new SingleRowResultHandler<R>(after));
	}
	
	@Deprecated
	public final <V> Collection<V> executeMultiValueQuery(String sql, StatementHandler before, SqlTypeHandler<V> type) {

		// Column position 1, the first column of each row, supplies the values.
		return executeQuery(sql, before, new MultiValueResultHandler<V>(1, type));
	}
	
	public final <V> Collection<V> executeMultiValueQuery(PreparedStatement stmt, StatementHandler before, SqlTypeHandler<V> type) {

		return executeQuery(stmt, before, new MultiValueResultHandler<V>(1, type));
	}
	
	@Deprecated
	public final <V> V executeSingleValueQuery(String sql, StatementHandler before, SqlTypeHandler<V> type) {

		return executeQuery(sql, before, new SingleValueResultHandler<V>(1, type));
	}
	
	public final <V> V executeSingleValueQuery(PreparedStatement stmt, StatementHandler before, SqlTypeHandler<V> type) {

		return executeQuery(stmt, before, new SingleValueResultHandler<V>(1, type));
	}
	
	public final Long nextSequenceValue(String name) {
		
		String sql = "SELECT " + name + ".nextval FROM dual";
		
		// The name is placed directly into the SQL text: "order_seq" gives "SELECT
		// order_seq.nextval FROM dual".
		return executeSingleValueQuery(sql, null, SqlTypeHandler.LONG);
	}
	
	public PreparedStatement prepareStatement(String statement) throws SQLException {
		Connection conn = null;
		
		try {
			conn = connection();
			// On success the connection is not disposed, because the returned statement still
			// depends on it.
			return conn.prepareStatement(statement);
		} catch (SQLException e) {
			// On failure the connection is handed back before the same SQLException is rethrown.
			dispose(conn);
			throw e;
		}
	}
}
