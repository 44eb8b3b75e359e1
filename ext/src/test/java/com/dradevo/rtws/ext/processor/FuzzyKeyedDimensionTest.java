/*
 * Creates dimension tables in the H2 database named by h2.dim.connection.url and checks
 * FuzzyKeyedDimension: case-insensitive exact matches, misspellings accepted under the 0.65
 * decision threshold, synonym rewriting, joining of spelled-out initials, and the no-match
 * behavior set by passThroughOnNoMatch. Each action names its own table, and a processor that
 * first meets a missing table must pick it up once the table exists. dimensionTables runs once per
 * class and creates the shared tables; the last test adds two more of its own.
 */
package com.dradevo.rtws.ext.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dradevo.rtws.commons.config.RtwsConfig;
import com.dradevo.rtws.core.framework.processor.EnrichmentAction;
import com.dradevo.rtws.core.framework.processor.ParameterList;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

public class FuzzyKeyedDimensionTest {

	@BeforeClass
	public static void dimensionTables() throws Exception {
		Connection conn = DriverManager.getConnection(RtwsConfig.getInstance().getString("h2.dim.connection.url"), "sa", "");
		Statement st = conn.createStatement();
		st.execute("CREATE SCHEMA IF NOT EXISTS DIMENSIONS");
		st.execute("CREATE TABLE DIMENSIONS.STOCK_NAMES (ID INT, NAME VARCHAR(100))");
		// Row 0, named NO MATCH, is what the processor returns when passThroughOnNoMatch is false
		// and no name scores well enough.
		st.execute("INSERT INTO DIMENSIONS.STOCK_NAMES VALUES (0, 'NO MATCH'), (1, 'Acme Corporation'), (2, 'AT&T Inc.'),"
				+ " (3, 'Globex Industries'), (4, 'Initech Software Inc.')");
		st.execute("CREATE TABLE DIMENSIONS.SYNONYMS (SYNONYM VARCHAR(100), RESULT VARCHAR(100))");
		// The synonym is a regular expression with word boundaries, so "corp" is replaced only as
		// a whole word.
		st.execute("INSERT INTO DIMENSIONS.SYNONYMS VALUES ('\\bcorp\\b', 'corporation')");
		st.execute("CREATE TABLE DIMENSIONS.ENGLISH_WORD_FREQUENCIES (WORD VARCHAR(100), FREQUENCY INT)");
		st.execute("INSERT INTO DIMENSIONS.ENGLISH_WORD_FREQUENCIES VALUES ('the', 1000), ('software', 100)");
		conn.close();
	}

	private static JSONObject enrich(String input, boolean passThrough) {
		return enrich(new FuzzyKeyedDimension(), "STOCK_NAMES", input, passThrough);
	}

	private static JSONObject enrich(FuzzyKeyedDimension processor, String table, String input, boolean passThrough) {
		// Only the table varies; column, synonym and English tables, threshold and the
		// pass-through flag are spliced into the same action JSON each time.
		EnrichmentAction action = new EnrichmentAction(JSONObject.fromObject("{table: '" + table + "', column: 'NAME', synonymTable: 'SYNONYMS',"
				+ " englishTable: 'ENGLISH_WORD_FREQUENCIES', decisionThreshold: 0.65, passThroughOnNoMatch: " + passThrough + "}"));
		return processor.buildEnrichedElement(action, new ParameterList(new Object[] { input }));
	}

	@Test
	public void matchesExactFuzzyOrNotAtAll() {
		// Case is ignored when matching, yet the result is the whole row with the table's own
		// spelling.
		assertEquals("{\"ID\":1,\"NAME\":\"Acme Corporation\"}", enrich("ACME Corporation", false).toString());
		// One missing letter still reaches row 1.
		assertEquals(1, enrich("Acme Corporaton", false).getInt("ID"));
		assertEquals(4, enrich("Initech Sofware", false).getInt("ID"));
		// No match: passed through as the raw input, which the table lacks, or looked up as NO MATCH.
		assertNull(enrich("Zzyzx Qwerty", true));
		// Without pass-through the lookup falls back to the NO MATCH row, ID 0.
		assertEquals(0, enrich("Zzyzx Qwerty", false).getInt("ID"));
	}

	@Test
	public void tokenizerJoinsInitialsAndSynonymsReplaceWords() {
		// The spelled-out "and" between single letters is joined back into initials, reaching row
		// 2.
		assertEquals(2, enrich("AT and T Inc", false).getInt("ID"));
		// The synonym rewrites "Corp" to "corporation", so the shortened name reaches row 1.
		assertEquals(1, enrich("Acme Corp", false).getInt("ID"));
	}

	@Test
	public void eachActionMatchesItsOwnTableAndAFailedBuildIsTriedAgain() throws Exception {
		Connection conn = DriverManager.getConnection(RtwsConfig.getInstance().getString("h2.dim.connection.url"), "sa", "");
		Statement st = conn.createStatement();
		st.execute("CREATE TABLE DIMENSIONS.CITY_NAMES (ID INT, NAME VARCHAR(100))");
		st.execute("INSERT INTO DIMENSIONS.CITY_NAMES VALUES (11, 'Springfield'), (12, 'Shelbyville')");
		// Two actions on two tables, each matched against its own.
		assertEquals(12, enrich(new FuzzyKeyedDimension(), "CITY_NAMES", "Shelbyvile", false).getInt("ID"));
		// The stock table still answers with its own rows after the city table was added.
		assertEquals(3, enrich("Globex Industires", false).getInt("ID"));

		// The table is missing at the first record and there at the second.
		FuzzyKeyedDimension processor = new FuzzyKeyedDimension();
		// The first call on a table that does not yet exist returns null instead of throwing.
		assertNull(enrich(processor, "LATE_NAMES", "Vandelay Industries", false));
		st.execute("CREATE TABLE DIMENSIONS.LATE_NAMES (ID INT, NAME VARCHAR(100))");
		st.execute("INSERT INTO DIMENSIONS.LATE_NAMES VALUES (21, 'Vandelay Industries'), (22, 'Kramerica Industries')");
		// The same processor instance now finds row 21, so the failed first build was not kept and
		// the table was read again.
		assertEquals(21, enrich(processor, "LATE_NAMES", "Vandelay Industries", false).getInt("ID"));
		conn.close();
	}
}
