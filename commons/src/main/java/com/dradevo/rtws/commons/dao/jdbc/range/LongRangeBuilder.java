/*
 * Reads a low and a high long bound from a JDBC row or a BSON document into a Range, and wraps
 * read failures in DataRetrievalException.
 */
package com.dradevo.rtws.commons.dao.jdbc.range;

import com.dradevo.rtws.commons.dao.exception.DataRetrievalException;
import com.dradevo.rtws.commons.util.index.Range;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.bson.Document;

/**
 * A range builder implementation which constructs a range of longs.
 * 
 */
public class LongRangeBuilder extends RangeBuilder<Long> {
	
	public LongRangeBuilder() {
		
	}
	
	public LongRangeBuilder(String low, String high) {
		super(low, high);
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public Range<Long> buildRecord(ResultSet result) {

        try {

            // A SQL NULL reads as 0 here, as JDBC getLong defines.
            Long low = result.getLong(getLowFieldName());
            Long high = result.getLong(getHighFieldName());
            return new Range<Long>(low, high);

        } catch (SQLException e) {
            throw new DataRetrievalException(e);
        }
    }

    @Override
    public Range<Long> buildRecord(Document document) {
        try {
            
            // A stored int is not widened: getLong casts the value and throws ClassCastException,
            // which is wrapped below.
            Long low = document.getLong(getLowFieldName());
            Long high = document.getLong(getHighFieldName());
            // A missing bound returns null instead of a range, and RangeIndexResultHandler skips
            // documents whose range is null.
            if (low == null || high == null) {
                return null;
            }
            return new Range<Long>(low, high);
                 
        } catch (Exception e) {
            throw new DataRetrievalException(e);
        }
    }
}
