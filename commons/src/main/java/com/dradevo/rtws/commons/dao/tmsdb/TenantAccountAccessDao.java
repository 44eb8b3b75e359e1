/*
 * Reads every tenant-to-account mapping row through a JDBC session and turns each row, or a BSON
 * document, into a TenantAccountAccess. setDataSource must be called first because it creates the
 * session the query uses.
 */
package com.dradevo.rtws.commons.dao.tmsdb;

import com.dradevo.rtws.commons.dao.exception.DataRetrievalException;
import com.dradevo.rtws.commons.dao.jdbc.DataAccessSession;
import com.dradevo.rtws.commons.dao.jdbc.DataAccessUtil;
import com.dradevo.rtws.commons.dao.jdbc.DefaultStatementHandler;
import com.dradevo.rtws.commons.dao.jdbc.RecordBuilder;
import com.dradevo.rtws.commons.model.tmsdb.TenantAccountAccess;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;

import javax.sql.DataSource;

import org.bson.Document;

public class TenantAccountAccessDao
{
	private DataSource dataSource;
	private DataAccessSession session;

	public TenantAccountAccessDao()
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
		session = DataAccessUtil.session(dataSource);
	}

	public Collection<TenantAccountAccess> getTenantAccountsAccess()
	{
		// The empty DefaultStatementHandler binds no parameters. The table name has no schema
		// prefix, so which table is read depends on the connection's default schema.
		return session.executeMultiRowQuery("select * from tenant_account_access", 
   				new DefaultStatementHandler(), new TenantAccountAccessBuilder());
	}

	protected static final class TenantAccountAccessBuilder implements RecordBuilder<TenantAccountAccess>
	{
		@Override
		public TenantAccountAccess buildRecord(ResultSet rs)
		{
			try
			{
				TenantAccountAccess access = new TenantAccountAccess();
				// Unlike SystemChainBuilder this reads both columns unconditionally, so a result
				// set lacking either column raises an SQLException, which is wrapped below.
				access.setAccountId(rs.getInt("account_id"));
				access.setTenantId(rs.getString("tenant_id"));

				return access;
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				throw new DataRetrievalException(e);
			}
		}

		@Override
		public TenantAccountAccess buildRecord(Document doc)
		{
			try
			{
				TenantAccountAccess access = new TenantAccountAccess();
				access.setAccountId(doc.getInteger("account_id"));
				access.setTenantId(doc.getString("tenant_id"));

				return access;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				throw new DataRetrievalException(e);
			}
		}
	}
}
