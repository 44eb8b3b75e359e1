package com.dradevo.rtws.core.management;

import com.dradevo.rtws.commons.management.ManagedBean;
import com.dradevo.rtws.core.framework.service.AbstractJMSProcessingService;
import com.dradevo.rtws.core.metrics.TimingAccumulator;

import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * If AbstractJMSProcessingService is the inbound source of data, it may utilize
 * this class in order to add management and statistics capabilities to the service
 * that will gather statistic information and provide management control for 
 * the service.
 */
public class ManagedDataSource implements ManagedDataSourceMXBean, ManagedBean {
	/**
	 * Shared by every data source, so all of them log into one accumulator that reports about
	 * every 30 seconds.
	 */
	private static final TimingAccumulator stats = new TimingAccumulator( Logger.getLogger("MetricsLog"), 30000l);
	
	private String source;
	/**
	 * Index 0 for delivery and 1 for processing keep the two in pipeline order wherever indexes
	 * are used for ordering.
	 */
	private ElapsedTimeStats deliveryStats = new ElapsedTimeStats(0, "Deliver Message", AbstractJMSProcessingService.class);
    private ElapsedTimeStats processingStats = new ElapsedTimeStats(1, "Process Message", AbstractJMSProcessingService.class);
    /**
     * Throughput is recomputed every 15 seconds from the messages counted in that window.
     */
    private RollingThroughput throughput = new RollingThroughput(15000l);
    
    public ManagedDataSource(String source) {
        this.source = source;
    }
    
    /**
     * Gets the object name's source name key identifies the source feed for this bean.
     */
    @Override
    public String getSource() {
        return source;
    }

    /**
     * Gets the over throughput for the input data source.
     */
    @Override
    public double getAverageThroughput() {
        return throughput.getAverage();
    }
    
    /**
     * Gets the elapsed time statistics of the accumulated time passed in by the
     * inbound processing service.
     */
    @Override
    public ElapsedTimeStats getDeliveryTimeStats() {
        // A copy is returned so callers see fixed values while accumulation goes on.
        return deliveryStats.clone();
    }

    /**
     * Gets the elapsed time statistics of the accumulated time passed in by the
     * execution of the pipeline.
     */
    @Override
    public ElapsedTimeStats getProcessingTimeStats() {
        return processingStats.clone();
    }

    /**
     * Accumulates individual stats for the durations of the delivery and processing time.
     * @param deliveryTime The delivery time in milliseconds.
     * @param processingTime The processing time in milliseconds.
     */
    public void accumulate(long deliveryTime, long processingTime) {
        // One call counts as one message for throughput, whatever the two durations are.
        throughput.increment();
        deliveryStats.accumulate(deliveryTime);
        processingStats.accumulate(processingTime);
        // The source name is part of the key, so each source gets its own log line.
        stats.accumulate("JMS Message - Read (" + source + ")", deliveryTime);
        stats.accumulate("JMS Message - Process (" + source + ")", processingTime);
    }

    /**
     * Builds the set of name properties associated with the object name.
     * The source name property identifies the input source feed
     * for the data source. No other properties are currently required
     * for data sources.
     */
    public void buildObjectNameKeys(Properties keys) {
        keys.setProperty("type", "DataSource");
        keys.setProperty("source", source);
    }
}
