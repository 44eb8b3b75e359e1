/*
 * Stores and reads named chains per account in two SQL tables: one holds the member rows with
 * domain, region, cfg_version and an ordering position, the other holds one current position per
 * chain name and account. setDataSource must run before any other method, because it builds the
 * session every query and statement goes through. Reads map rows with the shared
 * SystemChainBuilder, which fills only the columns a query actually selects. Callers step through
 * a chain by pairing setCurrentPosition, getCurrentPosition and incrementPosition.
 */
package com.dradevo.rtws.commons.dao.tmsdb;

import com.dradevo.rtws.commons.dao.exception.DataRetrievalException;
import com.dradevo.rtws.commons.dao.jdbc.DataAccessSession;
import com.dradevo.rtws.commons.dao.jdbc.DataAccessUtil;
import com.dradevo.rtws.commons.dao.jdbc.DefaultStatementHandler;
import com.dradevo.rtws.commons.dao.jdbc.RecordBuilder;
import com.dradevo.rtws.commons.model.tmsdb.SystemChain;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Collection;

import javax.sql.DataSource;

import org.bson.Document;

public class SystemChainDao
{
	private DataSource dataSource;
	private DataAccessSession session;

	/**
	 * Table names carry the application schema and are spliced in with String.format, while every
	 * caller-supplied value is bound as a statement parameter.
	 */
	private static final String system_chains = "application.system_chains";
	private static final String system_chains_position = "application.system_chains_current_position";
	private static final String tenant_account_access = "application.tenant_account_access";

	public SystemChainDao()
	{
		// empty
	}

	public DataSource getDataSource()
	{
		return dataSource;
	}

	public void setDataSource(DataSource dataSource)
	{
		this.dataSource = dataSource;
		// The session is derived from the data source, so until this setter runs the session field
		// is null and any query method fails with a NullPointerException.
		session = DataAccessUtil.session(dataSource);
	}

	/**
	 * Clears both the member rows and the stored position for the chain, so a later chain with the
	 * same name and account starts with no position row.
	 */
	public void deleteChain(String name, int accountId) throws SQLException
	{
		session.executeStatement(String.format("delete from %s where name = ? and account_id = ?", 
   			system_chains), new DefaultStatementHandler(name, accountId));
		session.executeStatement(String.format("delete from %s where name = ? and account_id = ?", 
   			system_chains_position), new DefaultStatementHandler(name, accountId));
	}
	
	/**
	 * The caller picks the position, and getSystemChains sorts members by it, so it defines the
	 * chain order.
	 */
	public void addChain(String name, int accountId, String domain, String region, String cfgVersion, int position) throws SQLException
	{
		session.executeStatement(String.format("insert into %s (name,account_id,domain,region,cfg_version,position) values (?,?,?,?,?,?)", 
   			system_chains), new DefaultStatementHandler(name, accountId, domain, region, cfgVersion, position));
	}

	public String isPartOfChain(int accountId, String domain, String region, String cfgVersion) throws SQLException
	{
		// The limit 1 keeps only one match, so when several chains contain the same entry, which
		// name comes back is up to the database; null means no chain holds it.
		Collection<SystemChain> chains = session.executeMultiRowQuery(String.format("select * from %s where account_id = ? and domain = ? and region = ? and cfg_version = ? limit 1", 
   			system_chains), new DefaultStatementHandler(accountId, domain, region, cfgVersion), new SystemChainBuilder());

		if (chains.size() > 0)
			return chains.iterator().next().getName();
		return null;
	}

	public String isPartOfChain(int accountId, String domain) throws SQLException
	{
		// Same lookup as above, but region and cfg_version are ignored, so any entry of the domain
		// counts.
		Collection<SystemChain> chains = session.executeMultiRowQuery(String.format("select * from %s where account_id = ? and domain = ? limit 1", 
   			system_chains), new DefaultStatementHandler(accountId, domain), new SystemChainBuilder());

		if (chains.size() > 0)
			return chains.iterator().next().getName();
		return null;
	}

	public String isPartOfChain(String tenantId, String domain, String cfgVersion) throws SQLException
	{
		// The account is resolved through the tenant mapping table; if the tenant has no mapping
		// the subquery yields SQL NULL, account_id = NULL matches no row, and the method returns
		// null.
		Collection<SystemChain> chains = session.executeMultiRowQuery(String.format("select * from %s where account_id = (select ACCOUNT_ID from %s where TENANT_ID = ? limit 1) and domain = ? and cfg_version = ? limit 1", 
   			system_chains, tenant_account_access), new DefaultStatementHandler(tenantId, domain, cfgVersion), new SystemChainBuilder());

		if (chains.size() > 0)
			return chains.iterator().next().getName();
		return null;
	}


	public Collection<SystemChain> getSystemChains(String name, int accountId) throws SQLException
	{
		// Members come back in ascending position order, e.g. positions 2, 0, 1 are returned as 0,
		// 1, 2.
		return session.executeMultiRowQuery(String.format("select * from %s where account_id = ? and name = ? order by position", system_chains), 
   				new DefaultStatementHandler(accountId, name), new SystemChainBuilder());
	}

	public Collection<SystemChain> getSystemChainNames(int accountId) throws SQLException
	{
		// Only the name column is selected, so each returned SystemChain has just its name set and
		// one object per distinct chain name.
		return session.executeMultiRowQuery(String.format("select distinct(name) from  %s where account_id = ?", system_chains), 
   				new DefaultStatementHandler(accountId), new SystemChainBuilder());
	}

	public int getCurrentPosition(String name, int accountId) throws SQLException
	{
		Collection<SystemChain> chains = session.executeMultiRowQuery(String.format("select position from %s where account_id = ? and name = ?", 
   				system_chains_position), new DefaultStatementHandler(accountId, name), new SystemChainBuilder());
		// -1 signals that no position row has been stored for this chain.
		if (chains.size() > 0)
			return chains.iterator().next().getPosition();
		return -1;
	}

	public void setCurrentPosition(String name, int accountId, int position) throws SQLException
	{
		// The merge keyed on name and account inserts the row when absent and overwrites its
		// position otherwise, so repeated calls leave exactly one row.
		session.executeStatement(String.format("merge into %s (name,account_id,position) key (name,account_id) values (?,?,?)",
   			system_chains_position), new DefaultStatementHandler(name, accountId, position));
	}

	public void incrementPosition(String name, int accountId) throws SQLException 
	{
		// Expects the position row written by setCurrentPosition; the value is read first and
		// written back in a separate statement, e.g. a stored 3 becomes 4.
		SystemChain curr = session.executeSingleRowQuery(String.format("select position from %s where account_id = ? and name = ?", 
   			system_chains_position), new DefaultStatementHandler(accountId, name), new SystemChainBuilder());

		int nextPosition = curr.getPosition() + 1;
		session.executeStatement(String.format("update %s set position = ? where account_id = ? and name = ?",
   			system_chains_position), new DefaultStatementHandler(nextPosition, accountId, name));
	}

	/**
	 * Shared by every query in this DAO; because each column is checked before reading, partial
	 * selects such as position only or name only map without an error.
	 */
	protected static final class SystemChainBuilder implements RecordBuilder<SystemChain>
	{
		@Override
		public SystemChain buildRecord(ResultSet rs)
		{
			try
			{
				SystemChain chain = new SystemChain();

				// For "select position ..." only the position is set here, and name, domain and
				// the rest keep the SystemChain defaults.
				if (columnExists(rs, "name"))
					chain.setName(rs.getString("name"));
				if (columnExists(rs, "account_id"))
					chain.setAccountId(rs.getInt("account_id"));
				if (columnExists(rs, "domain"))
					chain.setDomain(rs.getString("domain"));
				if (columnExists(rs, "region"))
					chain.setRegion(rs.getString("region"));
				if (columnExists(rs, "cfg_version"))
					chain.setCfgVersion(rs.getString("cfg_version"));
				if (columnExists(rs, "position"))
					chain.setPosition(rs.getInt("position"));

				return chain;
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				// The SQLException is printed and then rethrown wrapped, so callers of the session
				// see DataRetrievalException rather than a checked SQL error.
				throw new DataRetrievalException(e);
			}
		}

		/**
		 * Compares names case-insensitively against each column in turn (JDBC numbers them from
		 * 1), so "NAME" from the database matches "name"; it rescans the metadata on every call,
		 * six times per row.
		 */
		private boolean columnExists(ResultSet rs, String columnName) throws SQLException
		{
			ResultSetMetaData rsmd = rs.getMetaData();
			int columns = rsmd.getColumnCount();
			for (int x = 1; x <= columns; x++)
			{
			    if (columnName.toLowerCase().equals(rsmd.getColumnName(x).toLowerCase()))
			    {
			        return true;
			    }
			}
			return false;
		}

		/**
		 * Reads all six fields without presence checks; Document.getString and getInteger cast the
		 * stored value, so a field of another type throws, and that failure is wrapped in
		 * DataRetrievalException.
		 */
		@Override
		public SystemChain buildRecord(Document doc)
		{
			try
			{
				SystemChain chain = new SystemChain();
				chain.setName(doc.getString("name"));
				chain.setAccountId(doc.getInteger("account_id"));
				chain.setDomain(doc.getString("domain"));
				chain.setRegion(doc.getString("region"));
				chain.setCfgVersion(doc.getString("cfg_version"));
				chain.setPosition(doc.getInteger("position"));

				return chain;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				throw new DataRetrievalException(e);
			}
		}
	}
}
