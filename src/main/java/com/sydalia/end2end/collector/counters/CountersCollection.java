package com.sydalia.end2end.collector.counters;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Collection of counters.
 */
public class CountersCollection {
	private ArrayList<Counter> counters;
	// description maximal length, used for formatting purposes
	private int maxCounterDescLength;

	/** create new instance of collection. */
	public CountersCollection() {
		maxCounterDescLength = 0;
		counters = new ArrayList<Counter>();
	}

	/**
	 * Add counter to set.
	 * @param counter
	 */
	public void add(Counter counter) {
		counters.add(counter);
		// The widest description seen so far becomes the pad width; it only grows, and a null
		// description throws here.
		if ( maxCounterDescLength < counter.getDesc().length())
			maxCounterDescLength = counter.getDesc().length();
	}

	/**
	 * Print collection of counters.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("counters:");
		Iterator<Counter> iter = iterator();
		// Each counter goes on its own line, padded to the widest description so the values line
		// up.
		for (boolean hasNext = iter.hasNext(); hasNext; hasNext = iter.hasNext()) {
			Counter counter = iter.next();
			buf.append(counter.toString(maxCounterDescLength));
		}
		return buf.toString();
	}

	/**
	 * return iterator for collection of counters.
	 * @return
	 */
	public Iterator<Counter> iterator(){
		return counters.iterator();
	}
}
