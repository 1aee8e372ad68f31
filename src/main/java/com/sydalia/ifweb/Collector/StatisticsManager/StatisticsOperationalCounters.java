/*
 * Declares a counters group whose two counters, samples and files, are registered by name through
 * addCounter when an instance is created.
 */
package com.sydalia.ifweb.Collector.StatisticsManager;

import com.sydalia.end2end.collector.counters.AbstractCountersGroup;
import com.sydalia.end2end.collector.counters.Counter;

public class StatisticsOperationalCounters extends AbstractCountersGroup  {
	
	Counter samples = addCounter( "samples" );
	Counter files   = addCounter( "files" );
}
