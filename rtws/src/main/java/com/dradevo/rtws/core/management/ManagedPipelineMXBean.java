package com.dradevo.rtws.core.management;

/**
 * The getters are the management attributes of a pipeline bean.
 */
public interface ManagedPipelineMXBean {
	/**
	 * Gets the over throughput for all pipelines for this data type.
	 */
	double getAverageThroughput();

	/**
	 * Gets the elapsed time statistics of the overall pipeline processing.
	 */
	ElapsedTimeStats getTotalElapsedTimeStats();

	/**
	 * Gets the set of elapsed time statistics for the processors accumulated time gathered
	 * during processing.
	 */
	ElapsedTimeStats[] getIndividualElapsedTimeStats();
}
