package com.dradevo.rtws.commons.dao.jdbc.spatial;

import com.dradevo.rtws.commons.dao.exception.DataRetrievalException;
import com.dradevo.rtws.commons.dao.jdbc.RecordBuilder;
import com.dradevo.rtws.commons.model.geo.Coordinate;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.bson.Document;

/**
 * A record builder which constructs a coordinate from the "latitude" and
 * "longitude" fields of a row or document, in decimal degrees.
 *
 */
public class CoordinateBuilder implements RecordBuilder<Coordinate> {

    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";

    /**
     * {@inheritDoc}
     */
    @Override
    public Coordinate buildRecord(ResultSet result) {
        try {
            // getDouble returns 0.0 for SQL NULL, so a NULL column gives a coordinate at 0 rather
            // than failing.
            return new Coordinate(result.getDouble(LATITUDE), result.getDouble(LONGITUDE));
        } catch (SQLException e) {
            throw new DataRetrievalException(e);
        }
    }

    /**
     * A document missing either field gives null.
     */
    @Override
    public Coordinate buildRecord(Document document) {
        // A field of another type throws ClassCastException. Unlike the range builders, it is not
        // wrapped here.
        Double latitude = document.getDouble(LATITUDE);
        Double longitude = document.getDouble(LONGITUDE);
        return (latitude == null || longitude == null) ? null : new Coordinate(latitude, longitude);
    }
}
