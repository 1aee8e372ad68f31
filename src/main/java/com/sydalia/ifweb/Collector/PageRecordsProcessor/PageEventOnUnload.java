/*
 * A page on-unload event, ordered by its record's on-unload time. It counts how many on-load
 * events were matched to it and can tell whether it has aged past a given period.
 */
package com.sydalia.ifweb.Collector.PageRecordsProcessor;

import com.sydalia.end2end.shared.E2EConstants;
import com.sydalia.ifweb.Collector.CollectorRecords.ClientCollectorRecord;

public class PageEventOnUnload extends PageEvent implements Comparable<PageEventOnUnload>
{
	private int matchCount = 0;
	
	public PageEventOnUnload( ClientCollectorRecord rec ) 
	{
		super(rec);
	}
	
	public String getUrl()
	{
		return rec.getUrl();
	}

	/**
	 * compare 2 on unload events by onUnload time
	 */
	@Override
	public int compareTo(PageEventOnUnload other)
	{
		// The long difference is reduced to -1, 0 or 1 instead of being cast to int.
		long nTimeDiff = rec.getOnUnloadTime() - other.rec.getOnUnloadTime();
		if(nTimeDiff < 0)
			return -1;
		if(nTimeDiff > 0)
			return 1;
		return 0;
	}

	public long increaseMatchCount()
	{
		// Post-increment, so the value returned is the count before this match; the first call
		// returns 0.
		return matchCount++;
	}
	
	public long getMatchCount()
	{
		return matchCount;
	}

	

	public String toString()
	{
		String s = 
			"ONUNLOAD:" + E2EConstants.NEW_LINE_STR
			+"URL = " + rec.getUrl()+ E2EConstants.NEW_LINE_STR
			+"Session = " + rec.getI4wSessionID() + E2EConstants.NEW_LINE_STR
			+"Window = " + rec.getWindowName() + E2EConstants.NEW_LINE_STR
			+"OnUnload = " + rec.getOnUnloadTime() + E2EConstants.NEW_LINE_STR
			+"TextTime = " + rec.getTextTime() + E2EConstants.NEW_LINE_STR
			+"matches = " + getMatchCount() + E2EConstants.NEW_LINE_STR
			;
		return s;
	}
	
	public boolean isOld( long now, long period)
	{
		// Strictly older: for an on-unload time of 1000 and a period of 500, the event is old at
		// 1501 but not at 1500.
		return (rec.getOnUnloadTime() + period) < now;  
	}
}
