/*
 * Wraps an online SmartlinkCollector for one instance and counts the web records passed to it,
 * both per time slice and in a totals object supplied by the caller. StartTS opens a slice with
 * the css value, and addRecord counts and forwards records. FinishTS finishes the collector and
 * clears the slice counts, and stop stops the collector.
 */
package com.sydalia.ifweb.Collector.SmartLinkManager;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.insight.shared.stc.SmartlinkCollector;
import com.sydalia.insight.shared.stc.SmartlinkCollectors;
import com.sydalia.insight.shared.stc.SmartlinkSummaryWebRecord;
import com.sydalia.shared.util.exception.PssInternalException;

public class StcSmartLinkAPI
{
	private SmartlinkCollector smartlinkCollector;
	private StcSmartLinkCounters timeSliceCounters;
	private StcSmartLinkCounters totalCounters;
	private int css;
	
	public StcSmartLinkAPI(String techId, String instanceId, String instanceName, String path, StcSmartLinkCounters totalCounters, AppLogger logger, int css) throws PssInternalException
	{
		StcSmartLinkLogWrapper stcLogger = new StcSmartLinkLogWrapper(logger);
		this.css = css;
		
		smartlinkCollector = SmartlinkCollectors.newOnlineCollector(techId, instanceId, path, stcLogger); 
		timeSliceCounters = new StcSmartLinkCounters();
		this.totalCounters = totalCounters;
	}
	
	public void addRecord(SmartlinkSummaryWebRecord record) throws Throwable
	{
		// Type "WS" counts as server side and any other non-null type as client side. A null type
		// is counted nowhere but is still forwarded.
		if ("WS".equals(record.getStcType()))
		{
			++timeSliceCounters.numOfServerSideRecords;
			++totalCounters.numOfServerSideRecords;
		}
		else if (record.getStcType() != null)
		{
			++timeSliceCounters.numOfClientSideRecords;
			++totalCounters.numOfClientSideRecords;
		}
		smartlinkCollector.addRecord(record);
	}

	public void FinishTS()
	{
		smartlinkCollector.finish();
		timeSliceCounters.reset();
	}
	
	public void StartTS(long ts)
	{
		smartlinkCollector.initSlice(ts, css);
	}
	
	public void stop()
	{
		smartlinkCollector.stop();
	}
	
	@Override
	public String toString()
	{
		// Reports only the current slice's counts, which read zero right after FinishTS.
		return timeSliceCounters.toString();
	}

}
