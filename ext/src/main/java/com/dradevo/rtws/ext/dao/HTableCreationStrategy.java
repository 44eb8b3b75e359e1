/*
 * Turns a table name and split-key strings into an HTableCreationRequest.
 */
package com.dradevo.rtws.ext.dao;

public interface HTableCreationStrategy {
  public HTableCreationRequest create(String tableName, String[] initialKeyRanges);
}
