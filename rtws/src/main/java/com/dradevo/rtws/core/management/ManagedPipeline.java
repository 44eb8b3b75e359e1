package com.dradevo.rtws.core.management;

import com.dradevo.rtws.commons.management.ManagedBean;
import com.dradevo.rtws.core.framework.ProcessorName;
import com.dradevo.rtws.core.framework.factory.Cache;
import com.dradevo.rtws.core.metrics.TimingAccumulator;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Instances of this class may be instantiated directly and registered to the
 * Management Context to gather statistical information regarding the durations
 * reported and executed for pipeline processing.
 * 
 * Statistics may be gathered for the overall pipeline processing, and the individual 
 * processors within the pipeline.
 */
public class ManagedPipeline extends ManagedPipelineName 
implements ManagedPipelineMXBean, ManagedBean {
	/**
	 * Static, so all pipelines share one log accumulator and one 30-second reporting cycle.
	 */
	private static final TimingAccumulator stats = new TimingAccumulator( Logger.getLogger("MetricsLog"), 30000l);
	private static final SortByIndex SORT_ORDER = new SortByIndex();
	
	/**
	 * One stats object is created on first use for each processor name and reused on later calls.
	 */
	private Cache<ProcessorName, ElapsedTimeStats> cache = 
			new Cache<ProcessorName, ElapsedTimeStats>(new ElapsedTimeStatsInstantiator());
    
    /**
     * Index -1 places the total before any processor with a non-negative index.
     */
    private ElapsedTimeStats total = new ElapsedTimeStats(-1, "Pipeline Total", ManagedPipeline.class);
    private RollingThroughput throughput = new RollingThroughput(15000l);
    
    public ManagedPipeline(String format, String model) {
        super(format, model);
    }

    /**
     * Gets the over throughput for all pipelines for this data type.
     */
    @Override
    public double getAverageThroughput() {
        return throughput.getAverage();
    }
    
    /**
     * Gets the elapsed time statistics of the overall pipeline processing.
     */
    @Override
    public ElapsedTimeStats getTotalElapsedTimeStats() {
        return total.clone();
    }

    /**
     * Gets the set of elapsed time statistics for the processors' accumulated time gathered
     * during processing.
     */
    @Override
    public ElapsedTimeStats[] getIndividualElapsedTimeStats() {
        // Each entry is cloned before sorting, so callers get snapshots ordered by index rather
        // than in cache order.
        Collection<ElapsedTimeStats> list = cache.getEntries();
        int i = 0;
        ElapsedTimeStats[] array = new ElapsedTimeStats[list.size()];
        for (ElapsedTimeStats stats : list) {
            array[i++] = stats.clone();
        }
        Arrays.sort(array, SORT_ORDER);
        return array;
    }
    
    /**
     * Accumulates the total pipeline duration for the amount of time passed in.
     * @param duration The duration of the amount of time that occurred 
     * in milliseconds.
     */
    public void total(long duration) {
        // Only the whole-pipeline total counts toward throughput; per-processor accumulation does
        // not.
        throughput.increment();
        total.accumulate(duration);
        // Logged under the total's name, which is shared by every pipeline through the static
        // accumulator.
        stats.accumulate(total.getName(), duration);
    }

    /**
     * Accumulates the duration for the amount of time passed in for the supplied processor.
     * @param name The name of the processor.
     * @param duration The duration of the amount of time that occurred 
     * in milliseconds.
     */
    public void accumulate(ProcessorName name, long duration) {
        // A processor seen for the first time gets its stats object created here.
        cache.getInstance(name).accumulate(duration);
        stats.accumulate(name.getName(), duration);
    }
    
    /**
     * Builds the set of name properties associated with the object name.
     * The pipeline accumulator bean provides the data format and data model
     * name properties.
     */
    public void buildObjectNameKeys(Properties keys) {
        keys.setProperty("type", "Pipeline");
        keys.setProperty("format", getDataFormat());
        keys.setProperty("model", getDataModel());
    }

    private static class ElapsedTimeStatsInstantiator implements Cache.Instantiator<ProcessorName, ElapsedTimeStats> {
        @Override
        public ElapsedTimeStats create(ProcessorName name) {
            return new ElapsedTimeStats(name.getIndex(), name.getName(), name.getType());
        }
    }
    
    private static class SortByIndex implements Comparator<ElapsedTimeStats> {
        @Override
        public int compare(ElapsedTimeStats left, ElapsedTimeStats right) {
            // Subtracting the indexes gives ascending order; this holds while the indexes are
            // small, as the -1, 0 and 1 used here are.
            return left.getIndex() - right.getIndex();
        }
    }
}
