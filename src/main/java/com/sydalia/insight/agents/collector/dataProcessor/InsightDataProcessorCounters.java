/*
 * Groups the four counters an InsightDataProcessor updates, each registered under its field name
 * through addCounter when the instance is built. The fields are package-private so the processor
 * increments or sets them directly.
 */
package com.sydalia.insight.agents.collector.dataProcessor;

import com.sydalia.end2end.collector.counters.AbstractCountersGroup;
import com.sydalia.end2end.collector.counters.Counter;

public class InsightDataProcessorCounters extends AbstractCountersGroup {
    Counter recordsReceived = addCounter("recordsReceived");
    Counter recordsforwarded = addCounter("recordsforwarded");
    Counter lastSummedListSize = addCounter("lastSummedListSize");
    Counter numberOfFlush = addCounter("numberOfFlush");
}
