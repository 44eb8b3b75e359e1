package com.dradevo.rtws.core.management;

/**
 * The getters are the management attributes of a data source bean.
 */
public interface ManagedDataSourceMXBean {
    /**
     * Gets the object name's source name key identifies the source feed for this bean.
     */
    String getSource();
    
	/**
	 * Gets the over throughput for the input data source.
	 */
	double getAverageThroughput();

	/**
	 * Gets the elapsed time statistics of the accumulated time passed in by the
	 * inbound processing service.
	 */
	ElapsedTimeStats getDeliveryTimeStats();

	/**
	 * Gets the elapsed time statistics of the accumulated time passed in by the
	 * execution of the pipeline.
	 */
	ElapsedTimeStats getProcessingTimeStats();
	
}
