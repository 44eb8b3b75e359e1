/*
 * Reads a low and a high integer bound from the current row of a JDBC result set or from a BSON
 * document and wraps them in a Range. Any read failure surfaces as a DataRetrievalException.
 */
package com.dradevo.rtws.commons.dao.jdbc.range;

import com.dradevo.rtws.commons.dao.exception.DataRetrievalException;
import com.dradevo.rtws.commons.util.index.Range;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.bson.Document;

/**
 * A range builder implementation which constructs a range of integers.
 * 
 */
public class IntegerRangeBuilder extends RangeBuilder<Integer> {

	public IntegerRangeBuilder() {
		
	}
	
	public IntegerRangeBuilder(String low, String high) {
		super(low, high);
	}
	
    /**
     * {@inheritDoc}
     */
    @Override
    public Range<Integer> buildRecord(ResultSet result) {

        try {

            // By the JDBC rules, getInt returns 0 for a SQL NULL, so a null bound becomes 0 rather
            // than null.
            Integer low = result.getInt(getLowFieldName());
            Integer high = result.getInt(getHighFieldName());
            return new Range<Integer>(low, high);

        } catch (SQLException e) {
            throw new DataRetrievalException(e);
        }
    }
    
    @Override
    public Range<Integer> buildRecord(Document document) {
        
        try {
            
            // getInteger casts the stored value, so a field holding another type, such as a long,
            // throws ClassCastException, which is wrapped below.
            Integer low = document.getInteger(getLowFieldName());
            Integer high = document.getInteger(getHighFieldName());
            return new Range<Integer>(low, high);
                 
        } catch (Exception e) {
            throw new DataRetrievalException(e);
        }

    }

   
}
