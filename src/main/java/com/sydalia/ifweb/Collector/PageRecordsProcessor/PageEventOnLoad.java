package com.sydalia.ifweb.Collector.PageRecordsProcessor;

import com.sydalia.ifweb.Collector.CollectorRecords.ClientCollectorRecord;

/**
 * On-load event that records how matching went: whether a time and a referrer were found, and
 * whether the match came from the event's own window.
 */
public class PageEventOnLoad extends PageEvent implements Comparable<PageEventOnLoad>
{
	boolean bReferrerNotFound = true ;
	boolean bTimeNotMatched = true ;
	boolean bFoundOnSameWindow = false;		// flag indicating that the matching event is on same window, or not
	
	public PageEventOnLoad( ClientCollectorRecord rec )
	{
		super(rec);
    }
	
	

	/**
	 * compare 2 web page load events by text time
	 */
	@Override
	public int compareTo(PageEventOnLoad other)
	{
		// The difference is compared rather than returned, which avoids int overflow on large time
		// gaps.
		long nTimeDiff = rec.getTextTime() - other.rec.getTextTime();
		if(nTimeDiff < 0)
			return -1;
		if(nTimeDiff > 0)
			return 1;
		return 0;
	}

	public String toString()
	{
		String s = 
			"ONLOAD:" + "\n"
			+"URL = " + rec.getUrl()+ "\n"
			+"REF = " + rec.getReferrerURL() + "\n"
			+"Session = " + rec.getI4wSessionID() + "\n"
			+"Window = " + rec.getWindowName() + "\n"
			+"OnLoad = " + rec.getOnLoadTime() + "\n"
			+"TextTime = " + rec.getTextTime() + "\n"
			;
		return s;
	}

	
	/**
	 	Returns boolean indicating whether no referrer has benn found during the event processing
	 * @return boolean indicating whether no referrer has benn found during the event processing
	 */
	public boolean noMatchingReferrer()
	{
		// Stays true until a matcher calls setFoundReferrer.
		return bReferrerNotFound;
	}
	
	
	/**
	 * Set change the noMatchedReferrer to FALSE. 
	 * call it if you DO found a mathing referreer
	 */
	public void setFoundReferrer()
	{
		bReferrerNotFound = false ;
	}

	
	/**
	 	Returns boolean indicating whether no TIME MATCH FOUND
	 * @return 
	 */
	public boolean noMatchingTime()
	{
		// Becomes false when a matcher finds a suitable time, even when the referrer then fails to
		// match.
		return bTimeNotMatched;
	}

	
	/**
	 * Set change the bTimeNotMatched to FALSE. 
	 * call it if you DO found a matching time
	 */
	public void setFoundMatchingTime()
	{
		this.bTimeNotMatched = false ;
	}
	
	
	/**
	 	Returns boolean indieting whether the matching event had been found at the window list where this 
	  	event had been identified.
	 * @return 
	 */
	public boolean foundOnSameWindow()
	{
		return bFoundOnSameWindow;
	}

	/**
	 * Set change the foundOnSameWindow to TRUE - indication the a macthing URL has been found in the list with SAME window
	 */
	public void setFoundOnSameWindow()
	{
		this.bFoundOnSameWindow = true ;
	}
}
