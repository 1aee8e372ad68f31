/*
 * Groups the counters a summary manager keeps: records received, sent and filtered, plus total
 * processing time, each registered by name through addCounter. The average divides that time by
 * the received count.
 */
package com.sydalia.end2end.collector.SummaryManager;

import com.sydalia.end2end.collector.counters.AbstractCountersGroup;
import com.sydalia.end2end.collector.counters.Counter;

public class SummaryManagerCounters extends AbstractCountersGroup {
	Counter recordsReceived;
	Counter recordsSent;
	Counter recordsFiltered;
	Counter recordsTotalProcessingTime;
	
	public SummaryManagerCounters() {
		recordsReceived = addCounter("recordsReceived");
		recordsSent = addCounter("recordsSent");
		recordsFiltered = addCounter("recordsFiltered");
		recordsTotalProcessingTime = addCounter("totalRecordsProcessingTime");
	}

	/**
	 * For example, a total of 5000 over 10 received records gives 500, which dumpStatistics
	 * divides by 1000.0 to report seconds.
	 */
	public double getRecAverageProcessingTime() {
	    // average in ms, or -1 when no records were received
	    return (recordsReceived.value() == 0) ?
	              -1:recordsTotalProcessingTime.value() / recordsReceived.value();
	}
	
}
