/*
 * Loads a CoordinateIndex by turning each JDBC row or BSON document into a Coordinate, through the
 * coordinate builder, and a record, through the record builder, then associating the two.
 * AbstractSpatialDao creates one of these as its default handler and passes it to its query in
 * initialize. The record builder has no default and must be set before either handle method runs.
 */
package com.dradevo.rtws.commons.dao.jdbc.spatial;

import com.dradevo.rtws.commons.dao.exception.DataRetrievalException;
import com.dradevo.rtws.commons.dao.jdbc.AbstractResultHandler;
import com.dradevo.rtws.commons.dao.jdbc.RecordBuilder;
import com.dradevo.rtws.commons.model.geo.Coordinate;
import com.dradevo.rtws.commons.util.index.CoordinateIndex;
import com.mongodb.Block;
import com.mongodb.client.FindIterable;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.bson.Document;

/**
 * A result handler which consumes a result set with fields representing the
 * elements of coordinates. The coordinates are built by a configurable
 * coordinate builder while the records are built by a record builder for the
 * generic type.
 *
 */
public class SpatialIndexResultHandler<T> extends AbstractResultHandler<CoordinateIndex<T>> {

    private CoordinateBuilder coordinateBuilder = new CoordinateBuilder();
    private RecordBuilder<T> recordBuilder;

    public SpatialIndexResultHandler() {
        // Each handler starts with its own empty CoordinateIndex, which the handle methods add to.
        super(new CoordinateIndex<T>());
    }

    public CoordinateBuilder getCoordinateBuilder() {
        return coordinateBuilder;
    }

    public void setCoordinateBuilder(CoordinateBuilder coordinateBuilder) {
        this.coordinateBuilder = coordinateBuilder;
    }

    public RecordBuilder<T> getRecordBuilder() {
        return recordBuilder;
    }

    public void setRecordBuilder(RecordBuilder<T> recordBuilder) {
        this.recordBuilder = recordBuilder;
    }

    /**
     * {@inheritDoc}
     */
    public void handle(ResultSet result) {
        try {

            // Both builders read the current row, so the coordinate and the record always come
            // from the same row. A SQLException is wrapped as DataRetrievalException.
            while (result.next()) {

                Coordinate coordinate = coordinateBuilder.buildRecord(result);
                T location = recordBuilder.buildRecord(result);
                getResult().associate(coordinate, location);

            }

        } catch (SQLException e) {
            throw new DataRetrievalException(e);
        }
    }

	@Override
	public void handle(FindIterable<Document> result) {
        // Unlike the range handler, this method has no null check and no filtering: the iterable
        // must be non-null, and each built pair is associated as it is.
        result.forEach(new Block<Document>() {
            public void apply(Document document) {

                Coordinate coordinate = coordinateBuilder.buildRecord(document);
                T location = recordBuilder.buildRecord(document);
                getResult().associate(coordinate, location);
            }
        });
	}

}
