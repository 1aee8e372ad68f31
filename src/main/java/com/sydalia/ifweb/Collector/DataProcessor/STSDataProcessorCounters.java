/*
 * Counter group for STS data processing. Each field registers a named counter with the group when
 * it is declared. The counters cover server and client records received, queued, sent on to
 * SmartLink, held for the next time slice, and records lacking a UUID or container, belonging to
 * removed containers, or having invalid coloring.
 */
package com.sydalia.ifweb.Collector.DataProcessor;

import com.sydalia.end2end.collector.counters.AbstractCountersGroup;
import com.sydalia.end2end.collector.counters.Counter;

public class STSDataProcessorCounters extends AbstractCountersGroup {

    /**
     * Field initialisers run in declaration order, so the counters are added to the group in the
     * order listed here.
     */
    Counter serverRecordsReceived = addCounter("serverRecordsReceived");
    Counter clientRecordsReceived = addCounter("clientRecordsReceived");
    Counter serverRecordsAddedToQ = addCounter("serverRecordsAddedToQ");
    Counter clientRecordsAddedToQ = addCounter("clientRecordsAddedToQ");
    Counter serverRecordsSentToSmartLink = addCounter("serverRecordsSentToSmartLink");
    Counter clientRecordsSentToSmartLink = addCounter("clientRecordsSentToSmartLink");
    Counter serverMainComponents = addCounter("serverMainComponents");
    Counter serverRecordsForNextTS= addCounter("serverRecordsForNextTS");  // records coming from server but belonging to a next time slice
    Counter clientRecordsForNextTS = addCounter("clientRecordsForNextTS");
    Counter serverNoUUID = addCounter("serverNoUUID");
    Counter clientNoUUID = addCounter("clientNoUUID");
    Counter clientRecordsWithNoContainer = addCounter("clientRecordsWithNoContainer");
    Counter clientRecordsForRemovedContainers = addCounter("clientRecordsForRemovedContainers");
    Counter serverRecordsForRemovedContainers = addCounter("serverRecordsForRemovedContainers");
    Counter serverInvalidColoring = addCounter("serverInvalidColoring");
    Counter clientInvalidColoring = addCounter("clientInvalidColoring");
}
