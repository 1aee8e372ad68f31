/*
 * Holds the two counters that WebMultiInstanceDataProcessor increments when it rejects a record.
 * One counts records dropped while adding is disabled. The other counts records whose instance
 * processor could not be created.
 */
package com.sydalia.ifweb.Collector.DataProcessor;

import com.sydalia.end2end.collector.counters.AbstractCountersGroup;
import com.sydalia.end2end.collector.counters.Counter;

public class WebMultiInstanceDataProcessorCounters extends AbstractCountersGroup {

	Counter recordsSkippedWhenDisabled;
	Counter recordsSkippedWhenInstanceNotFound;
	
	public WebMultiInstanceDataProcessorCounters()
	{
		super();
		
		//Initialize counters		
		recordsSkippedWhenDisabled = addCounter("recordsSkippedWhenDisabled");
		recordsSkippedWhenInstanceNotFound = addCounter("recordsSkippedWhenInstanceNotFound");
		 
		
	}
}
