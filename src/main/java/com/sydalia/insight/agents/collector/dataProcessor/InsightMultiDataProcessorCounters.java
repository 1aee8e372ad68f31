/*
 * Counter group for a multi data processor, holding one counter of records received through
 * addRecord.
 */
package com.sydalia.insight.agents.collector.dataProcessor;

import com.sydalia.end2end.collector.counters.AbstractCountersGroup;
import com.sydalia.end2end.collector.counters.Counter;

public class InsightMultiDataProcessorCounters extends AbstractCountersGroup {
	Counter recordsReceived = addCounter("recordsReceived");
}
