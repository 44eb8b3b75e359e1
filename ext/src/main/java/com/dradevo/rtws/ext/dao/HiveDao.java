/*
 * Contract for a Hive sink over records of type D: configure, create and check tables, write
 * records, then flush and close.
 */
package com.dradevo.rtws.ext.dao;

import com.dradevo.rtws.commons.util.Initializable;

import java.util.Properties;

public interface HiveDao<D> extends Initializable {
    public boolean createTable(String tableName);

    public boolean isTableCreated(String tableName);

    public boolean writeRecord(String tableName, D record);

    public void configure(Properties props);

    public void flush();

    public void close();

    public Object getConfiguration();
}
