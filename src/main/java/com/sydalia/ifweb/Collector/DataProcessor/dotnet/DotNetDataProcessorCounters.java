/*
 * Declares the two counters that the .NET data processor increments together, once per ordinary
 * record sent.
 */
package com.sydalia.ifweb.Collector.DataProcessor.dotnet;

import com.sydalia.end2end.collector.counters.AbstractCountersGroup;
import com.sydalia.end2end.collector.counters.Counter;

public class DotNetDataProcessorCounters extends AbstractCountersGroup
{
	Counter dotnetRecordsReceived = this.addCounter("dotnetRecordsReceived");
	Counter dotnetRecordsSent = this.addCounter("dotnetRecordsSent");
	
	
}
