/*
 * Stores and reads per-connection dimension cache settings kept in two tables: one row per
 * dimension table in DIM_TABLES and one row per column in DIM_COLUMNS, linked by DIM_TABLE_ID.
 * Reads go through a shared DataAccessSession and turn result rows into DbConnDetails or
 * DimensionTable objects through the nested builders. Writes go through a DataAccessTransaction,
 * which the caller can pass in or the method opens itself. Replacing a table's settings deletes
 * its old rows and inserts the new ones inside one transaction. setDataSource must be called
 * before any other method, because it creates the session that reads use.
 */
package com.dradevo.rtws.commons.dao.dimension;

import com.dradevo.rtws.commons.dao.exception.DataRetrievalException;
import com.dradevo.rtws.commons.dao.jdbc.DataAccessSession;
import com.dradevo.rtws.commons.dao.jdbc.DataAccessTransaction;
import com.dradevo.rtws.commons.dao.jdbc.DataAccessUtil;
import com.dradevo.rtws.commons.dao.jdbc.DefaultStatementHandler;
import com.dradevo.rtws.commons.dao.jdbc.RecordBuilder;
import com.dradevo.rtws.commons.dao.jdbc.SingleValueResultHandler;
import com.dradevo.rtws.commons.dao.type.sql.SqlTypeHandler;
import com.dradevo.rtws.commons.model.dimension.CacheInitPolicy;
import com.dradevo.rtws.commons.model.dimension.DimensionColumn;
import com.dradevo.rtws.commons.model.dimension.DimensionColumnRole;
import com.dradevo.rtws.commons.model.dimension.DimensionTable;
import com.dradevo.rtws.commons.model.dimension.MissPolicy;
import com.dradevo.rtws.commons.model.tmsdb.DbConnDetails;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.bson.Document;

public class DimensionDao {
	private static final Logger LOGGER = Logger.getLogger(DimensionDao.class);
	private static final String GET_TENANT_RDBMS_CONNECTIONS = "SELECT CONN_ID, DB_TYPE, HOST, PORT, DB_NAME, LABEL " +
			" FROM APPLICATION.TENANT_RDBMS_CONNECTIONS " +
			" WHERE tenant_id = ?";

	/**
	 * Inner join of tables to columns, so a table with no DIM_COLUMNS row is never returned;
	 * callers may append a TABLE_NAME IN filter and the ordering clause to this text.
	 */
	private static final String GET_TENANT_TABLES_SQL_PREFIX = "SELECT dimTables.DIM_TABLE_ID DIM_TABLE_ID, " +
			"TABLE_NAME, SURROGATE_KEY_SEQUENCE_NAME, MISS_POLICY, DEFAULT_CACHE_INIT_POLICY, " +
			"DEFAULT_CACHE_MAX_RECORDS, DIM_COLUMN_ID, COLUMN_NAME, DIM_ROLE, " +
			"DEFAULT_VALUE, FIELD_NAME, FIELD_TYPE, FORMAT_MASK " +
			" FROM APPLICATION.DIM_TABLES dimTables, APPLICATION.DIM_COLUMNS dimColumns " +
			" WHERE dimTables.CONN_ID = ? " +
			" AND dimTables.DIM_TABLE_ID = dimColumns.DIM_TABLE_ID"; 
	/**
	 * Fetched on its own before the inserts so that the same id can be bound to the table row and
	 * to every column row.
	 */
	private static final String FETCH_NEXT_DIM_TABLE_SEQ_VALUE = " SELECT PUBLIC.DIM_TABLE_ID_SEQ.nextval FROM PUBLIC.DUAL";

	private static final String INSERT_DIM_CACHE_DETAILS_SQL = "INSERT INTO APPLICATION.DIM_TABLES " +
			" ( " +
			"   DIM_TABLE_ID " +
			"   , CONN_ID " +
			"   , TABLE_NAME " +
			"   , SURROGATE_KEY_SEQUENCE_NAME " +
			"   , MISS_POLICY " +
			"   , DEFAULT_CACHE_INIT_POLICY " +
			"   , DEFAULT_CACHE_MAX_RECORDS " +
			" ) " +
			" VALUES " +
			" ( " +
			"   ? " +
			"   , ? " +
			"   , ? " +
			"   , ? " +
			"   , ? " +
			"   , ?" +
			"\t , ? " +
			" )";
	
	/**
	 * The column id comes from its sequence inside the statement, so only the table id and column
	 * values are bound here.
	 */
	private static final String INSERT_DIM_COLUMN_SQL = "INSERT INTO APPLICATION.DIM_COLUMNS " +
			" ( " +
			"   DIM_COLUMN_ID " +
			"   , DIM_TABLE_ID " +
			"   , COLUMN_NAME " +
			"   , DIM_ROLE " +
			"   , DEFAULT_VALUE " +
			"   , FIELD_NAME " +
			"   , FIELD_TYPE " +
			"   , FORMAT_MASK " +
			" ) " +
			" VALUES " +
			" ( " +
			"   (SELECT PUBLIC.DIM_COLUMN_ID_SEQ.nextval FROM PUBLIC.DUAL) " +
			"   , ? " +
			"   , ? " +
			"   , ? " +
			"   , ? " +
			"   , ?" +
			"\t , ? " +
			"   , ? " +
			" )";
	
	private static final String DROP_DIM_CACHE_DETAILS_BY_TABLE_SQL = "DELETE FROM APPLICATION.DIM_TABLES "
			+ "WHERE CONN_ID = ? "
			+ "AND TABLE_NAME = ?";

	/**
	 * Finds column ids by joining back to DIM_TABLES on connection and table name, so it only
	 * matches while the parent table row still exists.
	 */
	private static final String DROP_DIM_CACHE_COLUMNS_BY_TABLE_SQL = "DELETE FROM APPLICATION.DIM_COLUMNS "
			+ "WHERE DIM_COLUMN_ID IN ("
			+ "   SELECT DIM_COLUMN_ID"
			+ "   FROM APPLICATION.DIM_TABLES dimTables, APPLICATION.DIM_COLUMNS dimColumns"
			+ "   WHERE dimTables.dim_table_id = dimColumns.dim_table_id"
			+ "     AND CONN_ID = ?"
			+ "     AND TABLE_NAME = ?"
			+ " )";

	private static final String TABLES_PREDICATE_PREFIX = "  AND dimTables.TABLE_NAME in (";
	private static final String TABLES_PREDICATE_SUFFIX = ")";
	
	private DataSource dataSource;
	private DataAccessSession session;
	
	public Collection<DbConnDetails> getConnections(String tenantId) {
		return session.executeMultiRowQuery(GET_TENANT_RDBMS_CONNECTIONS, 
				new DefaultStatementHandler(tenantId), new RdbmsConnectionBuilder());
	}
	
	/**
	 * Blank and duplicate names are dropped and names are trimmed; if none remain, every table of
	 * the connection is returned. For example, ["A", " A ", "", null, "B"] becomes {"A", "B"},
	 * which appends "  AND dimTables.TABLE_NAME in (?, ?)" and binds connId, then the two names.
	 * HashSet order does not matter because the names only fill an IN list.
	 */
	public Collection<DimensionTable> getConnectionDimensionTables(Long connId, List<String> tableNames) {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(connId);
		
		StringBuilder sql = new StringBuilder(GET_TENANT_TABLES_SQL_PREFIX);

		Set<String> validTableNames = pruneDupsAndWhitespace(tableNames);
		if (validTableNames.size() > 0) {
			params.addAll(validTableNames);
			sql.append(TABLES_PREDICATE_PREFIX);
			sql.append(StringUtils.repeat("?", ", ", validTableNames.size()));
			sql.append(TABLES_PREDICATE_SUFFIX);
		}
		// Rows of one table must be adjacent for DimensionTableBuilder, columns in their stored order.
		sql.append(" ORDER BY dimTables.DIM_TABLE_ID, DIM_COLUMN_ID");
		
		return session.executeMultiRowQuery(sql.toString(), 
				new DefaultStatementHandler(params.toArray()), new DimensionTableBuilder());
	}

	/**
	 * Validates before opening a transaction, so bad input throws IllegalArgumentException and
	 * nothing is written. Drop and insert run on one transaction with validation off, so the old
	 * rows are only replaced if both steps succeed. Any failure after that is logged, the
	 * transaction is rolled back and false is returned rather than thrown.
	 */
	public boolean setDimensionCacheConfig(Long connId, DimensionTable dimTableCacheConfig) {
		if (connId == null) {
			throw new IllegalArgumentException("no connId provided");
		}
		validateDimTableCacheConfig(dimTableCacheConfig);
	
		boolean result = false;
		DataAccessTransaction transaction = null;

		try {
			transaction = DataAccessUtil.transaction(dataSource);
			dropDimensionCacheConfig(connId, dimTableCacheConfig.getName(), transaction, false);
			insertDimensionCacheConfig(connId, dimTableCacheConfig, transaction, false);
			transaction.commit();
			result = true;
		} catch (Exception exe) {
			LOGGER.error("Error setting DimensionCacheConfig.  Rolling back Transaction.", exe);			
			try {
				transaction.rollback();
			} catch (Exception rollbackExe) {
				LOGGER.error("Error rolling back transaction.  May result in a bad database state.", rollbackExe);
			}
		} finally {
			try {
				transaction.close();
			} catch (Exception closeExe) {
				LOGGER.error("Error closing transaction.  May result in a bad database state.", closeExe);
			}
		}
		return result;
	}
	
	public boolean insertDimensionCacheConfig(Long connId, DimensionTable dimTableCacheConfig) throws SQLException {
		return insertDimensionCacheConfig(connId, dimTableCacheConfig, null);
	}

	public boolean insertDimensionCacheConfig(Long connId, DimensionTable dimTableCacheConfig,
			DataAccessTransaction transaction) throws SQLException {
		return insertDimensionCacheConfig(connId, dimTableCacheConfig, transaction, true);
	}
	
	/**
	 * If the caller passes a transaction, this method neither commits nor closes it, and any
	 * failure is rethrown as SQLException so the caller can roll back. If it opens its own
	 * transaction, it commits on success, rolls back and returns false on any exception, and
	 * always closes it. Null entries in the column list are skipped.
	 */
	private boolean insertDimensionCacheConfig(Long connId, DimensionTable dimTableCacheConfig,
			DataAccessTransaction transaction, boolean validateInputs) throws SQLException {
		if (validateInputs) {
			if (connId == null) {
				throw new IllegalArgumentException("no connId provided");
			}
			validateDimTableCacheConfig(dimTableCacheConfig);
		}
		
		boolean result = false;
		boolean isLocalTransaction = false;

		try {
			if (transaction == null) {
				isLocalTransaction = true;
				transaction = DataAccessUtil.transaction(dataSource);
			}
			// Reads the next table id first, because both the table insert and each column insert
			// need that value.
			Long tableId = transaction.executeQuery(FETCH_NEXT_DIM_TABLE_SEQ_VALUE, null,
					new SingleValueResultHandler<Long>(1, SqlTypeHandler.LONG));
			
			transaction.executeStatement(INSERT_DIM_CACHE_DETAILS_SQL,
					new DefaultStatementHandler(tableId, connId, dimTableCacheConfig.getName(),
							dimTableCacheConfig.getSurrogateKeySeqName(), dimTableCacheConfig.getMissPolicy().name(),
							dimTableCacheConfig.getDefaultCacheInitPolicy().name(),
							dimTableCacheConfig.getDefaultCacheMaxRecords()));
			Collection<DimensionColumn> columns = dimTableCacheConfig.getColumns();
			if (columns != null && columns.size() > 0) {
				for (DimensionColumn currColumn : columns) {
					if (currColumn != null) {
						transaction.executeStatement(INSERT_DIM_COLUMN_SQL,
								new DefaultStatementHandler(tableId, currColumn.getName(),
										currColumn.getRole().name(), currColumn.getDefaultValue(),
										currColumn.getMappingFieldName(), currColumn.getMappingFieldType(),
										currColumn.getFormatMask()));			
					}
				}
			}
			if (isLocalTransaction) {
				transaction.commit();
			}
			result = true;
		} catch (Exception exe) {
			if (isLocalTransaction) {
				try {
					transaction.rollback();
				} catch (Exception ignoreExe) {
				}
			} else {
				throw new SQLException("Operaiton Failed", exe);
			}
		} finally {
			if (isLocalTransaction) {
				try {
					transaction.close();
				} catch (Exception ignoreExe) {
				}				
			}
		}
		return result;
	}

	/**
	 * Trims both parts and joins them with a dot, so " sales " and "dim " become "sales.dim". That
	 * string must equal TABLE_NAME exactly as it was stored.
	 */
	public boolean dropDimensionCacheConfig(Long connId, String tableSchema, String tableName) throws SQLException {
		if (StringUtils.isBlank(tableSchema)) {
			throw new IllegalArgumentException("empty tableSchema provided");
		}
		
		if (StringUtils.isBlank(tableName)) {
			throw new IllegalArgumentException("empty tableName provided");
		}
		
		return dropDimensionCacheConfig(connId, tableSchema.trim() + "." + tableName.trim());
	}
	
	public boolean dropDimensionCacheConfig(Long connId, String fqTableName) throws SQLException {
		// A typed null variable is used because a bare null would match both three-argument
		// overloads and fail to compile.
		DataAccessTransaction transaction = null; 
		return dropDimensionCacheConfig(connId, fqTableName, transaction);
	}
	
	public boolean dropDimensionCacheConfig(Long connId, String fqTableName, DataAccessTransaction transaction) throws SQLException {
		return dropDimensionCacheConfig(connId, fqTableName, transaction, true);
	}
	
	/**
	 * Uses the same transaction rules as the private insert method: a caller-supplied transaction
	 * is left open and failures are rethrown, while a local one is committed or rolled back and
	 * closed here.
	 */
	public boolean dropDimensionCacheConfig(Long connId, String fqTableName, DataAccessTransaction transaction,
			boolean validateInputs) throws SQLException {
		if (validateInputs) {
			if (connId == null) {
				throw new IllegalArgumentException("no connId provided");
			}
			
			if (StringUtils.isBlank(fqTableName)) {
				throw new IllegalArgumentException("empty fqTableName provided");
			}
		}
		
		boolean result = false;
		boolean isLocalTransaction = false;

		try {
			if (transaction == null) {
				isLocalTransaction = true;
				transaction = DataAccessUtil.transaction(dataSource);
			}
			// Columns must be deleted before the table row, because their delete statement finds
			// them through a join to DIM_TABLES.
			transaction.executeStatement(DROP_DIM_CACHE_COLUMNS_BY_TABLE_SQL, new DefaultStatementHandler(connId, fqTableName));
			transaction.executeStatement(DROP_DIM_CACHE_DETAILS_BY_TABLE_SQL, new DefaultStatementHandler(connId, fqTableName));
			if (isLocalTransaction) {
				transaction.commit();
			}
			
			result = true;
		} catch(Exception exe) {
			if (isLocalTransaction) {
				try {
					transaction.rollback();
				} catch (Exception ignoreExe) {
				}
			} else {
				throw new SQLException("Operaiton Failed", exe);
			}
		} finally {
			if (isLocalTransaction) {
				try {
					transaction.close();
				} catch (Exception ignoreExe) {
				}
			}
		}
		return result;
	}
	
	/**
	 * Throws IllegalArgumentException for a null config or when validate() returns any errors. All
	 * the errors are joined with newlines into one message and logged at info level before the
	 * throw.
	 */
	private void validateDimTableCacheConfig(DimensionTable dimTableCacheConfig) {
		String errorMsg = null;
		if (dimTableCacheConfig == null) {
			errorMsg = "A null Cache Config was provided";
		} else {
			List<String> cacheErrors = dimTableCacheConfig.validate();
			if (cacheErrors != null && cacheErrors.size() > 0) {
				errorMsg = "Invalid cache params provided:\n" + StringUtils.join(cacheErrors, "\n");
			}
		}

		if (errorMsg != null) {
			LOGGER.info(errorMsg);
			throw new IllegalArgumentException(errorMsg);
		}
	}
	
	public DataSource getDataSource() {
		return dataSource;
	}

	/**
	 * Reads depend on the session made here, so it is replaced whenever the data source changes.
	 */
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
		session = DataAccessUtil.session(dataSource);
	}
	
	private Set<String> pruneDupsAndWhitespace(List<String> values) {
		Set<String> result = new HashSet<String>();
		
		if (values != null && values.size() > 0) {
			for (String value : values) {
				if (StringUtils.isNotBlank(value)) {
					result.add(value.trim());
				}
			}			
		}
		return result;
	}

	/**
	 * Builds a table from several consecutive rows. It expects the cursor to be on the table's
	 * first row when called. For rows (7,c1), (7,c2), (9,c3), the first call returns table 7 with
	 * columns c1 and c2, and it stops only when the DIM_TABLE_ID changes or the rows run out.
	 */
	protected static final class DimensionTableBuilder implements RecordBuilder<DimensionTable> {
		@Override
		public DimensionTable buildRecord(ResultSet rs) {
			try {
				DimensionTable result = null;
				// Multi-row record: each call consumes consecutive rows sharing one DIM_TABLE_ID,
				// so the grouping depends on rows of a table being adjacent in the result set,
				// which the query's ORDER BY DIM_TABLE_ID ensures.
				do {
					long currTableId = rs.getLong("DIM_TABLE_ID");
					if (result == null) {
						result = new DimensionTable();
						result.setId(currTableId);
						result.setName(rs.getString("TABLE_NAME"));
						result.setSurrogateKeySeqName(rs.getString("SURROGATE_KEY_SEQUENCE_NAME"));
						// Unlike the cache init policy and the column role, an unknown or null
						// miss policy is not swallowed, and the error from valueOf escapes the
						// SQLException handler.
						result.setMissPolicy(MissPolicy.valueOf(rs.getString("MISS_POLICY")));
	
						CacheInitPolicy defaultInitPolicy = null;
						try {
							// An unrecognised or null value leaves the default init policy null
							// instead of failing the row.
							defaultInitPolicy = CacheInitPolicy.valueOf(rs.getString("DEFAULT_CACHE_INIT_POLICY"));
						} catch (Exception exe) {}
						result.setDefaultCacheInitPolicy(defaultInitPolicy);
						
						// getLong returns 0 for SQL NULL, so wasNull is checked to keep a missing
						// limit as null rather than 0.
						Long defaultCacheMaxRecords = rs.getLong("DEFAULT_CACHE_MAX_RECORDS");
						if (rs.wasNull()) {
							defaultCacheMaxRecords = null;
						}
						result.setDefaultCacheMaxRecords(defaultCacheMaxRecords);
						result.setColumns(new ArrayList<DimensionColumn>());
					} else {
						if (result.getId() != currTableId) {
							// Row belongs to the next table; step back so the next call starts on it
							rs.previous();
							break;
						}
					}
					DimensionColumn currColumn = new DimensionColumn();
					currColumn.setId(rs.getLong("DIM_COLUMN_ID"));
					currColumn.setName(rs.getString("COLUMN_NAME"));
					DimensionColumnRole columnRole = null;
					try {
					columnRole = DimensionColumnRole.valueOf(rs.getString("DIM_ROLE"));
					} catch (Exception exe) {}
					currColumn.setRole(columnRole);
					currColumn.setDefaultValue(rs.getString("DEFAULT_VALUE"));
					currColumn.setMappingFieldName(rs.getString("FIELD_NAME"));
					currColumn.setMappingFieldType(rs.getString("FIELD_TYPE"));
					currColumn.setFormatMask(rs.getString("FORMAT_MASK"));
					result.getColumns().add(currColumn);
				} while (rs.next());
				return result;
			} catch (SQLException exe) {
				LOGGER.error("Failed to Parse Dimension Table results.", exe);
				throw new DataRetrievalException(exe);
			}
		}

		/**
		 * Document input is not mapped; this always returns null.
		 */
		@Override
		public DimensionTable buildRecord(Document result) {
			return null;
		}
	}

	/**
	 * Maps exactly one row to one connection and reads no neighbouring rows.
	 */
	protected static final class RdbmsConnectionBuilder implements RecordBuilder<DbConnDetails> {
		@Override
		public DbConnDetails buildRecord(ResultSet rs) {
			try {
				DbConnDetails result = new DbConnDetails();
				result.setId(rs.getLong("CONN_ID"));
				result.setDbType(rs.getString("DB_TYPE"));
				result.setHost(rs.getString("HOST"));
				Integer portValue = null;
				// getInt returns 0 for SQL NULL, so wasNull decides whether the port is left null.
				int portInt = rs.getInt("PORT");
				if (!rs.wasNull()) {
					portValue = new Integer(portInt);
				}
				result.setPort(portValue);
				result.setDbName(rs.getString("DB_NAME"));
				result.setLabel(rs.getString("LABEL"));
				
				return result;
			} catch (SQLException exe) {
				LOGGER.error("Failed to Parse Dimension Table results.", exe);
				throw new DataRetrievalException(exe);
			}
		}

		@Override
		public DbConnDetails buildRecord(Document result) {
			return null;
		}
	}
}
