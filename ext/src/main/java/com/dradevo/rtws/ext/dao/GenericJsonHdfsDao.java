/*
 * Abstract HiveDao base that keeps JSON records in memory per key and writes them to HDFS
 * directories on flush; createTable and isTableCreated are left to subclasses. configure must come
 * before initialize, which opens the file system from conf, rejects a cluster in safe mode, picks
 * a compressed or plain text storage helper and probes append support. writeRecord only adds to
 * the in-memory map. flush hands each key's list to the helper under hdfs_working_storage/key and
 * then starts that key over.
 */
package com.dradevo.rtws.ext.dao;

import com.dradevo.rtws.commons.exception.InitializationException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import net.sf.json.JSONObject;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.permission.FsPermission;
import org.apache.hadoop.hdfs.DistributedFileSystem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GenericJsonHdfsDao implements HiveDao<JSONObject> {

    /**
     * Non-static inner class, so an instance needs an enclosing DAO; the with methods set a field
     * and return this for chaining.
     */
    public final class StoredRecordInfo {
        private Path path;
        private String tableName;

        public Path getPath() {
            return path;
        }

        public String getTableName() {
            return tableName;
        }

        public void setPath(Path path) {
            this.path = path;
        }

        public void setTableName(String tableName) {
            this.tableName = tableName;
        }

        public StoredRecordInfo withPath(Path path) {
            this.path = path;
            return this;
        }

        public StoredRecordInfo withTableName(String tableName) {
            this.tableName = tableName;
            return this;
        }
    }

    /**
     * Records waiting for the next flush, per writeRecord key; a key stays after flushing, with an
     * empty list.
     */
    private Map<String, List<JSONObject>> buffer = new HashMap<String, List<JSONObject>>(64);
    protected Configuration conf = new Configuration();

    protected FileSystem hdfs = null;
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Holds every property passed to configure; flush reads hdfs_working_storage from here.
     */
    private Properties runtimeProperties = new Properties();

    protected HdfsStorageUtil storageUtil = null;

    protected boolean shutdown = false;

    /**
     * Becomes true only when the append probe finishes every step without an IOException.
     */
    private boolean useHdfsAppend = false;

    /**
     * Creates a uniquely named file under /tmp, appends to it and syncs it; an IOException at any
     * step only logs a warning and leaves the flag false. The finally block deletes the probe file
     * in every case.
     */
    protected void checkForHdfsAppendSupport() {
        FSDataOutputStream check = null;
        Path appendCheck = null;

        try {
            appendCheck = new Path("/tmp/hive.datasink.append.check" + UUID.randomUUID().toString() + ".txt");

            // Unlike an IOException, this InitializationException is unchecked and escapes the
            // method, ending initialize; the finally block still runs.
            if (!hdfs.createNewFile(appendCheck)) {
                throw new InitializationException("Unable to check for HDFS append support.  Could not write to HDFS location: /tmp/");
            }

            hdfs.setReplication(appendCheck, (short) 1);
            check = hdfs.append(appendCheck);
            check.write("This is a test".getBytes());
            check.hsync();
            check.close();

            // made it through entire block, must be supported
            useHdfsAppend = true;

        } catch (IOException e) {
            logger.warn("HDFS Append support is not enabled, thus will not be used by this datasink.");
        } finally {
            if (check != null) {
                try {
                    check.close();
                } catch (IOException e) {
                    logger.error(e.getMessage(), e);
                }
            }

            if (appendCheck != null) {
                try {
                    if (!hdfs.delete(appendCheck, false)) {
                        logger.warn("Unable to delete temporary check file: '{}'", appendCheck);
                        // Registered for delete on exit, as a second attempt.
                        hdfs.deleteOnExit(appendCheck);
                    }
                } catch (IOException e) {
                    logger.error(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Ensures a directory exists at path, creating it with parents and permissions 777 when
     * missing. Any other failure becomes InitializationException.
     */
    protected void checkTargetLocation(Path path) {
        try {

            // A missing path throws FileNotFoundException, a subclass of IOException, so its catch
            // must stay ahead of the general one.
            FileStatus workspaceStatus = hdfs.getFileStatus(path);
            if (logger.isDebugEnabled()) {
                logger.debug("Target location:" + workspaceStatus.getPath().toString());
            }
        } catch (FileNotFoundException e) {
            logger.info("Creating target: '{}'", path);

            try {
                FsPermission perms = new FsPermission("777");
                hdfs.mkdirs(path, perms);
            } catch (IOException e1) {
                throw new InitializationException(e1.getMessage(), e1);
            }
        } catch (IOException e) {
            throw new InitializationException(e.getMessage(), e);
        }
    }

    @Override
    public void close() {
        // Both fields are null until initialize succeeds, so close also works on a DAO that never
        // started; the helper is shut down before the file system.
        if (storageUtil != null) {
            storageUtil.shutdown();
        }

        try {
            if (hdfs != null) {
                hdfs.close();
            }
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * All properties are kept for flush, but conf changes only for keys it already holds; other
     * keys are not added. An overriding value must be a String or the cast throws
     * ClassCastException.
     */
    @Override
    public void configure(Properties props) {
        runtimeProperties.putAll(props);

        Iterator<Map.Entry<String, String>> iterator = conf.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            if (logger.isDebugEnabled()) {
                logger.debug("key: '{}' value: '{}'", entry.getKey(), entry.getValue());
            }

            if (props.get(entry.getKey()) != null) {
                logger.info("Overriding property: '{}'", entry.getKey());

                conf.set(entry.getKey(), (String) props.get(entry.getKey()));
            }
        }
    }

    @Override
    public void dispose() {
        shutdown = true;
        this.close();
    }
    
    @Override
    public void flush() {
        Iterator<String> iterator = buffer.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();

            List<JSONObject> records = buffer.get(key);

            // Example: hdfs_working_storage "/data/work" and key "sales" give the directory
            // /data/work/sales/.
            String location = runtimeProperties.getProperty("hdfs_working_storage", "/tmp/");

            Path path = new Path(location + "/" + key + "/");
            this.checkTargetLocation(path);

            // A key flushed earlier with nothing new since passes an empty list here.
            storageUtil.store(records, hdfs, path);
            // Replacing the value of an existing key is not a structural change, so this put does
            // not break the keySet iteration.
            buffer.put(key, new ArrayList<JSONObject>(1024));
        }
    }

    @Override
    public Object getConfiguration() {
        return conf;
    }

    @Override
    public void initialize() throws InitializationException {
        // Overrides from configure must already be in conf, because FileSystem.get reads it next.
        logger.info("fs.defaultFS: '{}' mapred.job.tracker: '{}'", conf.get("fs.defaultFS"), conf.get("mapred.job.tracker"));

        try {
            hdfs = FileSystem.get(conf);

            // The cast requires conf to resolve to HDFS; any other file system type throws
            // ClassCastException.
            if (((DistributedFileSystem) hdfs).isInSafeMode()) {
                throw new InitializationException("HDFS is in safemode.");
            }

            // Boolean.getBoolean reads the JVM system property and is true only for "true",
            // ignoring case.
            if (Boolean.getBoolean("RTWS_ENABLE_COMPRESSION")) {
                storageUtil = new CompressTextFormatStorageUtil();
            } else {
                storageUtil = new TextFormatStorageUtil();
            }

            this.checkForHdfsAppendSupport();
        } catch (IOException e) {
            throw new InitializationException(e.getMessage(), e);
        }
    }

    /**
     * path is only a map key here; flush later turns it into a directory name. Each call copies
     * the list into a new one of size plus one, so earlier lists stay unchanged. Always returns
     * true.
     */
    @Override
    public boolean writeRecord(String path, JSONObject record) {
        List<JSONObject> currentEntries = buffer.get(path);

        if (currentEntries == null) {
            List<JSONObject> records = new ArrayList<JSONObject>(1);
            records.add(record);
            buffer.put(path, records);
        } else {
            List<JSONObject> newEntries = new ArrayList<JSONObject>(currentEntries.size() + 1);
            List<JSONObject> records = new ArrayList<JSONObject>(1);
            records.add(record);

            newEntries.addAll(currentEntries);
            newEntries.addAll(records);

            buffer.put(path, newEntries);
        }

        return true;
    }
}
