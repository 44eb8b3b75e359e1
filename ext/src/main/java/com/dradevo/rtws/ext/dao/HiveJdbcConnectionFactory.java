/*
 * Lazily built singleton that loads the Hive JDBC driver and hands out DriverManager connections,
 * with a blocking retry and a liveness check.
 */
package com.dradevo.rtws.ext.dao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HiveJdbcConnectionFactory {

  private static Logger logger = LoggerFactory.getLogger(HiveJdbcConnectionFactory.class);
  /**
   * volatile so the unlocked read in getInstance sees a fully built instance.
   */
  private static volatile HiveJdbcConnectionFactory instance = null;

  private HiveJdbcConnectionFactory() {

  }

  public static HiveJdbcConnectionFactory getInstance() throws ClassNotFoundException {
    if (instance == null) {
      synchronized (HiveJdbcConnectionFactory.class) {
        // Loading the class registers the driver with DriverManager; an absent driver throws
        // ClassNotFoundException to the caller.
        Class.forName("org.apache.hive.jdbc.HiveDriver");

        if (instance == null) {
          instance = new HiveJdbcConnectionFactory();
        }
      }
    }

    return instance;
  }

  public Connection getConnection(String url, String user, String password) throws SQLException {
    return DriverManager.getConnection(url, user, password);
  }
  
  /**
   * Retries without pause until it connects, so it never returns null and blocks while the server
   * is unreachable. The first failure is logged on the 22nd attempt, then every 21 attempts,
   * because attempts resets to 0 and is incremented right after.
   */
  public Connection waitForConnection(String url, String user, String password) {
    Connection connection = null;
    int attempts = 0;
    while (connection == null) {
      try {
        connection = this.getConnection(url, user, password);
      } catch (SQLException e) {        
        if (attempts > 20) {
          logger.error(e.getMessage(), e);
          attempts = 0;
        }
      }
      attempts++;
    }
    
    return connection;
  }
  
  /**
   * Only null, closed, or an isClosed failure count as unusable; an open connection is not tested
   * with a query.
   */
  public boolean isConnectionUsable(Connection connection) {
    boolean usable = true;
    
    try {
      if (connection == null) {
        usable = false;
      } else if (connection.isClosed()) {
        usable = false;
      }
    } catch (SQLException e) {
      logger.error(e.getMessage(), e);
      usable = false;
    }
    
    return usable;
  }
}
