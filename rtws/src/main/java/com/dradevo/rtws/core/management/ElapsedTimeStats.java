package com.dradevo.rtws.core.management;

import com.dradevo.rtws.core.framework.ProcessorName;

/**
 * Instance of this class will track all of durations accumulated by the it.
 * From these durations the elapsed time statistics are calculated;
 *   Minimum, Maximum, Average, Moving Average, and Count.
 */
public class ElapsedTimeStats extends ProcessorName implements Cloneable {
    /**
     * Starts at positive infinity so the first accumulated time always replaces it; it stays
     * infinite until a value arrives.
     */
    private double min = Double.POSITIVE_INFINITY;
    private double max = Double.NEGATIVE_INFINITY;
    /**
     * NaN marks "no samples yet", so the first sample is taken as-is instead of being averaged
     * with zero.
     */
    private double avg = Double.NaN;
    private double sum = 0d;
    private long   cnt = 0;
    
    public ElapsedTimeStats(int index, String name, Class<?> type) {
        super(index, name, type);
    }

    public ElapsedTimeStats(int index, String name, String type) {
        super(index, name, type);
    }
    
    /**
     * Gets the minimum amount of time accumulated.
     */
    public synchronized double getMininum() {
        return min;
    }

    /**
     * Gets the maximum amount of time accumulated.
     */
    public synchronized double getMaximum() {
        return max;
    }

    /**
     * Gets the average of the accumulated time.
     */
    public synchronized double getAverage() {
        // An empty tracker reports NaN rather than dividing by a zero count.
        return (cnt == 0) ? Double.NaN : sum / cnt;
    }

    /**
     * Gets the moving average of the accumulated time.
     */
    public synchronized double getMovingAverage() {
        return avg;
    }

    /**
     * Gets the number of duration values that have been included in the accumulated time.
     */
    public synchronized long getCount() {
        return cnt;
    }
    
    /**
     * Accumulate a duration to provide the next set of statistic results.
     * the following statistics of the accumulated values will be reported:
     *  Minimum, Maximum, Average, Moving Average, and Count.
     * @param time Amount of time that occurred in milliseconds
     */
    public synchronized void accumulate(long time) {
        min = Math.min(min, time);
        max = Math.max(max, time);
        // Each new sample gets half the weight and all older samples share the rest. For example,
        // 10, 20 and 40 give 10, then 15, then 27.5.
        avg = Double.isNaN(avg) ? time : (time + avg) / 2d;
        sum += time;
        cnt += 1;
    }
    
    /**
     * Clones the instance.
     */
    @Override
    public synchronized ElapsedTimeStats clone() {
        try {
            return (ElapsedTimeStats) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
