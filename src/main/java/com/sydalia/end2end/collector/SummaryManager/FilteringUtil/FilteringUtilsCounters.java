/*
 * Declares a counter group whose one initialized counter comes from the inherited addCounter call.
 */
package com.sydalia.end2end.collector.SummaryManager.FilteringUtil;

import com.sydalia.end2end.collector.counters.AbstractCountersGroup;
import com.sydalia.end2end.collector.counters.Counter;

public class FilteringUtilsCounters extends AbstractCountersGroup
{
	/**
	 * Field initializers run at construction, after the AbstractCountersGroup constructor
	 * finishes.
	 */
	Counter recordsReceived = addCounter("recordsReceived");
	
	Counter recordsFilteredFirstRound;
	Counter recordsFilteredSecondRound;
	Counter recordsFilteredThirdRound;
	Counter recordsFilteredAfterThirdRound;
}
