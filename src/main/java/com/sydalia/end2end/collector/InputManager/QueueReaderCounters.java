/*
 * Named counters for a queue reader, each registered with the group through addCounter when the
 * object is created.
 */
package com.sydalia.end2end.collector.InputManager;

import com.sydalia.end2end.collector.counters.AbstractCountersGroup;
import com.sydalia.end2end.collector.counters.Counter;

public class QueueReaderCounters extends AbstractCountersGroup  {

	Counter recordsReceived = addCounter("recordsReceived");
	Counter recordsInQueue = addCounter("recordsInQueue");			
	Counter recordsSent = addCounter("recordsSent");

}
