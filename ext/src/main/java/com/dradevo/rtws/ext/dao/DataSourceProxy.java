/*
 * Presents a DataSource obtained through SharedResource as a plain javax.sql DataSource. Callers
 * can hold this proxy in place of the real instance. Each method calls retrieve() again at call
 * time and forwards the call unchanged. The proxy therefore keeps no state of its own, and any
 * SQLException comes straight from the target.
 */
package com.dradevo.rtws.ext.dao;

import com.dradevo.rtws.core.framework.factory.SharedResource;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public class DataSourceProxy extends SharedResource<DataSource> implements DataSource {

  @Override
  public Connection getConnection() throws SQLException {
    return this.retrieve().getConnection();
  }

  @Override
  public Connection getConnection(String username, String password) throws SQLException {
    return this.retrieve().getConnection(username, password);
  }

  @Override
  public int getLoginTimeout() throws SQLException {
    return this.retrieve().getLoginTimeout();
  }

  @Override
  public void setLoginTimeout(int seconds) throws SQLException {
    this.retrieve().setLoginTimeout(seconds);
  }

  @Override
  public PrintWriter getLogWriter() throws SQLException {
    return this.retrieve().getLogWriter();
  }

  @Override
  public void setLogWriter(PrintWriter out) throws SQLException {
    this.retrieve().setLogWriter(out);
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return this.retrieve().isWrapperFor(iface);
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    return this.retrieve().unwrap(iface);
  }
}
