/*
 * Indexes items by ranges keyed on their lower bound in a sorted map, where each lower bound holds
 * its upper bound and a list of items. associate appends to that list only when both bounds repeat
 * exactly; a different upper bound for a known lower bound is counted and dropped. find picks the
 * closest lower bound at or below the value, then checks the value against that range's upper
 * bound.
 */
package com.dradevo.rtws.commons.util.index;

import io.prometheus.client.Counter;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class NoOverlapRangeIndex<T extends Comparable<T>, E> extends RangeIndex<T, E> {

	private Logger log;
	private NavigableMap<T, Entry<T, Collection<E>>> index;
	
	static final Counter invalidRange = Counter.build()
		.name("invalid_range_index_entry_total")
	    .help("Total number of items found to be overlapping and thus invalid.")
	    .register();
	
	public NoOverlapRangeIndex(){
		this.log = Logger.getLogger(this.getClass());
		this.index = new TreeMap<T, NoOverlapRangeIndex<T, E>.Entry<T, Collection<E>>>();
	}
	
	public Collection<E> find(T value) {
		// With ranges [1,5] and [10,20], find(7) floors to 1 and then fails because 5 < 7; find(0)
		// has no floor entry and returns null.
		Map.Entry<T, Entry<T, Collection<E>>> entry = this.index.floorEntry(value);
		if(entry == null) return null;
		
		Entry<T, Collection<E>> highValue = entry.getValue();
		if(highValue.getKey().compareTo(value) >= 0){
			return highValue.getValue();
		}
		return null;
	}

	public void associate(Range<T> range, E entry) {
		associate(range.getLowerLimit(), range.getUpperLimit(), entry);
	}

	public void associate(T lower, T upper, E entry) {
		if(!this.index.containsKey(lower)){
			Collection<E> coll = new LinkedList<E>(); 
			coll.add(entry);
			this.index.put(lower, new Entry<T, Collection<E>>(upper, coll));
		} else {
			Entry<T, Collection<E>> curVal = this.index.get(lower);
			// When both bounds match, the items share one list, so repeated associations of the
			// same range accumulate.
			if(Objects.equals(curVal.getKey(), upper)){
				curVal.getValue().add(entry);
			} else {
				// The rejected item is only counted and logged, never stored.
				invalidRange.inc();
				if(log.isDebugEnabled())
					log.debug(String.format("Attempted to create an overlapping range within a NoOverlapRangeIndex. %s %s", curVal.getKey(), curVal.getValue()));
			}
		}
	}


	private class Entry<T, E>{
		private T key;
		private E value;
		
		public Entry(T key, E value){
			this.key = key;
			this.value = value;
		}
		
		public T getKey(){
			return this.key;
		}
		
		public E getValue(){
			return this.value;
		}
	}
}
