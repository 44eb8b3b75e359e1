/*
 * Builds two indexed DAOs from H2 rows and queries their in-memory indexes. A range container DAO
 * is given an anonymous query, an integer range builder and an array record builder, then
 * initialized, and the test checks which rows a point falls in once an overlapping range has been
 * inserted. A postal location DAO fed the zip codes of four cities is checked for nearest lookups
 * with and without a distance limit, radius searches and a latitude and longitude box.
 */
package com.dradevo.rtws.commons.dao.jdbc;

import static org.junit.Assert.*;

import com.dradevo.rtws.commons.dao.TestDb;
import com.dradevo.rtws.commons.dao.exception.DataRetrievalException;
import com.dradevo.rtws.commons.dao.jdbc.range.AbstractContainerDao;
import com.dradevo.rtws.commons.dao.jdbc.range.IntegerRangeBuilder;
import com.dradevo.rtws.commons.dao.jdbc.spatial.PostalLocationDao;
import com.dradevo.rtws.commons.model.geo.Coordinate;
import com.dradevo.rtws.commons.util.index.NoOverlapRangeIndex;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.sql.DataSource;

import net.sf.json.JSONObject;

import org.bson.Document;
import org.junit.Test;

/**
 * The range container and spatial DAOs, filled from H2 rows.
 */
public class IndexedDaoTest {

	@Test
	public void rangeContainersDropOverlaps() throws Exception {
		DataSource ds = TestDb.create("ranges");
		DataAccessSession session = DataAccessUtil.session(ds);
		session.executeStatement("create table dimensions.area_codes (low int, high int, name varchar(8))", null);
		// The third row overlaps A without matching it and is expected to be left out, while A2
		// repeats A's bounds exactly and shares its container.
		for (Object[] row : new Object[][] { { 200, 299, "A" }, { 300, 399, "B" }, { 200, 250, "overlap" }, { 200, 299, "A2" } }) {
			session.executeStatement("insert into dimensions.area_codes values (?, ?, ?)", new DefaultStatementHandler(row));
		}
		AbstractContainerDao<Integer, Object[]> dao = new AbstractContainerDao<Integer, Object[]>(new NoOverlapRangeIndex<Integer, Object[]>()) {
			@Override
			protected String buildSql() {
				// names() reads element 0 of each built array, so name has to stay the first
				// column selected.
				return "SELECT name, low, high FROM dimensions.area_codes";
			}
		};
		dao.setDataSource(ds);
		dao.getIndexHandler().setRangeBuilder(new IntegerRangeBuilder());
		dao.getIndexHandler().setRecordBuilder(new ArrayRecordBuilder());
		// The index is only queried after initialize, which is called once the data source and
		// both builders are set.
		dao.initialize();
		// 299 is the high end of 200 to 299 and returns A and A2 in insertion order; 300 is B's
		// low end; 400 and 199 fall outside every range and give null rather than an empty
		// collection.
		assertEquals(Arrays.asList("A", "A2"), names(dao.findContainers(299)));
		assertEquals(Arrays.asList("B"), names(dao.findContainers(300)));
		assertNull(dao.findContainers(400));
		assertNull(dao.findContainers(199));
	}

	/**
	 * Collects the first element of each row in iteration order, so the assertions also check the
	 * order of the containers.
	 */
	private static List<Object> names(Collection<Object[]> rows) {
		List<Object> names = new ArrayList<Object>();
		for (Object[] row : rows) {
			names.add(row[0]);
		}
		return names;
	}

	@Test
	public void postalLocationsNearestNearWithin() throws Exception {
		DataSource ds = TestDb.create("postal");
		for (Object[] row : new Object[][] { { "10001", "New York", 40.7506, -73.9972 }, { "02108", "Boston", 42.3576, -71.0684 },
				{ "19103", "Philadelphia", 39.9529, -75.1736 }, { "20001", "Washington", 38.9109, -77.0163 } }) {
			DataAccessUtil.session(ds).executeStatement("insert into dimensions.zipcode_locations (zip_code, city, latitude, longitude) values (?, ?, ?, ?)",
					new DefaultStatementHandler(row));
		}
		PostalLocationDao dao = new PostalLocationDao();
		dao.setDataSource(ds);
		// Each record keeps just the zip code read from the ResultSet; the Document overload
		// returns null.
		dao.getIndexHandler().setRecordBuilder(new RecordBuilder<JSONObject>() {
			@Override
			public JSONObject buildRecord(ResultSet record) {
				try {
					return new JSONObject().element("zip", record.getString("zip_code"));
				} catch (SQLException e) {
					throw new DataRetrievalException(e);
				}
			}

			@Override
			public JSONObject buildRecord(Document doc) {
				return null;
			}
		});
		dao.initialize();
		Coordinate manhattan = new Coordinate(40.7128, -74.0060);
		assertEquals("10001", dao.findNearest(manhattan).getString("zip"));
		// 10001 lies about 4.3 km from the point
		assertNull(dao.findNearest(manhattan, 4000));
		// The limit is in metres: 4000 falls short of the 4.3 km and returns null, and 5000
		// reaches 10001.
		assertEquals("10001", dao.findNearest(manhattan, 5000).getString("zip"));
		// Philadelphia lies about 130 km away, Boston about 306 km
		assertEquals("[{\"zip\":\"10001\"}, {\"zip\":\"19103\"}]", dao.findNear(manhattan, 200000).toString());
		// Latitudes 38 to 41 and longitudes -78 to -74 take in Philadelphia and Washington; New
		// York at longitude -73.9972 lies just east of -74, and Boston lies north of 41.
		assertEquals("[{\"zip\":\"19103\"}, {\"zip\":\"20001\"}]", dao.findWithin(41, 38, -74, -78).toString());
	}
}
