package com.dradevo.rtws.commons.net.listener.process;

/**
 * The Hive metastore server (see ControlledProcess; settings key hive.metastore.control).
 */
public class HiveMetaStoreProcess extends ControlledProcess {

	private HiveMetaStoreProcess() {
		// The dotted prefix gives the settings key hive.metastore.control; debug is always off.
		super("hive.metastore", "Hive Metastore", false);
	}

	public static HiveMetaStoreProcess newInstance() {
		return new HiveMetaStoreProcess();
	}
}
