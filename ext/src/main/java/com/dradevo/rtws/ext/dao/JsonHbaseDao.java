/*
 * Buffers HBase mutations in memory per table and sends them out in batches through cached HTable
 * handles. writeRecord turns one JSON record into one Row per producer and appends them to the
 * buffer. flush sends a table's rows once it holds 4096 of them, once five minutes have passed
 * since the last time-based flush, or during shutdown. initialize must run first because it builds
 * the Configuration that every table lookup, admin call and HTable uses. dispose sets the shutdown
 * flag, flushes everything and then closes the cached tables.
 */
package com.dradevo.rtws.ext.dao;

import com.dradevo.rtws.commons.config.ExecutionEnvironment;
import com.dradevo.rtws.commons.exception.InitializationException;
import com.dradevo.rtws.commons.hbase.dao.HbaseZookeeperConfigurationBuilder;
import com.dradevo.rtws.commons.hbase.dao.MissingZookeeperQuorumPropertyException;
import com.dradevo.rtws.commons.hbase.tools.HbaseUtils;
import com.dradevo.rtws.ext.datasink.HbaseOperationProducer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONObject;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.MasterNotRunningException;
import org.apache.hadoop.hbase.ZooKeeperConnectionException;
import org.apache.hadoop.hbase.client.HBaseAdmin;
import org.apache.hadoop.hbase.client.HTable;
import org.apache.hadoop.hbase.client.HTableUtil;
import org.apache.hadoop.hbase.client.Row;
import org.apache.hadoop.hbase.util.Bytes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonHbaseDao implements HbaseDao<JSONObject> {

	private Configuration conf;
	private Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Pending rows keyed by table name; flush swaps a table's list for an empty one after sending
	 * it, so the key stays in the map.
	 */
	private Map<String,List<Row>> buffer = new HashMap<String, List<Row>>(2);
	private HTableCreationStrategy strategy = new DefaultHTableCreationStrategy();
	private boolean phoenixAware = false;
	/**
	 * One HTable per table name, opened lazily by flush with auto-flush off, reused by later
	 * flushes and released only by close.
	 */
	private Map<String, HTable> htableCache = new HashMap<String,HTable>();
	/**
	 * System.nanoTime reference for the five-minute rule, set by initialize and reset after each
	 * time-based flush.
	 */
	private long lastCalculated;
	/**
	 * Whole minutes since lastCalculated, recomputed at the start of every flush; truncation means
	 * 4 min 59 s counts as 4.
	 */
	private long estimatedTimeInMinutes;
	/**
	 * Once true, every flush sends each table's rows regardless of size or elapsed time.
	 */
	private boolean shutdown = false;
	// Number of buffered mutations per table that triggers a flush
	private static final int MUTATIONS_DEPTH = 4096;
	
	/**
	 * A table's first row allocates a list sized for MUTATIONS_DEPTH; later rows are appended and
	 * a copy of the list is stored back under the same key.
	 */
	private void updateBuffer(String tableName, Row additions) {
		List<Row> currentEntries = buffer.get(tableName);
		if(currentEntries == null) {
			List<Row> list = new ArrayList<Row>(MUTATIONS_DEPTH);
			list.add(additions);
			buffer.put(tableName, list);
		} else {
			currentEntries.add(additions);
			buffer.put(tableName, new ArrayList<Row>(currentEntries));
		}
		
	}
	

	/**
	 * Does nothing outside the operational environment, leaving conf null for every later call;
	 * the admin handle only probes the master and is closed again.
	 */
	public void initialize() throws InitializationException {
		if (ExecutionEnvironment.isInOperationalEnvironment()) {
			HBaseAdmin admin = null;
			try {
				conf = HbaseZookeeperConfigurationBuilder.build();
				logger.info(new StringBuilder("zookeeper:").append(conf.get("hbase.zookeeper.quorum")).toString());
				admin = HbaseUtils.instance.getAdmin(conf);
				logger.info("Able to connect to cluster master: '{}'", admin.isMasterRunning());
			} catch (MasterNotRunningException e) {
				logger.error(e.getMessage(), e);
				throw new InitializationException(e.getMessage());
			} catch (ZooKeeperConnectionException e) {
				logger.error(e.getMessage(), e);
				throw new InitializationException(e.getMessage());
			} catch (MissingZookeeperQuorumPropertyException e) {
				logger.error(e.getMessage(), e);
				throw new InitializationException(e.getMessage());
			} finally {
				if (admin != null) {
					try {
						admin.close();
					} catch (IOException e) {
						logger.error(e.getMessage());
					}
				}				
				// The five-minute clock starts here even when the connection attempt failed.
				lastCalculated = System.nanoTime();
			}
		}
	}
	
	public void dispose() {
		shutdown = true;
		flush();
		close();
	}
	
	/**
	 * Returns true when the table already exists; otherwise the creation strategy supplies the
	 * descriptor and initial split keys used to create it.
	 */
	public boolean createTable(String tableName, String[] initialKeyRanges) {
		boolean created = false;
		
		if(!HbaseUtils.instance.isTableExist(tableName, conf)) {
			HTableCreationRequest tableInfo = strategy.create(tableName, initialKeyRanges);
			created = HbaseUtils.instance.createTable(tableInfo.getDescriptor(), tableInfo.getInitialKeyRanges(), conf);
		} else {
			created = true;
		}
		
		return created;
	}
	
	public boolean writeRecord(String tableName, String rowKey, JSONObject record, List<HbaseOperationProducer> writers) {
		
		for(HbaseOperationProducer producer : writers) {

			// Each producer contributes exactly one Row for the same key and record; nothing
			// reaches HBase until flush, and the method always returns true.
			updateBuffer(tableName,(Row)producer.produce(rowKey, record));
		}
		
		return true;
		
	}

	/**
	 * Flushes pending commits before closing each cached table; an IOException is logged and the
	 * loop moves on to the next table.
	 */
	public void close() {
		for(HTable htable : htableCache.values()) {
			try {
				logger.info("Closing out HTable: {}", Bytes.toString(htable.getTableName()));
				htable.flushCommits();
				htable.close();
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	public Object getConfiguration() { 
		return conf;
	}

	/**
	 * Reports success without a call when the table is already disabled.
	 */
	public boolean disableTable(String tableName) {
		boolean successful = false;
		
		if(HbaseUtils.instance.isEnabled(tableName, conf)) {
			successful = HbaseUtils.instance.disable(tableName, conf);
		} else {
			successful = true;
		}
		
		return successful;
		
	}
	

	public boolean isTableCreated(String tableName) {
		return HbaseUtils.instance.isTableExist(tableName, conf);
	}
	
	public boolean isTableEnabled(String tableName) {
		return HbaseUtils.instance.isEnabled(tableName, conf);
	}


	/**
	 * All tables share one elapsed-time value per call, so once five minutes have passed every
	 * buffered table is sent in the same pass.
	 */
	public void flush() {
		estimatedTimeInMinutes = TimeUnit.NANOSECONDS.toMinutes(System.nanoTime()-lastCalculated);
		for(Iterator<String> iterator = buffer.keySet().iterator();iterator.hasNext();) {
			String tableName = iterator.next();
			HTable hTable = null;
			try {
					List<Row> actions = buffer.get(tableName);
					if(htableCache.get(tableName) == null) {
						hTable = new HTable(conf,tableName);
						hTable.setAutoFlush(false);
						htableCache.put(tableName,hTable);
					} else {
						hTable = htableCache.get(tableName);
					}
					
					// 5 Minutes to flush to hbase
					if(estimatedTimeInMinutes >= 5 || actions.size() >= MUTATIONS_DEPTH || shutdown ) {
						logger.info(String.format("Flushing: %s  Elapsed Time: %s Actions size: %s Shutdown flag: %s", tableName, estimatedTimeInMinutes, actions.size(), shutdown));
						// With 3 elapsed minutes and 4000 rows a table waits; at 4096 rows, 5
						// minutes or shutdown its whole list goes out in one batch call.
						HTableUtil.bucketRsBatch(hTable, actions);
						// Replacing the value of an existing key does not structurally change the
						// HashMap, so the keySet iteration continues.
						buffer.put(tableName,new ArrayList<Row>(MUTATIONS_DEPTH));
					}
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			} finally {
				// The five minutes count from the last time-based flush, not from the last call.
				if(estimatedTimeInMinutes >= 5) {
					lastCalculated = System.nanoTime();
				}
			}
		}
	}

	/**
	 * A null strategy is ignored and the current one is kept.
	 */
	public void setTableCreationStrategy(HTableCreationStrategy strategy) {
		if(strategy != null) {
			logger.info("Overriding table creation strategy with '{}'",strategy.getClass().getName());
			this.strategy = strategy;
		}
	}
	

	public boolean isPhoenixAware() {
		return phoenixAware;
	}


	public void setPhoenixAware(boolean phoenixAware) {
		this.phoenixAware = phoenixAware;
	}

}
