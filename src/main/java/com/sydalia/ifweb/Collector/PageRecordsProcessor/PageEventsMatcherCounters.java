/*
 * Holds the named counters that record how page load and unload records move through event
 * matching and release. Each field is created and registered through the base group's addCounter
 * when a counters object is built.
 */
package com.sydalia.ifweb.Collector.PageRecordsProcessor;

import com.sydalia.end2end.collector.counters.AbstractCountersGroup;
import com.sydalia.end2end.collector.counters.Counter;

public class PageEventsMatcherCounters extends AbstractCountersGroup {

	Counter totalRecords = addCounter("totalRecords");
	Counter onLoadRecordsReceived = addCounter("onLoadRecordsReceived");
	Counter onLoadRecordsSent = addCounter("onLoadRecordsSent");
	/**
	 * Counts every onUnload record received, including ones that later fail validation; abandoned
	 * ones are also counted by the next counter.
	 */
	Counter onUnloadRecords = addCounter("onUnloadRecords");
	Counter abandonedOnUnloadRecords = addCounter("abandonedOnUnloadRecords");
	Counter matchedRecords = addCounter("matchedRecords");
	/**
	 * Counts onLoad records with a referrer whose session held no onUnload event list yet.
	 */
	Counter unMatchedNoSessionRecords = addCounter("unMatchedNoSessionRecords");
	Counter noReferrerRecords = addCounter("noReferrerRecords");
	Counter unMatchedNoMatchingReferrerRecords = addCounter("unMatchedNoMatchingReferrerRecords");
	Counter unMatchedNoMatchingTimeRecords = addCounter("unMatchedNoMatchingTimeRecords");
	Counter onLoadRecordsAged = addCounter("onLoadRecordsAged");
	Counter onUnloadRecordsAged = addCounter("onUnloadRecordsAged");
	/**
	 * Registered under a name that differs from the field name.
	 */
	Counter textPeriodTooLongRecords = addCounter("textPeriodTooLargeRecords");
	Counter onUnloadRecordsNoSessionID = addCounter("onUnloadRecordsNoSessionID");
	Counter onUnloadRecordsNoOnUnloadTime = addCounter("onUnloadRecordsNoOnUnloadTime");
	Counter onUnloadRecordsNoArrivalTime = addCounter("onUnloadRecordsNoArrivalTime");
	Counter onUnloadRecordsNoURL = addCounter("onUnloadRecordsNoURL");
	Counter onUnloadRecordsNoWindow = addCounter("onUnloadRecordsNoWindow");

}
