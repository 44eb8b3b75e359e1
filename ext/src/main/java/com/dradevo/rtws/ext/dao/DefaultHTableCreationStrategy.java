/*
 * Builds the HBase setup for a new table and returns it in an HTableCreationRequest. The setup has
 * the three column families named in HbaseConstants, each keeping one version, plus the given
 * split keys. Snappy compression is used when the local codec test passes, otherwise none.
 */
package com.dradevo.rtws.ext.dao;

import com.dradevo.rtws.commons.hbase.HbaseConstants;

import java.io.IOException;

import org.apache.hadoop.hbase.HColumnDescriptor;
import org.apache.hadoop.hbase.HTableDescriptor;
import org.apache.hadoop.hbase.io.hfile.Compression.Algorithm;
import org.apache.hadoop.hbase.util.Bytes;
import org.apache.hadoop.hbase.util.CompressionTest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultHTableCreationStrategy implements HTableCreationStrategy {

  /**
   * 134217728 bytes is 2^27, a 128 MiB block size applied to all three families.
   */
  private int COLUMN_BLOCK_SIZE = 134217728;
  private Logger logger = LoggerFactory.getLogger(this.getClass());
  /**
   * Starts as NONE; once a create call finds Snappy working, it stays SNAPPY for later calls on
   * this instance because nothing resets it.
   */
  protected Algorithm algorithm = Algorithm.NONE;
  
  @Override
  public HTableCreationRequest create(String tableName, String[] initialKeyRanges) {
    
    HTableCreationRequest request = new HTableCreationRequest();

    try {
      // testCompression throws IOException when Snappy cannot be used on this host, so the
      // assignment below is skipped.
      CompressionTest.testCompression(Algorithm.SNAPPY);
      algorithm = Algorithm.SNAPPY;
    } catch (IOException e) {
      logger.error(e.getMessage(), e);
      logger.warn("Not using compression on column families.");
    }

    HTableDescriptor desc = new HTableDescriptor(tableName);

    // Arguments after the name: one version, compression name, not in memory, block cache on, time
    // to live Integer.MAX_VALUE, no bloom filter.
    HColumnDescriptor metadata = new HColumnDescriptor(HbaseConstants.METADATA_CF, 1,
        algorithm.toString(), false, true, Integer.MAX_VALUE, "NONE");

    HColumnDescriptor objects = new HColumnDescriptor(HbaseConstants.OBJECTS_CF, 1, algorithm
        .toString(), false, true, Integer.MAX_VALUE, "NONE");

    HColumnDescriptor fields = new HColumnDescriptor(HbaseConstants.FIELDS_CF, 1, algorithm
        .toString(), false, true, Integer.MAX_VALUE, "NONE");
    metadata.setBlocksize(COLUMN_BLOCK_SIZE);
    objects.setBlocksize(COLUMN_BLOCK_SIZE);
    fields.setBlocksize(COLUMN_BLOCK_SIZE);

    desc.addFamily(metadata);
    desc.addFamily(objects);
    desc.addFamily(fields);
    
    // Each row is replaced below by the UTF-8 bytes of one key, giving one split key per input
    // string in input order; an empty input array gives an empty result.
    byte[][] splitKeys = new byte[initialKeyRanges.length][initialKeyRanges.length];
    int index = 0;
    for (String key : initialKeyRanges) {
      splitKeys[index] = Bytes.toBytes(key);
      index++;
    }
    
    request.setDescriptor(desc);
    request.setInitialKeyRanges(splitKeys);
    
    return request;
  }

}
