package com.dradevo.rtws.ext.tools;

import com.dradevo.rtws.ext.dao.HiveJdbcConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.hadoop.fs.Path;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hive statements over JDBC; each call opens and closes its own connection.
 */
public enum HiveUtils {

	/**
	 * This is the enum singleton, so every caller shares one instance.
	 */
	instance;

	private final Logger logger = LoggerFactory.getLogger(HiveUtils.class);

	public boolean canConnect(String jdbcUrl) throws ClassNotFoundException, SQLException {
		HiveJdbcConnectionFactory factory = HiveJdbcConnectionFactory.getInstance();
		// Hive is reached with an empty user and password. The connection is closed even if the
		// usability check throws.
		try (Connection connection = factory.getConnection(jdbcUrl, "", "")) {
			return factory.isConnectionUsable(connection);
		}
	}

	/**
	 * @return false when the statement fails
	 */
	public boolean createTable(String creationDirectiveDdl, String jdbcUrl) throws ClassNotFoundException {
		try (Connection connection = HiveJdbcConnectionFactory.getInstance().getConnection(jdbcUrl, "", "");
				Statement statement = connection.createStatement()) {
			// The DDL runs exactly as given. Any SQLException becomes false, while
			// ClassNotFoundException still propagates.
			statement.execute(creationDirectiveDdl);
			return true;
		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Moves the HDFS file (or the files of the directory) into the table.
	 *
	 * @return false when the statement fails
	 */
	public boolean loadData(String tableName, Path path, String jdbcUrl) throws ClassNotFoundException {
		try (Connection connection = HiveJdbcConnectionFactory.getInstance().getConnection(jdbcUrl, "", "");
				PreparedStatement statement = connection.prepareStatement("LOAD DATA INPATH ? INTO TABLE " + tableName)) {
			statement.setString(1, path.toString());
			statement.execute();
			return true;
		} catch (SQLException e) {
			// A failed load is logged and reported as false, so the caller decides whether to
			// retry.
			logger.error(e.getMessage(), e);
			return false;
		}
	}
}
