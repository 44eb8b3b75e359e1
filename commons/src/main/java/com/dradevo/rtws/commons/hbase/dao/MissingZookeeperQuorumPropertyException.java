package com.dradevo.rtws.commons.hbase.dao;

/**
 * Thrown when the settings name no ZooKeeper quorum for HBase.
 */
public class MissingZookeeperQuorumPropertyException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked, so callers of build must handle a missing quorum.
	 */
	public MissingZookeeperQuorumPropertyException(String message) {
		super(message);
	}
}
