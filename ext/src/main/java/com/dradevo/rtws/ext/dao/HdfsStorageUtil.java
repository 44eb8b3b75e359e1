/*
 * Writes JSON records, one or a list, into a directory on a given FileSystem; GenericJsonHdfsDao
 * uses the list form on flush and shutdown on close.
 */
package com.dradevo.rtws.ext.dao;

import java.util.List;

import net.sf.json.JSONObject;

import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

public interface HdfsStorageUtil {

  public boolean store(JSONObject record, FileSystem fs, Path path) throws DataSinkStorageException;
  public void store(List<JSONObject> records, FileSystem fs, Path path) throws DataSinkStorageException;
  public void shutdown();
  public void setInactivityThreshold(String threshold);
}
