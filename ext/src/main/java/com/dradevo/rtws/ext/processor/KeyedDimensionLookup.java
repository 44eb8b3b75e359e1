package com.dradevo.rtws.ext.processor;

import com.dradevo.rtws.commons.config.RtwsConfig;
import com.dradevo.rtws.core.framework.processor.EnrichmentAction;
import com.dradevo.rtws.core.framework.processor.ParameterList;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * Enrichment processor that looks a natural key up in a dimension table: the row of
 * DIMENSIONS.&lt;table&gt; whose &lt;column&gt; equals the first parameter becomes the enriched
 * element, one JSON field per column. The dimension database is the one the
 * h2.dim.connection.* settings name.
 */
public class KeyedDimensionLookup {

	/**
	 * The dimension database is the one named by the h2.dim.connection.* settings, read fresh from
	 * RtwsConfig on every lookup.
	 */
	protected static final Logger log = Logger.getLogger(KeyedDimensionLookup.class);

	public String getType() {
		return "dimension_table";
	}

	/**
	 * @return the matching row as a JSON object, or null when no row matches or the lookup fails
	 */
	public JSONObject buildEnrichedElement(EnrichmentAction action, ParameterList values) {
		// The table and column properties are spliced into the SQL as identifiers, because JDBC
		// placeholders bind only values. Only the key itself is bound.
		String table = action.getStringProperty("table");
		String column = action.getStringProperty("column");
		RtwsConfig config = RtwsConfig.getInstance();
		try (Connection conn = DriverManager.getConnection(config.getString("h2.dim.connection.url"),
				config.getString("h2.dim.connection.user"), config.getString("h2.dim.connection.password"));
				PreparedStatement statement = conn.prepareStatement(
						"SELECT * FROM DIMENSIONS." + table + " WHERE " + column + " = ?")) {
			// Only the first parameter is used as the key, and it is bound as a string whatever
			// its type.
			statement.setString(1, values.get(0, String.class));
			ResultSet rs = statement.executeQuery();
			// Only the first matching row is read, so other rows with the same key are ignored. No
			// row and a failed query both return null.
			if (!rs.next()) {
				return null;
			}
			JSONObject element = new JSONObject();
			ResultSetMetaData meta = rs.getMetaData();
			// JDBC columns are numbered from 1. Each column label becomes a JSON key, so a later
			// column with the same label overwrites an earlier one.
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				element.put(meta.getColumnLabel(i), rs.getObject(i));
			}
			return element;
		} catch (SQLException e) {
			// A SQL failure, such as a missing table, is logged and reduced to null, so the record
			// goes on unenriched.
			log.error("Lookup in dimension table " + table + " failed", e);
			return null;
		}
	}
}
