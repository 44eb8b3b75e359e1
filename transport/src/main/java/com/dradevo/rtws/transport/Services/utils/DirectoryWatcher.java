/*
 * Turns file creations and changes in one directory into a queue of files judged fully written. A
 * commons-io monitor polls the directory every checkInterval milliseconds, and its FileListener
 * stamps each event's file with the current time in fileMap. A Timer runs FileChecker every two
 * seconds; it moves files that have been quiet for over two seconds and can be opened into
 * fileQueue, where getNextFile hands them out. fileMap is shared by the monitor thread and the
 * timer thread and is locked on itself. start must run before getNextFile can yield anything.
 */
package com.dradevo.rtws.transport.Services.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.monitor.FileAlterationListener;
import org.apache.commons.io.monitor.FileAlterationListenerAdaptor;
import org.apache.commons.io.monitor.FileAlterationMonitor;
import org.apache.commons.io.monitor.FileAlterationObserver;
import org.apache.log4j.Logger;

public class DirectoryWatcher {

    private static final Logger log = Logger.getLogger(DirectoryWatcher.class);
    /**
     * Serves both as the quiet time a file needs before it is checked and as the timer period, in
     * milliseconds; a file last changed at t=0 becomes eligible at the first tick where more than
     * 2000 ms have passed, so it is queued roughly two to four seconds after its last event.
     */
    private static final long FILE_CHANGE_TIME_THRESHOLD = 2000;
    
    private String watchedDirectory; // The directory to watch for file changes
    private int checkInterval; //milliseconds
    private FileAlterationMonitor monitor;
    /**
     * Holds files ready for consumers; it is unbounded, filled only by the timer thread and
     * drained by getNextFile.
     */
    private BlockingQueue<File> fileQueue = new LinkedBlockingQueue<File>();
    /**
     * Maps each file to its last event time; keying by File collapses repeated events for one file
     * into a single entry whose time moves forward, so a file that keeps changing keeps waiting.
     */
    private Map<File, Long> fileMap = new HashMap<File, Long>();
    private Timer timer;
    /**
     * Volatile so that a stop on one thread ends the polling loop in getNextFile on another.
     */
    private volatile boolean stopped = false;
    
    public DirectoryWatcher(String directoryPath, int fileCheckInterval) {
        this.watchedDirectory = directoryPath;
        this.checkInterval = fileCheckInterval;
    }
    
    /**
     * Wires observer, listener and monitor, then starts the checker timer before the monitor
     * thread; a failure to start the monitor is only logged, so the caller gets no exception.
     */
    public void start() {
        FileAlterationObserver observer = new FileAlterationObserver(this.watchedDirectory);
        this.monitor = new FileAlterationMonitor(checkInterval);
        FileAlterationListener listener = new FileListener();
        observer.addListener(listener);
        this.monitor.addObserver(observer);

        this.timer = new Timer();
        this.timer.scheduleAtFixedRate(new FileChecker(), FILE_CHANGE_TIME_THRESHOLD, FILE_CHANGE_TIME_THRESHOLD);

        try {
            this.monitor.start();
            this.stopped = false;
        }
        catch (Exception e) {
            log.error("DirectoryWatcher start error", e);
        }
    }
    
    /**
     * Setting stopped first lets a blocked getNextFile return within its one-second poll; files
     * still in fileMap or fileQueue are left where they are.
     */
    public void stop() {
        try {
            this.stopped = true;
            this.timer.cancel();
            this.monitor.stop();
        }
        catch (Exception e) {
            log.error("DirectoryWatcher stop error", e);
        }
    }
    
    /**
     * Blocks until a file is queued or the watcher is stopped, returning null when stopped and on
     * interruption.
     */
    public File getNextFile() {
        File file = null;
        try {
            // Polling in one-second slices, rather than waiting indefinitely, is what lets stopped
            // be rechecked while waiting.
            while (file == null && !this.stopped) {
                file = fileQueue.poll(1000, TimeUnit.MILLISECONDS);
            }
            return file;
        }
        catch (InterruptedException e) {
            return null;
        }
    }
    
    /**
     * Runs on the monitor's thread and only records timestamps, leaving the decision to queue to
     * FileChecker.
     */
    private class FileListener extends FileAlterationListenerAdaptor {
        
        @Override
        public void onFileChange(File file) {
            // Paths ending in "filepart" are ignored, so such a file enters fileMap only once an
            // event arrives under a name without that ending.
            if (!isFilePart(file)) {
                synchronized (fileMap) {
                    fileMap.put(file, System.currentTimeMillis());
                }
            }
        }
        
        @Override
        public void onFileCreate(File file) {
            if (!isFilePart(file)) {
                synchronized (fileMap) {
                    fileMap.put(file, System.currentTimeMillis());
                }
            }
        }
        
        private boolean isFilePart(File file) {
            String path = file.getAbsolutePath();
            return path.endsWith("filepart");
        }
    }
    
    /**
     * Runs on the Timer thread every FILE_CHANGE_TIME_THRESHOLD ms and holds the fileMap lock for
     * the whole sweep, so listener updates wait until it finishes.
     */
    private class FileChecker extends TimerTask {
        
        @Override
        public void run() {
            synchronized (fileMap) {
                long currentTime = System.currentTimeMillis();
                // Removal goes through the iterator, because removing through the map while
                // iterating would throw ConcurrentModificationException.
                Iterator<Map.Entry<File, Long>> it = fileMap.entrySet().iterator();
                Map.Entry<File, Long> fileEntry;
                while (it.hasNext()) {
                    fileEntry = it.next();
                    File file = fileEntry.getKey();
                    
                    if (currentTime - fileEntry.getValue() > FILE_CHANGE_TIME_THRESHOLD) {
                        // Have we waited 2 seconds? If so, check to see if we can open the file with a RandomAccessFile.
                        // If we can't, it's likely that a different process is still copying data. If we can,
                        // we assume that we're no longer copying to this file and queue it for processing.
                        if (isCopyComplete(file)) {
                            log.info("File changed: " + file.getAbsolutePath());
                            fileQueue.add(file);
                            // Once removed, a later change to the same file adds it back, so one
                            // file can be queued more than once.
                            it.remove();
                        }
                    }
                }
            }
        }
        
        /**
         * Readiness is judged only by whether the file opens for reading; the channel is closed at
         * once, and the result is true when the open succeeded.
         */
        private boolean isCopyComplete(File file) {
            boolean result = false;
            FileChannel channel = null;
            
            // One try per tick: a file that does not open stays in fileMap and is tried again on the
            // next tick, so the timer thread never waits on it while holding the fileMap lock.
            try {
                channel = new RandomAccessFile(file, "r").getChannel();
                result = true;
            }
            catch (IOException ioe) {
                result = false;
                log.warn(file.getAbsolutePath() + " still copying");
                channel = null;
            }
            finally {
                if (channel != null) {
                    try {
                        channel.close();
                    }
                    catch (IOException e) {
                        log.warn("Failed to close channel", e);
                    }
                }
            }
            
            return result;
        }
    }
}
