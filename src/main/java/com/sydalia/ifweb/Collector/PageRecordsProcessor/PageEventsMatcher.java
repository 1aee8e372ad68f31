package com.sydalia.ifweb.Collector.PageRecordsProcessor;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.ifweb.Collector.CollectorRecords.ClientCollectorRecord;
import com.sydalia.ifweb.Collector.Constants;
import com.sydalia.ifweb.Collector.PageRecordsProcessor.SessionManager.Session;
import com.sydalia.ifweb.Collector.PageRecordsProcessor.SessionManager.SessionManager;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.ifweb.Shared.SortedList;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class PageEventsMatcher {

	public static final String EVENTS_ATTR_NAME = "EV";
	public static final String TIME_DELTA_ATTR_NAME = "TD";
	
	private SessionManager sessionManager = null;

	//Records which contain onLoad event with possible matching onUnload event
	SortedList<ClientCollectorRecord> onLoadEventsSortedList;
	
	AppLogger logger;
	WebInstanceInfo instInfo;
	
	//After this maximum time the record is returned with the accumulated text event (in both events unmatched case and also unavailability of onUnload event due to being absent/lost/etc) 
	long maxOnLoadEventAge;
	
	//After this maximum time an onUnload event is considered as "unneeded" and may be freed/invalidated. 
	//It does not necessary mean that the event is removed since it may be needed for other page events that close this time
	//this is just means it has been for long time in a page grouping ListOnUnload before a newer event has arrived (which removes the older/uninvestigated events from the list) 
	long maxOnUnloadEventAge;

	//This value limits the time period (from start to last text event) after which the start time is reset to the text time
	long maxTextPeriodBeforeFix;
	
	PageEventsMatcherCounters counters;

	
	/**
	 * Safe to call again: counters, the session manager and the pending list are kept, and only
	 * the three age limits are re-read from the registry.
	 */
	public void init(WebInstanceInfo instInfo) throws Exception 
	{
		this.instInfo = instInfo;
		setLogger();
		
		if (counters == null)
		{
			logger.info("6530402", "version info", "Page Events Matcher", "9.6.3.98 (05/13/2015)");
			counters = new PageEventsMatcherCounters();
		}
		
		if (sessionManager == null)
			sessionManager = SessionManager.getInstance();
		
		// Defaults: 1.5 s to wait for a matching onUnload, 15 min to keep an onUnload, 5 s as the
		// allowed start-to-text gap.
		maxOnLoadEventAge = instInfo.getRegistry().getNumber("processing\\client-side\\page-events-max-age-ms", Constants.DEFAULT_PAGE_EVENTS_MAX_AGE); 
		maxOnUnloadEventAge = instInfo.getRegistry().getNumber("processing\\client-side\\page-unload-events-max-age-ms", Constants.DEFAULT_PAGE_UNLOAD_EVENTS_MAX_AGE);
		maxTextPeriodBeforeFix = instInfo.getRegistry().getNumber("web-collector\\processing\\client-side\\max-text-period-before-fix", Constants.DEFAULT_MAX_TEXT_PERIOD_BEFORE_FIX);
		
		if (onLoadEventsSortedList == null)
			onLoadEventsSortedList = new SortedList<ClientCollectorRecord>(new ComparatorByStartProcessingTime());
	}

	private void addOnLoadEventRecord(ClientCollectorRecord rec)
	{
		onLoadEventsSortedList.add(rec);
	}

	/**
	 * Moves records from the pending list into the given list, either because they matched or
	 * because they aged out. Records that neither match nor age stay pending for the next call.
	 */
	public void releaseOnLoadEvents(long now, List<ClientCollectorRecord> list)	throws Exception 
	{
		if (onLoadEventsSortedList.size() == 0)
			return;

		Iterator<ClientCollectorRecord> iter = onLoadEventsSortedList.iterator();		
		while (iter.hasNext())
		{
			ClientCollectorRecord rec = iter.next();

			// Age is taken before matching, but a match is tried first. A record older than
			// maxOnLoadEventAge is still sent as matched if its onUnload has arrived by now.
			long age = now - rec.getStartProcessingTime(); 
			if (matchOnLoadEventRecord(rec))
			{
				if (logger.isDebugLevelFinest())
					logger.finest("record found match: " + rec.toString());
				
				// Example: start 10000 and text 16000 give a period of 6000, which is over the
				// default 5000, so the start becomes 16000.
				if ((rec.getTextTime() - rec.getStartTime()) > maxTextPeriodBeforeFix)
				{
					//Text period too long: use the text time as the start time
					if (logger.isDebugLevelFinest())
						logger.finest("resetting start time to be the text time since the text period found is larger than maximum allowed: '" + maxTextPeriodBeforeFix + "'");

					counters.textPeriodTooLongRecords.inc();
					rec.setStartTime(rec.getTextTime());
				}
				
				counters.onLoadRecordsSent.inc();
				iter.remove();
				list.add(rec);
			}
			else if (age >= maxOnLoadEventAge)
			{
				counters.onLoadRecordsAged.inc();
				if (logger.isDebugLevelFinest())
					logger.finest("record got old: " + rec.toString());
				
				counters.onLoadRecordsSent.inc();
				iter.remove();
				// An aged record never found its onUnload, so the text time is the only start time
				// it has.
				rec.setStartTime(rec.getTextTime()); //Set start time to be text time, all records here didn't have onUnload records to get the merge
				list.add(rec);
			}
		}
	}

	
	/**
	 * Any exception is logged and the record is dropped, so one bad record never stops the caller.
	 */
	public void addRecord(ClientCollectorRecord rec) {
		counters.totalRecords.inc();
		
		try {
			if (!rec.isOnUnloadEvent()) {
				counters.onLoadRecordsReceived.inc();
				addOnLoadEventRecord(rec);
			} else {
				counters.onUnloadRecords.inc();
				// This must run before the clone. It aligns the onUnload time to the arrival time
				// and sets a non-zero delta when the record passes validation. The clone then
				// carries both, and setTimeDelta leaves it unchanged later.
				addOnUnloadEventRecord(rec);

				if (rec.isAbandoned()) {
					// Also queue an onLoad copy of the abandoned record, with its onLoad
					// time set to the original onUnload time and no onUnload time
					long origOnUnloadTime = rec.getOnUnloadTime();

					rec = (ClientCollectorRecord) rec.clone();
					rec.setOnLoadTime(origOnUnloadTime);
					rec.setOnUnloadTime(0);

					counters.abandonedOnUnloadRecords.inc();
					addOnLoadEventRecord(rec);
				}
			}
		} catch (Exception ex) {
			logger.severe(ex);
		}
	}

	/**
	 * Moves the client clock onto the collector clock once per record. Example: onLoad 1000,
	 * arrival 5000, text 1200, start 900 give delta 4000, onLoad 5000, text 5200 and start 4900. A
	 * zero delta is taken as "not set", so if the arrival equals the onLoad time the shift is
	 * recomputed on each call, as a no-op.
	 */
	public void setTimeDelta(ClientCollectorRecord rec) {
		if (rec.getTimeDelta() != 0) {
			// Delta already exists
			if (logger.isDebugLevelFinest())
				logger.finest("delta '" + rec.getTimeDelta() + "' is already set for: " + rec.toString());
			return;
		}

		long onLoadBeforeChange = rec.getOnLoadTime();
		rec.setTimeDelta(rec.getArrivalTime() - onLoadBeforeChange);
		rec.setOnLoadTime(rec.getArrivalTime());
		
		long textTimeBeforeChange = rec.getTextTime();
		rec.setTextTime(textTimeBeforeChange + rec.getTimeDelta());
		
		long startTimeBeforeChange = rec.getStartTime();
		rec.setStartTime(startTimeBeforeChange + rec.getTimeDelta());
		
		if (logger.isDebugLevelFinest())
			logger.finest("Setting delta to " + rec.getTimeDelta() + ", arrivalTime=" + rec.getArrivalTime() + ", onLoadBeforeChange=" + onLoadBeforeChange + ", after=" + rec.getOnLoadTime() + 
					", textTimeBeforeChange=" + textTimeBeforeChange + ", after=" + rec.getTextTime() + ", startTimeBeforeChange=" + startTimeBeforeChange + ", after=" + rec.getStartTime());
	}

	
	private boolean matchOnLoadEventRecord(ClientCollectorRecord rec) throws Exception 
	{
		long nOnUnloadTime = 0;
		
		String sSessionID = rec.getI4wSessionID();

		Session session = sessionManager.getSession(sSessionID);

		PageEventOnLoad event = new PageEventOnLoad(rec);
		boolean foundMatch = false;
		
		// Runs on every matching attempt. The non-zero delta guard keeps repeated passes from
		// shifting the times again.
		setTimeDelta(rec);
		
		String sReferrer = rec.getReferrerURL();
		// Without a referrer no onUnload can be looked up, so the record can only leave the
		// pending list by aging.
		if ((sReferrer != null) && (!sReferrer.equals(""))) {
			ListOnUnload events = (ListOnUnload) session.getAttribute(EVENTS_ATTR_NAME);

			if (events != null) {
				// Zero means no onUnload in this session fits. Any other value is that onUnload's
				// time, already on the collector clock.
				nOnUnloadTime = events.findBestMatchingEvent(event);

				if (nOnUnloadTime != 0) {
					counters.matchedRecords.inc();

					// Use the matching onUnload time as the start time
					rec.setStartTime(nOnUnloadTime);
					foundMatch = true;
				}

				if (nOnUnloadTime == 0)
				{
					if (event.noMatchingTime())
						counters.unMatchedNoMatchingTimeRecords.inc();
					else 
						counters.unMatchedNoMatchingReferrerRecords.inc();
				}
			} else {
				counters.unMatchedNoSessionRecords.inc();
			}

			return foundMatch;

		} else {
			counters.noReferrerRecords.inc();

			return false;
		}
	}

	/**
	 * Zero or empty values count as absent. Each rejection has its own counter, and a rejected
	 * record is never stored for matching.
	 */
	private boolean verifyOnUnloadRecord(ClientCollectorRecord rec)
	{
		if ((rec.getI4wSessionID() == null) || (rec.getI4wSessionID().length() == 0))
		{
			counters.onUnloadRecordsNoSessionID.inc();
			return false;
		}
		
		if (rec.getOnUnloadTime() == 0)
		{
			counters.onUnloadRecordsNoOnUnloadTime.inc();
			return false;
		}
		
		if (rec.getArrivalTime() == 0)
		{
			counters.onUnloadRecordsNoArrivalTime.inc();
			return false;
		}
		
		if ((rec.getUrl() == null) || (rec.getUrl().length() == 0))
		{
			counters.onUnloadRecordsNoURL.inc();
			return false;
		}
		
		if ((rec.getWindowName() == null) || (rec.getWindowName().length() == 0))
		{
			counters.onUnloadRecordsNoWindow.inc();
			return false;
		}
		
		return true;
	}
	
	private void addOnUnloadEventRecord(ClientCollectorRecord rec) throws Exception 
	{
		if (!verifyOnUnloadRecord(rec))
			return;
		
		String sSessionID = rec.getI4wSessionID();
		
		Session session = sessionManager.getSession(sSessionID);

		long onUnLoadBeforeChange = rec.getOnUnloadTime();
		// A delta already set is kept and the times are not shifted again.
		if (rec.getTimeDelta() == 0) {
			//Align the onUnload and text times to the arrival time
			rec.setTimeDelta(rec.getArrivalTime() - rec.getOnUnloadTime());
			rec.setOnUnloadTime(rec.getArrivalTime());
			
			long textTimeBeforeChange = rec.getTextTime();
			rec.setTextTime(textTimeBeforeChange + rec.getTimeDelta());
		}
		
		if (logger.isDebugLevelFinest())
			logger.finest("addOnUnloadEventRecord: delta=" + rec.getTimeDelta() + ", onUnLoadBeforeChange=" + onUnLoadBeforeChange + ", after=" + rec.getOnUnloadTime());

		ListOnUnload events = (ListOnUnload) session.getAttribute(EVENTS_ATTR_NAME);
		if (events == null) {
			// Old onUnload events are purged only when a newer one arrives for the same session,
			// so an idle session keeps its list.
			events = new ListOnUnload(logger, this.maxOnUnloadEventAge);
		}
		else 
			events.removeOldEventsIfNeeded();

		events.addEvent(new PageEventOnUnload(rec));
		
		// Stores the list back so that a newly created list becomes visible to later onLoad
		// lookups.
		session.setAttribute(EVENTS_ATTR_NAME, events);
	}

	public static class ComparatorByStartProcessingTime implements
			Comparator<ClientCollectorRecord> {
		@Override
		public int compare(ClientCollectorRecord rec1, ClientCollectorRecord rec2) {
			return (int)rec1.getStartProcessingTime() - (int)rec2.getStartProcessingTime();
		}
	}

	
	public void setLogger()
	{
		if (logger == null)
			logger = new AppLogger("pagematch", instInfo.getServerName(), instInfo.getInstanceName());
	}
	
	public int getWaitingEventsCount() 
	{
		return onLoadEventsSortedList.size();
	}

	/**
	 * Abandoned onUnload records also produce an onLoad copy. Only the remaining onUnload records
	 * are counted here.
	 */
	public long getUnneededOnUnloadEventsCount()
	{
		return counters.onUnloadRecords.value() - counters.abandonedOnUnloadRecords.value();
	}
	
	public void dumpStatistics() throws Exception 
	{
		BasicConfigurationManager.getConfManagerInstance().getCollectorContext();
		String logFileName = Constants.getCountersDir() + "psww_eventsmatching_" + instInfo.getFormattedInstanceName() + ".count";
		counters.dump(logFileName);
	}
	
}
