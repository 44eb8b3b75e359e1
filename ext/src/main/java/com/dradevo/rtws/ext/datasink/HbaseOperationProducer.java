package com.dradevo.rtws.ext.datasink;

/**
 * Produces the HBase operation (a Row such as a Put) that stores a record under a row key.
 */
public interface HbaseOperationProducer<P, D> {
	/**
	 * P is the operation type returned, D the type of the record data.
	 */
	public P produce(String rowKey, D data);
}
