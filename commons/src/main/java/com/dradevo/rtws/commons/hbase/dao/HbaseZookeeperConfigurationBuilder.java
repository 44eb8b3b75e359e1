/*
 * Builds an HBase client Configuration from HBase's defaults plus the ZooKeeper quorum and client
 * port in the RtwsConfig settings, read under the same keys HBase uses. The quorum is required,
 * while the port is optional and otherwise stays at whatever HBaseConfiguration.create() loaded.
 */
package com.dradevo.rtws.commons.hbase.dao;

import com.dradevo.rtws.commons.config.RtwsConfig;

import org.apache.commons.lang.StringUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.HConstants;

/**
 * Builds the HBase client configuration; the ZooKeeper quorum (and its client port, when set)
 * come from the settings.
 */
public class HbaseZookeeperConfigurationBuilder {

	private HbaseZookeeperConfigurationBuilder() {
	}

	public static Configuration build() throws MissingZookeeperQuorumPropertyException {
		RtwsConfig settings = RtwsConfig.getInstance();
		String quorum = settings.getString(HConstants.ZOOKEEPER_QUORUM);
		// A blank quorum, such as only spaces, fails like a missing one, so no empty quorum
		// reaches HBase.
		if (StringUtils.isBlank(quorum)) {
			throw new MissingZookeeperQuorumPropertyException("The setting " + HConstants.ZOOKEEPER_QUORUM + " is missing.");
		}
		Configuration conf = HBaseConfiguration.create();
		conf.set(HConstants.ZOOKEEPER_QUORUM, quorum);
		String port = settings.getString(HConstants.ZOOKEEPER_CLIENT_PORT);
		if (StringUtils.isNotBlank(port)) {
			conf.set(HConstants.ZOOKEEPER_CLIENT_PORT, port);
		}
		return conf;
	}
}
