/*
 * Wraps one client collector record and exposes its session ID and window name to the on-load and
 * on-unload event types.
 */
package com.sydalia.ifweb.Collector.PageRecordsProcessor;

import com.sydalia.ifweb.Collector.CollectorRecords.ClientCollectorRecord;

public abstract class PageEvent
{
	protected ClientCollectorRecord  rec = null; 
	
	public  PageEvent( ClientCollectorRecord  rec ) 
	{
		this.rec = rec;
	}

	public String getSessionID()
	{
		return rec.getI4wSessionID();
	}
	
	public String getWindowName()
	{
		return rec.getWindowName();
	}
}
