/*
 * Fills a RangeIndex by pairing, for each JDBC row or BSON document, a range built by the range
 * builder with an element built by the record builder, then associating the two in the handler's
 * result. AbstractContainerDao passes one of these handlers to its query in initialize. Both
 * builders start out null, so they must be set through the setters before either handle method
 * runs.
 */
package com.dradevo.rtws.commons.dao.jdbc.range;

import com.dradevo.rtws.commons.dao.exception.DataRetrievalException;
import com.dradevo.rtws.commons.dao.jdbc.AbstractResultHandler;
import com.dradevo.rtws.commons.dao.jdbc.RecordBuilder;
import com.dradevo.rtws.commons.util.index.Range;
import com.dradevo.rtws.commons.util.index.RangeIndex;
import com.mongodb.Block;
import com.mongodb.client.FindIterable;

import io.prometheus.client.Counter;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.bson.Document;

/**
 * Iterates over a result set and adds range-to-container associations in a
 * range index object.
 * 
 * @param <T>
 *            The range type (Integer, Long, Double, etc).
 * @param <E>
 *            The element type (e.g. zip code, administrative descriptors,
 *            demographic information, etc).
 * 
 */
public class RangeIndexResultHandler<T extends Comparable<T>, E> extends AbstractResultHandler<RangeIndex<T, E>> {
	
	private RangeBuilder<T> rangeBuilder;
    private RecordBuilder<E> recordBuilder;
    /**
     * The counter is static, so it is built and registered once per class in the Prometheus
     * default registry and shared by all handler instances.
     */
    private static final Counter exceptionDaoCounter = 
    	    Counter.build()
    	    	.name("ingest_dao_exception_total")
    	    	.labelNames("type")
    	    	.help("Total number of exceptions thrown by dao components.")
    	    	.register();

    public RangeIndexResultHandler() {
    	
    }
    
    public RangeIndexResultHandler(RangeIndex<T, E> index) {
    	super(index);
    }
    
	public RangeBuilder<T> getRangeBuilder() {
		return rangeBuilder;
	}

	public void setRangeBuilder(RangeBuilder<T> rangeBuilder) {
		this.rangeBuilder = rangeBuilder;
	}

	public RecordBuilder<E> getRecordBuilder() {
		return recordBuilder;
	}

	public void setRecordBuilder(RecordBuilder<E> recordBuilder) {
		this.recordBuilder = recordBuilder;
	}

    /**
     * {@inheritDoc}
     */
	@Override
    public void handle(ResultSet result) {

        try {

            // Both builders read the same current row, so neither may advance the cursor. A
            // SQLException from next is wrapped, while runtime exceptions from the builders
            // propagate and stop the load.
            while (result.next()) {
                Range<T> range = rangeBuilder.buildRecord(result);
                E value = recordBuilder.buildRecord(result);
                getResult().associate(range, value);

            }

        } catch (SQLException e) {
            throw new DataRetrievalException(e);
        }
    }
	
    /**
     * {@inheritDoc}
     */
	@Override
	public void handle(FindIterable<Document> result) {
        // A null iterable leaves the index unchanged.
        if(result != null) {
            result.forEach(new Block<Document>() {
                @Override
                public void apply(Document document) {

                    Range<T> range = rangeBuilder.buildRecord(document);
                    E value = recordBuilder.buildRecord(document);
                    // Documents with no range, such as a LongRangeBuilder document missing a
                    // bound, or with no element are skipped silently.
                    if (range != null && value != null) {
                        try {
                            getResult().associate(range, value);
                            
                        } catch (UnsupportedOperationException e) {
                            // An UnsupportedOperationException from associate drops only this
                            // document and increments the counter under the label
                            // "unsupportedoperationexception", and loading continues with the next
                            // document.
                            exceptionDaoCounter.labels(
                                    "UnsupportedOperationException".toLowerCase()
                                    ).inc();
                        }
                    }
                }
            });
        }
	}
}
