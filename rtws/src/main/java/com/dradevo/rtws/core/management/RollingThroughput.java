/*
 * Counts events and periodically turns the count into a per-second rate. Each instance schedules
 * its own repeating update on a timer shared by all instances. Increment adds to the count, update
 * converts it to a rate and resets it, and getAverage returns the last rate, which is NaN until
 * the first update.
 */
package com.dradevo.rtws.core.management;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Provides a rolling timer for periodic updates of the current throughput of the service.
 */
public class RollingThroughput {
    /**
     * A daemon timer, so it does not keep the JVM running.
     */
    private static Timer timer = new Timer("Pipeline Throughput Timer", true);
    private double average = Double.NaN;
    private long count = 0l;
    private long tick = System.currentTimeMillis();
    
    public RollingThroughput() {
        this(1000l);
    }
    
    public RollingThroughput(long delay) {
        timer.schedule(new Update(), delay, delay);
    }
    
    public synchronized void increment() {
        ++count;
    }

    public synchronized void increment(long value) {
        count += value;
    }

    protected synchronized void update() {
        long now = System.currentTimeMillis();
        long period = now - tick;
        // Divides by the measured period, not the schedule delay; for example, 300 increments over
        // 15000 ms give 1000 * 300 / 15000 = 20 per second.
        average = 1000d * count / period;
        count = 0;
        tick = now;
    }
    
    public synchronized double getAverage() {
        return average;
    }

    private class Update extends TimerTask {
        @Override
        public void run() {
            update();
        }
    }
}
