/*
 * Runs single HBase table admin operations (exists, create, enabled check, disable) through one
 * helper that opens an HBaseAdmin from the given Configuration, runs the call and closes the
 * admin. An IOException is logged and becomes false, so false can mean either a negative answer or
 * a failure.
 */
package com.dradevo.rtws.commons.hbase.tools;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HTableDescriptor;
import org.apache.hadoop.hbase.MasterNotRunningException;
import org.apache.hadoop.hbase.ZooKeeperConnectionException;
import org.apache.hadoop.hbase.client.HBaseAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Table administration over HBaseAdmin; each call opens and closes its own admin and answers
 * false when HBase fails it.
 */
public enum HbaseUtils {

	instance;

	private final Logger logger = LoggerFactory.getLogger(HbaseUtils.class);

	/**
	 * One admin operation; withAdmin supplies the open admin and is the only place it is closed.
	 */
	private interface AdminCall {
		boolean call(HBaseAdmin admin) throws IOException;
	}

	public HBaseAdmin getAdmin(Configuration conf) throws MasterNotRunningException, ZooKeeperConnectionException {
		return new HBaseAdmin(conf);
	}

	public boolean isTableExist(final String table, Configuration conf) {
		return withAdmin(conf, new AdminCall() {
			public boolean call(HBaseAdmin admin) throws IOException {
				return admin.tableExists(table);
			}
		});
	}

	public boolean createTable(final HTableDescriptor descriptor, final byte[][] splitKeys, Configuration conf) {
		return withAdmin(conf, new AdminCall() {
			public boolean call(HBaseAdmin admin) throws IOException {
				admin.createTable(descriptor, splitKeys);
				return true;
			}
		});
	}

	public boolean isEnabled(final String table, Configuration conf) {
		return withAdmin(conf, new AdminCall() {
			public boolean call(HBaseAdmin admin) throws IOException {
				return admin.isTableEnabled(table);
			}
		});
	}

	public boolean disable(final String table, Configuration conf) {
		return withAdmin(conf, new AdminCall() {
			public boolean call(HBaseAdmin admin) throws IOException {
				admin.disableTable(table);
				return true;
			}
		});
	}

	/**
	 * Catching only IOException compiles, so getAdmin's checked exceptions are IOException
	 * subtypes and a failed connect also returns false; admin then stays null and close is
	 * skipped.
	 */
	private boolean withAdmin(Configuration conf, AdminCall call) {
		HBaseAdmin admin = null;
		try {
			admin = getAdmin(conf);
			return call.call(admin);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			return false;
		} finally {
			if (admin != null) {
				try {
					// A close failure is only logged and does not change the result already
					// returned by the call.
					admin.close();
				} catch (IOException e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
	}
}
