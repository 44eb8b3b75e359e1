package com.dradevo.rtws.ext.datasink;

/**
 * A producer that, once Phoenix support is enabled, stores values in Phoenix's encoding of their
 * type instead of as text.
 */
public interface PhoenixAwareHbaseOperationProducer<P, D> extends HbaseOperationProducer<P, D> {
	/**
	 * Operations produced after this call use Phoenix's encoding of value types.
	 */
	public void enablePhoenixSupport();
}
