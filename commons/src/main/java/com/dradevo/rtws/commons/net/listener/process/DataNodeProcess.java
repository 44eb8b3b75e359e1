package com.dradevo.rtws.commons.net.listener.process;

/**
 * The HDFS data node (see ControlledProcess; settings key datanode.control).
 */
public class DataNodeProcess extends ControlledProcess {

	private DataNodeProcess() {
		// The prefix "datanode" gives the settings key datanode.control; debug is always off.
		super("datanode", "DataNode", false);
	}

	public static DataNodeProcess newInstance() {
		return new DataNodeProcess();
	}
}
