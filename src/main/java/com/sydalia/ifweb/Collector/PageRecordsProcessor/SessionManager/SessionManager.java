/*
 * Keeps one process-wide map from session ID to Session, creating a session on first lookup and
 * refreshing its last-use time on later ones. When the map reaches its configured maximum, the
 * least recently used sessions are evicted in a batch sized by a percentage with a fixed minimum.
 * A background cleaner periodically drops sessions whose last use is older than its period.
 * Settings come from the collector registry in init, which refreshConf reruns after stopping the
 * old cleaner, so each refresh starts with an empty map; map access is guarded by the manager's
 * monitor, which the cleaner also takes.
 */
package com.sydalia.ifweb.Collector.PageRecordsProcessor.SessionManager;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.collector.CollectorSingletonInterface;
import com.sydalia.end2end.collector.CollectorTimerTask;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.end2end.shared.IVPUtils.IVPResult;
import com.sydalia.ifweb.Collector.Constants;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebConfigurationManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class SessionManager implements CollectorSingletonInterface {
	
	/**
	 * Lazily created singleton returned by getInstance.
	 */
	private static SessionManager me=null;
	private WebConfigurationManager confManager;
	AppLogger logger = null;
	boolean bAlreadyInit = false;
	
	/**
	 * Sessions keyed by ID; init replaces it with a new empty map each time it runs.
	 */
	private HashMap<String,Session> mapSessions = null;
	private long nMaxInactiveInterval;
	private int nMaxNumberOfSessions;
	private int nNumberOfSessionsToRemove;
	private int nPercentOfSessionsToRemove;
	private SessionCleanerTimer cleanerTimer;
	/**
	 * Counts every session created through getSession since the manager was built; refreshConf
	 * does not reset it.
	 */
	AtomicLong alTotalSessions = new AtomicLong();

	private SessionManager() { }
	
	/**
	 * Creates the singleton on first call and reloads configuration, which runs init, whenever no
	 * configuration manager is held or the held one reports itself invalid, so the first call both
	 * builds and initializes the manager.
	 */
	public static synchronized SessionManager getInstance() throws Exception{
		if(me==null) {
			me = new SessionManager();
		}
		if(me.confManager==null||!me.confManager.isValid()){
			me.confManager = WebConfigurationManager.getConfManager();
			me.refreshConf();
		}
		return me;
	}
	
	public boolean init() throws Exception {
		// Repeat calls do nothing; refreshConf clears this flag to force a full reinit.
		if(bAlreadyInit) {return bAlreadyInit;}
		
		setLogger();
    	mapSessions = new HashMap<String,Session>();
    	// Registry keys are backslash-separated paths under this prefix, and each value falls back
    	// to its Constants default when absent.
    	String regPath = "web-collector\\client-side\\session-manager\\"; 
		nMaxInactiveInterval = confManager.getCollectorRegistry().getNumber(regPath+"max-inactive-interval",
			Constants.DEFAULT_MAX_INACTIVE_INTERVAL);
    	nMaxNumberOfSessions = (int) confManager.getCollectorRegistry().getNumber(regPath+"max-num-of-sessions", Constants.DEFAULT_MAX_NUM_OF_SESSIONS);
    	nNumberOfSessionsToRemove = (int) confManager.getCollectorRegistry().getNumber(
				 regPath+"num-of-sessions-to-remove", Constants.DEFAULT_NUM_OF_SESSIONS_TO_REMOVE);
    	nPercentOfSessionsToRemove = (int) confManager.getCollectorRegistry().getNumber(
				 regPath+"percent-of-sessions-to-remove", Constants.DEFAULT_PERCENT_OF_SESSIONS_TO_REMOVE);
				    	
    	// the cleaner runs once per max inactive interval
    	cleanerTimer = new SessionCleanerTimer(nMaxInactiveInterval,nMaxInactiveInterval);
		cleanerTimer.init(this);
		cleanerTimer.start();
		logger.fine("SessionManager: scheduling cleanerTimer to run in "+nMaxInactiveInterval/1000+"secs");
		bAlreadyInit = true;
		return bAlreadyInit;
	}

	@Override
	public void stop() {
		// Requires a completed init, since cleanerTimer is created there.
		cleanerTimer.stop();
	}
	
	@Override
	public synchronized void refreshConf() throws Exception {
		// Stops the previous cleaner before init builds a new one along with a new session map.
		if(cleanerTimer!=null){
			cleanerTimer.stop();
			cleanerTimer=null;
		}
		bAlreadyInit = false;
		init();
	}

	LinkedList<Session> getSessionsSortedList () {
		LinkedList<Session> lastUsedList = null;
		synchronized (this) {
			// Copies the values under the lock so the sort can run without holding it; the result
			// is ordered oldest last use first, so index 0 is the first eviction candidate.
			lastUsedList = new LinkedList<Session> (mapSessions.values());
		}

		Collections.sort (lastUsedList, new Session.SessionLastUsedComparator());
		return lastUsedList;
	}
	
	public void setLogger(){
		if(logger==null){
			logger = new AppLogger("pagematch");
		}
	}
	
	AppLogger getLogger(){
		return logger;
	}
	
	public long getMaxInactiveInterval() {
		return nMaxInactiveInterval;
	}
	public void setMaxInactiveInterval(long interval) {
		nMaxInactiveInterval = interval;
	}

	public long getMaxNumberOfSessions() {
		return nMaxNumberOfSessions;
	}

	public void setMaxNumberOfSessions(int nMaxNumberOfSessions) {
		this.nMaxNumberOfSessions = nMaxNumberOfSessions;
	}

	/**
	 * An unknown ID creates and registers a new session and counts it in alTotalSessions; a known
	 * ID only refreshes its last-use time, so the returned session is never null.
	 */
	public synchronized Session getSession (String sSessionID){
		Session session = mapSessions.get (sSessionID);
		if (session == null) {
			session = addSession (sSessionID);
			alTotalSessions.incrementAndGet();
		} else {
			session.touch();
		}
		return session;
	}

	private synchronized Session addSession (String sSessionID) {
		Session session = null;
		// Eviction runs before the put, once the map is already at or above the maximum.
		if (mapSessions.size() >= nMaxNumberOfSessions) {
			removeOldSessions ();
		}

		session = new Session (sSessionID, this);
		mapSessions.put (sSessionID, session);
		return session;
	}
	
	synchronized void removeSingleSession (Session session) {
		// reset drops the session's attributes and manager reference and marks it invalid, so
		// anyone still holding it must check isValid before using its attributes.
		session.reset ();
		mapSessions.remove (session.getID());
	}

	/**
	 * Removes a batch of least recently used sessions: a percentage of the current count, raised
	 * to the configured minimum and capped at the count.
	 */
	synchronized void removeOldSessions () {
		List<Session> sessionsSortedList = getSessionsSortedList ();
		int size = sessionsSortedList.size ();
		if (size == 0){
			return;
		}
		
		// get the number of sessions to remove, notice it is in percentage points
		int numToRemove = size * nPercentOfSessionsToRemove / 100;

		// can't remove less than preconfigured minimum
		if (numToRemove < nNumberOfSessionsToRemove) {
			numToRemove = nNumberOfSessionsToRemove;
		}
		// Example: 1000 sessions at 10 percent with a minimum of 150 gives 100, raised to 150;
		// with only 80 sessions the same settings cap it at 80, removing every session.
		numToRemove = Math.min(numToRemove, size);

		// Works from the head of the sorted copy, so removals from the map do not shift the list
		// being walked.
		for (int i=0; i<numToRemove; i++) {
			Session s = sessionsSortedList.get (i);
			removeSingleSession (s);
		}
	}

	public long getTotalSessionsSoFar(){
		return alTotalSessions.longValue();
	}
	
	/**
	 * Returns the map's live values view rather than a copy, so it reflects later additions and
	 * removals.
	 */
	public synchronized Collection<Session> sessions() {
		return this.mapSessions.values();
	}
	
	/**
	 * Timer task that expires idle sessions; init(SessionManager) must run before start so doTask
	 * has a manager to lock.
	 */
	private class SessionCleanerTimer extends CollectorTimerTask {
		SessionManager sessionsManager;
		public SessionCleanerTimer(long delay, long period) {
			super(delay, period);
		}
	    @Override
		protected void doTask() {
			synchronized(sessionsManager) {
				LinkedList<Session> list = sessionsManager.getSessionsSortedList ();
				long now = System.currentTimeMillis();
				for(int i=0;i<list.size();i++) {
					Session s = list.get(i);
					long lastUsed = s.getLastUsed();
					// A session is dropped when its last use plus the period is earlier than now;
					// it is marked invalid, then reset and unmapped by removeSingleSession.
					if(lastUsed+period<now) {
						s.setValid(false);
						sessionsManager.removeSingleSession (s);
						logger.finest("SessionManager: cleaner removing: "+s.getID());
					}
				}
			}
		}

	    public boolean init (SessionManager sm) throws Exception { 
	    	sessionsManager = sm;
	    	return init ();
	    }
	    
	    @Override
	    protected boolean init() throws Exception { 
	        if(bAlreadyInit) {return true;}
			confManager = BasicConfigurationManager.getConfManagerInstance();
			setLogger();
			logger.fine("SessionManager init");
			bAlreadyInit = true;
	        return bAlreadyInit;
	      }
	    
		@Override
		public void setLogger(){
			// Shares the outer manager's logger instead of creating its own.
			logger = SessionManager.this.getLogger();
		}
		
		@Override
		protected String getThreadName() {
			return "Session Cleaner";
		}
	}
	
	@Override
    public void dumpStatistics() throws Exception {
    	// Writes a timestamp, the manager's toString and the running session total into
    	// psww_sessions.count under the counters directory.
    	String logName = Constants.getCountersDir()+"psww_sessions"+".count";
    	StringBuilder sb = new StringBuilder(1024);
    	E2EUtils.appendTimeString(sb);
		sb.append(toString());
		
		sb.append("num of total sessions so far: "+alTotalSessions);
    	E2EUtils.createFileWithContent(logName, sb.toString());
	}
	
	@Override
	public void handleRefreshConf() throws Exception {
		refreshConf();
	}

    @Override
    public void runIVP(AbstractInstanceInfo instanceInfo, String agent, ArrayList<IVPResult> ivpResult, boolean printInstInfo) {
        // nothing to do
    }
}
