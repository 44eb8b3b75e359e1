/*
 * Contract for storing records of type D in HBase. It creates tables with initial key ranges
 * through a pluggable strategy, checks and disables them, and writes records keyed by primary key
 * with operation producers. It also offers flush and close.
 */
package com.dradevo.rtws.ext.dao;

import com.dradevo.rtws.commons.util.Initializable;
import com.dradevo.rtws.ext.datasink.HbaseOperationProducer;

import java.util.List;

public interface HbaseDao<D> extends Initializable {

    public boolean createTable(String table, String[] initialKeyRanges);

    public void setTableCreationStrategy(HTableCreationStrategy strategy);

    public boolean isTableCreated(String table);

    public boolean isTableEnabled(String table);

    public boolean disableTable(String table);

    public boolean writeRecord(String table, String primaryKey, D record, List<HbaseOperationProducer> producers);

    public void close();

    public void flush();

    public Object getConfiguration();
}
