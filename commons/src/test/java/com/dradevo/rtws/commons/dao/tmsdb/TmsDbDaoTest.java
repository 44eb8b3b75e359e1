/*
 * Exercises the TMS database DAOs on one test database. A tenant-account row (tenantA, 7) is read
 * back through TenantAccountAccessDao. SystemChainDao then builds a chain "east" of two members
 * for account 7 and is queried for membership by account and by tenant, listed, moved through its
 * position counter and deleted. The lookup by tenant finds east for tenantA and nothing for
 * tenantB, which has no account row.
 */
package com.dradevo.rtws.commons.dao.tmsdb;

import static org.junit.Assert.*;

import com.dradevo.rtws.commons.dao.TestDb;
import com.dradevo.rtws.commons.dao.exception.ResultUnderflowException;
import com.dradevo.rtws.commons.dao.jdbc.DataAccessUtil;
import com.dradevo.rtws.commons.dao.jdbc.DefaultStatementHandler;
import com.dradevo.rtws.commons.model.tmsdb.SystemChain;
import com.dradevo.rtws.commons.model.tmsdb.TenantAccountAccess;

import java.util.Collection;

import javax.sql.DataSource;

import org.junit.Test;

public class TmsDbDaoTest {

	@Test
	public void chainsPositionsAndTenants() throws Exception {
		DataSource ds = TestDb.create("tmsdb");
		DataAccessUtil.session(ds).executeStatement("insert into tenant_account_access (tenant_id, account_id) values (?, ?)",
				new DefaultStatementHandler("tenantA", 7));
		TenantAccountAccessDao access = new TenantAccountAccessDao();
		access.setDataSource(ds);
		Collection<TenantAccountAccess> all = access.getTenantAccountsAccess();
		assertEquals(1, all.size());
		assertEquals("tenantA", all.iterator().next().getTenantId());
		assertEquals(Integer.valueOf(7), all.iterator().next().getAccountId());

		SystemChainDao dao = new SystemChainDao();
		dao.setDataSource(ds);
		// The first chain entry listed has position 0, the value given to d2, although d2 is added
		// second.
		dao.addChain("east", 7, "d1", "r1", "1.0", 1);
		dao.addChain("east", 7, "d2", "r1", "1.0", 0);
		assertEquals("east", dao.isPartOfChain(7, "d2", "r1", "1.0"));
		assertEquals("east", dao.isPartOfChain(7, "d1"));
		assertEquals("east", dao.isPartOfChain("tenantA", "d1", "1.0"));
		// The same member with version 2.0 instead of 1.0 is not part of the chain.
		assertNull(dao.isPartOfChain(7, "d1", "r1", "2.0"));
		assertNull(dao.isPartOfChain("tenantB", "d1", "1.0"));
		Collection<SystemChain> chain = dao.getSystemChains("east", 7);
		assertEquals(2, chain.size());
		assertEquals(Integer.valueOf(0), chain.iterator().next().getPosition());
		assertEquals("east", dao.getSystemChainNames(7).iterator().next().getName());

		// A chain whose current position was never set reports -1, and incrementing it then fails
		// with ResultUnderflowException instead of starting from 0.
		assertEquals(-1, dao.getCurrentPosition("east", 7));
		try {
			dao.incrementPosition("east", 7);
			fail();
		} catch (ResultUnderflowException e) {}
		// Setting 3 and then 1 leaves 1, so the increment gives 2: each set overwrites the last
		// one instead of adding to it.
		dao.setCurrentPosition("east", 7, 3);
		dao.setCurrentPosition("east", 7, 1);
		dao.incrementPosition("east", 7);
		assertEquals(2, dao.getCurrentPosition("east", 7));

		// After deletion the chain lists empty and its position reads -1 again, so the position
		// goes with the chain.
		dao.deleteChain("east", 7);
		assertTrue(dao.getSystemChains("east", 7).isEmpty());
		assertEquals(-1, dao.getCurrentPosition("east", 7));
	}
}
