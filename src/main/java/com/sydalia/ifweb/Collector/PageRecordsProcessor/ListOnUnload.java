package com.sydalia.ifweb.Collector.PageRecordsProcessor;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EConstants;
import com.sydalia.ifweb.Collector.CollectorRecords.ClientCollectorRecord;
import com.sydalia.ifweb.Shared.SortedList;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 	Manages a list of on-unload events per window
 */
public class  ListOnUnload
{
	/**
	 * Maps window name to that window's on-unload events sorted by on-unload time; each list is
	 * locked while it is read or changed.
	 */
	ConcurrentHashMap <String,  SortedList<PageEventOnUnload> >hashPageWindows = null;
	AppLogger logger = null;
	private long countTotalEvents = 0;
	
	private long agingPeriod = 0;			// aging period in millisecond
	private long lastCleanTime = 0;

	/**
	 * agingPeriod is in milliseconds and sets both how old an event may get and how often cleanup
	 * runs.
	 */
	ListOnUnload( AppLogger logger, long agingPeriod) 
	{
		this.logger = logger;
		this.hashPageWindows = new ConcurrentHashMap <String,SortedList<PageEventOnUnload>>();
		this.agingPeriod = agingPeriod;
		this.lastCleanTime = System.currentTimeMillis();
	}
	
	
	public void addEvent(PageEventOnUnload event)
	{
		// Get window name.
		String sWindowName = event.getWindowName();
		
		// Search for corresponding webpage windows list
		SortedList<PageEventOnUnload> sortedListEventsByWindow = this.hashPageWindows.get(sWindowName);
		// The get and put are separate steps, so two threads adding to a new window at once can
		// each create a list, and one list replaces the other.
		if (sortedListEventsByWindow == null)
		{
			sortedListEventsByWindow = createWindowList(sWindowName);
		}
		
		// addition must be synchronized with someone who cleans the old entries
		synchronized(sortedListEventsByWindow)
		{
			   sortedListEventsByWindow.add(event);
		}
		
		// This counter is not synchronized, so concurrent adds can lose counts.
		this.countTotalEvents++;
	}

	
	// Create a new list and add an according record at the hashtable
	private SortedList<PageEventOnUnload> createWindowList(String sWindowName)
	{
		SortedList<PageEventOnUnload> list = new SortedList<PageEventOnUnload>();
		this.hashPageWindows.put(sWindowName, list);
		
		return list;
	}


	/**
	 * finds the on-unload event matching the given on-load event, first on its own window, then on the other windows
	 * @param event on-load event to match
	 * @return on-unload time, 0 if no match was found
	 */
	public long findBestMatchingEvent(PageEventOnLoad event)
	{
		// A result of 0 means no match, so a real on-unload time of 0 can't be told apart from a
		// miss.
		long onUnloadTime = 0;
	
		// Search for corresponding webpage windows list
		String sWindowName = event.getWindowName();
		
		SortedList<PageEventOnUnload> sortedListEventsByWindow = this.hashPageWindows.get(sWindowName);
		if (sortedListEventsByWindow != null)
		{
			onUnloadTime = findMatchingOnUnloadEvent(sortedListEventsByWindow, event);
			if (onUnloadTime != 0)
			{
				event.setFoundOnSameWindow();
				return onUnloadTime;
			}
		}
		
		// With a single window there are no other windows to search after the own-window search.
		if ( sortedListEventsByWindow != null && this.hashPageWindows.size() == 1)
			return 0;
		
		// Search  any webpage windows list and find a matching on-UNload event
		for (SortedList<PageEventOnUnload> list : this.hashPageWindows.values() )
		{
			// The own window is skipped by comparing with its first event's name, and empty lists
			// are skipped because they have no name to check.
			synchronized(list)			// anyway we wanted to synchronize, before considering the name, so here is the best place
			{
				// Execute on a list that
				// 1) is non-empty
				// 2) has a different window name of the windof of the event it tries to modify
				// first event in the list will have the window name attached to it
				
				if ( list.size()==0 ||  true==(list.get(0).getWindowName().equals(sWindowName)) )
					continue;
	
				onUnloadTime = findMatchingOnUnloadEvent(list, event);
				
				if (onUnloadTime != 0)
				{
					// OK - found a matching Referrer+URL of the event
					break;
				}
			}
		}
		
		return onUnloadTime;
	}
	
	
	/**
	 * Try to match the onLoadEvent to an event in the sorted list
	 * @param sortedListEventsByWindow - a sorted list of tha tmatches the THE onLoad event window
	 * @param onLoadEvent - event to match
	 * @return - onUnload time, 0 if unsucxessful
	 */
	private long findMatchingOnUnloadEvent(SortedList<PageEventOnUnload> sortedListEventsByWindow, PageEventOnLoad onLoadEvent)
	{
		long onUnloadTime = 0;	
		
		ClientCollectorRecord recOnLoad = onLoadEvent.rec;
		
		// work from the end ( this is likely to find the fit faster)
		// this is due to the fact that most likely in a page being used in multipule windows, clicks/submits procedures will 
		// be more likely to happen in recently opened windows then in parent windows with longer lifetime. Anyway, it can be tested
		synchronized(sortedListEventsByWindow)
		{
			// Scans from the newest on-unload time backwards, so the first event not later than
			// the load's text time is the closest one before it.
			int len=sortedListEventsByWindow.size() -1;
			for(int i=len; i >= 0 ; i--)
			{
				PageEventOnUnload onUnloadEvent = sortedListEventsByWindow.get(i);
				ClientCollectorRecord recOnUnload = onUnloadEvent.rec;															
			
				// try to find first window rec from the end that has equal or older timestamp to this web page load
				// this is a good candidate for the matching 
				if ( recOnUnload.getOnUnloadTime() > recOnLoad.getTextTime())
				{
					// Only on-unload events later than the page load are skipped.
					continue;
				}
				
				// very good - time is matching  (non-exact, bt still ok)
				onLoadEvent.setFoundMatchingTime();
			
				// Search for exact REFERRER
				if (recOnLoad.getReferrerURL().equals(recOnUnload.getUrl()))
				{
					// A match needs both a suitable time and the load's referrer equal to the
					// unload URL; a time match alone still returns 0.
					onLoadEvent.setFoundReferrer();
					onUnloadTime = recOnUnload.getOnUnloadTime();
					onUnloadEvent.increaseMatchCount();
				}
			
				// Found first record with equal or older time of web page load in our REF URL list
				// Regardless whether REFERER string matched, or not, it doesn't make sense to 
				// search because:
				// 1)	we found the reuest call, closest in time to web page load
				// 2)	we will find the only request call with matching Web content
				// 
				// By the way, if we happen to find new 'matches" in older call records
				// 1) it means the page content was changed very quickly
				// 2) it means the analyzed 'old' page was inisited by HTTPS POST and not by client
				//	click
				//
				// In both cases we do not want to match the web page load to not the most recent 
				// (and usual )request log reocrd
				break;
			}
		}
		
		
		// The full event dump is built only at finest debug level.
		if ( onUnloadTime == 0 && logger.isDebugLevelFinest())
		{
			String msg = "Failed to find a match for on-load event: " + onLoadEvent.rec + E2EConstants.NEW_LINE_STR + "in current on-unload events" + E2EConstants.NEW_LINE_STR + asString(onLoadEvent.getSessionID());
			logger.finest( msg );
		}

		return onUnloadTime;
	}
	

	public long getTotalEvents()
	{
		return countTotalEvents;
	}
	
	
	/**
	 * generates a string listing all events on unload
	 * @param sSession   session to be added in the string report
	 * @return
	 */
	public String asString(String sSession)
	{
		StringBuilder s = new StringBuilder();
		
		// Print out windows casscade
		s.append("events list for session " + sSession + " (" + this.hashPageWindows.size() + " windows)" + E2EConstants.NEW_LINE_STR);
		for(SortedList<PageEventOnUnload> list : this.hashPageWindows.values())
		{
				
			// list.get(0) throws on an empty window list, which aging can leave behind.
			s.append( "* window " + list.get(0).getWindowName() + " (" +  list.size() + " events)" + E2EConstants.NEW_LINE_STR  );

			s.append(getListAsString(list));
		}
		
		return s.toString();
	}
	
	private String getListAsString(SortedList<PageEventOnUnload> list)
	{
		StringBuilder s = new StringBuilder();
		
		synchronized (list)			// for output only
		{
			for ( Iterator<PageEventOnUnload> iter = list.iterator() ; iter.hasNext() ; )
			{
				PageEventOnUnload event = iter.next();
				s.append( event.toString() );
			}
		}
		
		return s.toString();
	}

	/**
	 * Since the list is sorted by on-unload time, old events form a prefix, so the scan stops at
	 * the first event that is not old.
	 */
	private void removeOldEventsForWindow(long now, SortedList<PageEventOnUnload> sortedList) 
	{
		int i = 0;

		synchronized(sortedList)
		{
		int size = sortedList.size();

		for (i = 0; i < size; i++)
		{
			PageEventOnUnload event = sortedList.get(i);
			if ( true != event.isOld(now, this.agingPeriod) )
				break;
		}

		if (i > 0)
		{
			// This runs with the list locked, as addEvent and the matcher also lock it.
			sortedList.removeRange(i);
		}
		}
	}

	/**
	 * Check if something has to be aged out and remove events that old
	 */
	public void removeOldEventsIfNeeded() 
	{
		// check if nothing to do
		if (this.hashPageWindows == null || this.hashPageWindows.size() == 0 )
			return;
	
		// Cleanup runs at most once per aging period, and emptied window lists stay in the map.
		long now = System.currentTimeMillis();

		// decide if is time to rescan
		if ((now - this.lastCleanTime) <= this.agingPeriod) 
			return;

		// yes is time to scan through all windows lists to remove aged events
		Collection<SortedList<PageEventOnUnload>> windowsLists = this.hashPageWindows.values();
		for (SortedList<PageEventOnUnload> sortedList : windowsLists)
			removeOldEventsForWindow(now, sortedList);

		this.lastCleanTime = now;
	}
	
}
