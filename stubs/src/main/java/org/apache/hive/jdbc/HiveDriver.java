/*
 * Stand-in for the Hive JDBC driver: no HiveServer2 runs in the build or on this machine, so this
 * driver takes jdbc:hive2:// URLs and runs, inside this JVM, just the statement that HiveUtils
 * sends on a path that runs:
 *   CREATE EXTERNAL TABLE IF NOT EXISTS name ... LOCATION 'dir'  makes the location directory.
 * Anything else is refused. Files live on Hadoop's default file system, or on the one that the
 * system property fs.defaultFS names (as a HiveServer2 started with --hiveconf fs.defaultFS=...).
 */
package org.apache.hive.jdbc;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

public class HiveDriver implements Driver {

	private static final String URL_PREFIX = "jdbc:hive2://";
	private static final Pattern CREATE = Pattern.compile("\\s*CREATE\\s+EXTERNAL\\s+TABLE\\s+IF\\s+NOT\\s+EXISTS\\s+[\\w.]+.*\\bLOCATION\\s+'([^']*)'.*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	static {
		try {
			DriverManager.registerDriver(new HiveDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		final boolean[] closed = { false };
		return (Connection) proxy(Connection.class, new InvocationHandler() {
			@Override
			public Object invoke(Object self, Method method, Object[] args) throws Throwable {
				switch (method.getName()) {
				case "createStatement":
					return statement();
				case "close":
					closed[0] = true;
					return null;
				case "isClosed":
					return closed[0];
				default:
					// Every other Connection method throws here, unlike Hive's driver, whose
					// connections also support methods such as prepareStatement and getMetaData.
					throw new SQLFeatureNotSupportedException(method.getName());
				}
			}
		});
	}

	/** A statement that runs what it executes. */
	private static Object statement() {
		return proxy(Statement.class, new InvocationHandler() {
			@Override
			public Object invoke(Object self, Method method, Object[] args) throws Throwable {
				switch (method.getName()) {
				case "execute":
					run((String) args[0]);
					return false;
				case "close":
					return null;
				default:
					throw new SQLFeatureNotSupportedException(method.getName());
				}
			}
		});
	}

	private static Object proxy(Class<?> type, InvocationHandler handler) {
		return Proxy.newProxyInstance(HiveDriver.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	private static void run(String sql) throws SQLException {
		Matcher create = CREATE.matcher(sql);
		if (!create.matches()) {
			throw new SQLException("Statement not supported by the Hive stand-in: " + sql);
		}
		Configuration conf = new Configuration();
		if (System.getProperty("fs.defaultFS") != null) {
			conf.set("fs.defaultFS", System.getProperty("fs.defaultFS"));
		}
		try (FileSystem fs = FileSystem.newInstance(conf)) {
			fs.mkdirs(new Path(create.group(1)));
		} catch (IOException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(URL_PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 0;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException("getParentLogger");
	}
}
