package com.sydalia.end2end.collector.counters;

import com.sydalia.end2end.shared.E2EUtils;

import java.io.IOException;
import java.util.Iterator;

/**
 * class to define general collection of counters.
 *
 */
public class AbstractCountersGroup {
	protected CountersCollection counters;
	
	public AbstractCountersGroup(){
		counters = new CountersCollection();
	}

	/**
	 * create dump string of all counters.
	 * @param logFileName
	 * @throws IOException
	 */
	public void dump(String logFileName) throws IOException {
		// The time string goes in first, so every dump file begins with a timestamp followed by
		// the counters text.
		StringBuilder sb = new StringBuilder(128);
		E2EUtils.appendTimeString(sb);
		sb.append(toString());
		E2EUtils.createFileWithContent(logFileName, sb.toString());
	}

	/**
	 * return dump string of counters.
	 */
	@Override
	public String toString() {
		return counters.toString();
	}

	/**
	 * Add counter to set.
	 * @param desc
	 * @return
	 */
	protected Counter addCounter(String desc) {
		// Every counter made here gets ID 0, so IDs do not tell counters of one group apart.
		Counter c = new Counter(0, desc);
		counters.add(c);
		return c;
	}

	/**
	 * return sum of the counters.
	 * @return
	 */
	public long getTotal() {
		// An empty group gives 0; the long sum can wrap if the counters' values are large enough.
		Iterator<Counter> iter = counters.iterator();
		long sum = 0;
		while (iter.hasNext())
			sum += iter.next().value();
		return sum;
	}
}
