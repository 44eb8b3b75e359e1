package com.dradevo.rtws.commons.dao.jdbc;

import com.dradevo.rtws.commons.dao.exception.DataRetrievalException;
import com.mongodb.Block;
import com.mongodb.client.FindIterable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedList;

import org.bson.Document;

/**
 * ResultHandler implementation which retrieves all rows 
 * from the result and assembles them into a collection of
 * values. 
 *
 * @param <T> the type of the value in the collection
 */
public class MultiRowResultHandler<T> extends AbstractResultHandler<Collection<T>> {
	
	/**
	 * The RecordBuilder used for building each row. 
	 */
	private RecordBuilder<T> builder;
	
	/**
	 * Construct this object with a <code>LinkedList</code> 
	 * being the result set buffer.
	 * 
	 * @param builder the RecordBuilder used for 
	 *  constructing each row. 
	 */
	public MultiRowResultHandler(RecordBuilder<T> builder) {
		
		// The LinkedList keeps rows in result-set order.
		super(new LinkedList<T>());
		this.builder = builder;
	}
	
	/**
	 * Construct this object with a result buffer of 
	 * type <code>Collection</code>
	 * 
	 * @param builder the RecordBuilder used for 
	 *  constructing each row. 
	 * @param buffer the result set buffer. 
	 */
	public MultiRowResultHandler(RecordBuilder<T> builder, Collection<T> buffer) {
		
		super(buffer);
		this.builder = builder;
	}
	
	/**
	 * Constructor which accepts a class literal representing
	 * an extension of <code>Collection</code> for buffering results.
	 * This constructor will attempt to create an instance of the
	 * specified type, so it must provide a publicly accessible 
	 * zero-argument constructor.
	 * 
	 * @param builder the RecordBuilder used to construct
	 *  each row. 
	 * @param type the class literal specifying the buffer 
	 *  type for rows
	 */
	public MultiRowResultHandler(RecordBuilder<T> builder, Class<? extends Collection<T>> type) {
		
		// The LinkedList created by this(builder) is replaced at once by the new instance.
		this(builder);
		
		try {
			setResult(type.newInstance());
		}
		catch ( Exception e ) {
			// Any failure to instantiate, such as a missing public zero-argument constructor,
			// surfaces as an unchecked RuntimeException.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Traverse the rows of the result set and apply the 
	 * <code>RecordBuilder</code> to each. Buffer the result
	 * of all rows in the result buffer. 
	 */
	@Override
	public void handle(ResultSet result) {
		
		try {
			while ( result.next() ) {
				// Rows are appended to whatever the buffer already holds, so reusing a handler
				// accumulates rows across calls. The builder sees the cursor on the row just
				// reached.
				getResult().add(this.builder.buildRecord(result));
			}
		}
		catch ( SQLException e ) {

			throw new DataRetrievalException(e);
		}
	}
	
	/**
	 * Apply the <code>RecordBuilder</code> to each returned
	 * document and buffer the results.
	 */
	@Override
	public void handle(FindIterable<Document> results) {
		
		results.forEach(new Block<Document>() {
			@Override
			public void apply(Document doc) {
				// Records are appended in the order the documents are iterated.
				getResult().add(builder.buildRecord(doc));
			}
		});
		
	}

}
