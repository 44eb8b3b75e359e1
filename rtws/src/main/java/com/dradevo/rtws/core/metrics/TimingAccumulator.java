package com.dradevo.rtws.core.metrics;

import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * This class will aggregate timing statistics.
 */
public final class TimingAccumulator {
    private TreeMap<String, Entry> stats = new TreeMap<String, Entry>();
    private Logger log;
    private long reportInterval;
    private long reportTimestamp;
    
    /**
     * Creates an accumulator that reports its statistics to the logger
     * once the given interval has passed.
     * @param log The logger in which to write to.
     * @param interval The reporting interval in milliseconds.
     */
    public TimingAccumulator(Logger log, long interval) {
        this.log = log;
        this.reportInterval = interval;
        this.reportTimestamp = System.currentTimeMillis();
    }
    
    /**
     * Add to the internal statistics.
     * @param id The unique identifier to add.
     * @param time The time in milliseconds to the associated id.
     */
    public synchronized void accumulate(String id, long time) {
        // A new id gets its entry on first use, and the map keeps ids sorted for reporting.
        Entry stat = stats.get(id);
        if (stat == null) {
            stat = new Entry(id);
            stats.put(id, stat);
        }
        stat.accumulate(time);
        
        long now = System.currentTimeMillis();
        long delta = now - reportTimestamp;
        // A report is made only when an accumulate call comes after the interval has passed; with
        // no traffic, nothing is logged.
        if (delta > reportInterval) {
            report();
            // The report time is taken from this call rather than the interval boundary, so
            // reporting drifts with traffic.
            reportTimestamp = now;
        }
    }
    
    private synchronized void report() {
        // print the statistics out.
        for (Entry stat : stats.values()) {
            log.info(stat);
            // Counters restart after each report, so each log line covers one interval only.
            stat.reset();
        }
    }
    
    /**
     * This class provides an accumulation of timing
     * stats for a particular ID.
     */
    private static class Entry {
        /**
         * The name is left-aligned in 35 columns so the log lines stay in columns.
         */
        private static final String FORMAT = "%1$-35s Min=%2$dms, Max=%3$dms, Avg=%4$.2fms";
        private String name;
        private long min;
        private long max;
        private long total;
        private int count;
        
        
        public Entry(String name) {
            min = Long.MAX_VALUE;
            max = Long.MIN_VALUE;
            total = 0;
            count = 0;
            this.name = name;
        }
        
        public void accumulate(long time) {
            min = Math.min(min, time);
            max = Math.max(max, time);
            total += time;
            count++;
        }
        
        public void reset() {
            min = Long.MAX_VALUE;
            max = Long.MIN_VALUE;
            total = 0;
            count = 0;
        }
        
        public String toString() {
            // An id with no samples since the last reset prints this notice instead of infinite
            // bounds and a division by zero.
            if (count == 0) {
                return String.format("%1$-35s %2$-26s", name, "(Insufficient sample size)");
            } else {
                double avg = ((double) total) / count;
                return String.format(FORMAT, name, min, max, avg);
            }
        }
    }
}
