/*
 * Stand-in for the Hive JDBC driver: a HiveServer2 can't run here, so this driver takes
 * jdbc:hive2:// URLs and runs, inside this JVM, just the statements HiveUtils sends:
 *   CREATE [EXTERNAL] TABLE [IF NOT EXISTS] name ... [LOCATION 'dir']  keeps the table in a catalog
 *       and makes its location directory;
 *   LOAD DATA INPATH 'path' INTO TABLE name  moves the file (or the files of the directory) into
 *       the table's location.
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
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

public class HiveDriver implements Driver {

	private static final String URL_PREFIX = "jdbc:hive2://";
	private static final Pattern CREATE = Pattern.compile("\\s*CREATE\\s+(?:EXTERNAL\\s+)?TABLE\\s+(IF\\s+NOT\\s+EXISTS\\s+)?([\\w.]+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern LOCATION = Pattern.compile("LOCATION\\s+'([^']*)'", Pattern.CASE_INSENSITIVE);
	private static final Pattern LOAD = Pattern.compile("\\s*LOAD\\s+DATA\\s+INPATH\\s+'([^']*)'\\s+INTO\\s+TABLE\\s+([\\w.]+)\\s*", Pattern.CASE_INSENSITIVE);

	/** The catalog: table name (lower case) to its location. */
	private static final Map<String, String> TABLES = new ConcurrentHashMap<String, String>();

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
					return statement(Statement.class, null);
				case "prepareStatement":
					return statement(PreparedStatement.class, (String) args[0]);
				case "close":
					closed[0] = true;
					return null;
				case "isClosed":
					return closed[0];
				default:
					throw new SQLFeatureNotSupportedException(method.getName());
				}
			}
		});
	}

	/** A statement; a prepared one replaces its ? marks with the quoted values set. */
	private static Object statement(Class<?> type, final String preparedSql) {
		final Map<Integer, String> values = new TreeMap<Integer, String>();
		return proxy(type, new InvocationHandler() {
			@Override
			public Object invoke(Object self, Method method, Object[] args) throws Throwable {
				switch (method.getName()) {
				case "setString":
					values.put((Integer) args[0], (String) args[1]);
					return null;
				case "execute":
				case "executeUpdate":
					String sql = preparedSql;
					if (sql == null) {
						sql = (String) args[0];
					} else {
						for (String value : values.values()) {
							sql = sql.replaceFirst("\\?", Matcher.quoteReplacement("'" + value.replace("'", "\\'") + "'"));
						}
					}
					run(sql);
					return "execute".equals(method.getName()) ? (Object) false : (Object) 0;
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
		Configuration conf = new Configuration();
		if (System.getProperty("fs.defaultFS") != null) {
			conf.set("fs.defaultFS", System.getProperty("fs.defaultFS"));
		}
		Matcher create = CREATE.matcher(sql);
		Matcher load = LOAD.matcher(sql);
		try (FileSystem fs = FileSystem.newInstance(conf)) {
			if (create.lookingAt()) {
				String table = create.group(2).toLowerCase();
				Matcher location = LOCATION.matcher(sql);
				String dir = location.find() ? location.group(1) : "/user/hive/warehouse/" + table;
				if (TABLES.containsKey(table)) {
					if (create.group(1) == null) {
						throw new SQLException("Table " + table + " already exists");
					}
					return;
				}
				fs.mkdirs(new Path(dir));
				TABLES.put(table, dir);
			} else if (load.matches()) {
				String dir = TABLES.get(load.group(2).toLowerCase());
				if (dir == null) {
					throw new SQLException("Table not found " + load.group(2));
				}
				for (FileStatus file : fs.listStatus(new Path(load.group(1)))) {
					if (!fs.rename(file.getPath(), new Path(dir, file.getPath().getName()))) {
						throw new SQLException("Cannot move " + file.getPath() + " to " + dir);
					}
				}
			} else {
				throw new SQLException("Statement not supported by the Hive stand-in: " + sql);
			}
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
