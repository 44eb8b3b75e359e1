/*
 * Pairs a table descriptor with its split keys, filled by an HTableCreationStrategy; the getters
 * return the stored objects themselves.
 */
package com.dradevo.rtws.ext.dao;

import org.apache.hadoop.hbase.HTableDescriptor;

public class HTableCreationRequest {
  private HTableDescriptor descriptor;
  private byte[][] initialKeyRanges;
  
  public HTableDescriptor getDescriptor() {
    return descriptor;
  }
  
  public void setDescriptor(HTableDescriptor descriptor) {
    this.descriptor = descriptor;
  }
  
  public byte[][] getInitialKeyRanges() {
    return initialKeyRanges;
  }
  
  public void setInitialKeyRanges(byte[][] initialKeyRanges) {
    this.initialKeyRanges = initialKeyRanges;
  }  
}
