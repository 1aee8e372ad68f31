package com.sydalia.ifweb.Collector.PageRecordsProcessor.SessionManager;

import java.util.Comparator;
import java.util.HashMap;

/**
 * A per-ID attribute store whose last-use time drives expiry and eviction in SessionManager.
 */
public class Session {
	// holds session attributes
	private HashMap<String,Object> hashAttributes;

	// holds the time of the last use of the values
	private long nLastUsed;
	
	// holds whether the session is valid or it was deleted
	private boolean bIsValid;

	// holds whether we received a jsessionid or created one
	private boolean bIsNew;

	// holds unique session ID
	private String sSessionID;

	// hold back-pointer to sessionManager object
	private SessionManager sessionManager;

	/**
	 * A new session starts valid, marked new, and stamped with the current time, so it is not
	 * evicted as oldest right away.
	 */
	Session(String sSessionID, SessionManager sm)  {
		hashAttributes = null;
		sessionManager = null;
		hashAttributes = new HashMap<String,Object> ();
		sessionManager = sm;
		touch();
		setValid(true);
		setNew(true);
		this.sSessionID = sSessionID;
	}

	public void touch() {
		setLastUsed();
	}

	private void setLastUsed() {
		nLastUsed = System.currentTimeMillis();
	}

	public long getLastUsed() {
		return nLastUsed;
	}

	public void setValid(boolean status) {
		bIsValid = status;
	}

	public boolean isValid() {
		return bIsValid;
	}

	/**
	 * After reset the attribute map is null, so any later attribute call on this session throws
	 * NullPointerException.
	 */
	public void reset() {
		bIsValid = false;
		sessionManager = null;
		hashAttributes = null;
	}

	/**
	 * Every attribute access refreshes the last-use time, so reads alone keep a session alive.
	 */
	public void setAttribute(String sName, Object oValue) {
		touch();
		Object obj = hashAttributes.get(sName);
		if (obj != null) {
			hashAttributes.remove(sName);
		}
		hashAttributes.put(sName,oValue);
	}
	
	public Object getAttribute(String sName) {
		touch();
		Object obj = null;
		obj = hashAttributes.get(sName);
		return obj;
	}
	
	public boolean doesAttributeExist(String sName) {
		touch();
		return hashAttributes.containsKey(sName);
	}
	
	/**
	 * @return the bIsNew
	 */
	public boolean isNew() {
		return bIsNew;
	}

	/**
	 * @param isNew the bIsNew to set
	 */
	public void setNew(boolean isNew) {
		bIsNew = isNew;
	}

	public String getID() {
		return sSessionID;
	}

	public SessionManager getSessionManager() {
		return sessionManager;
	}

	/**
	 * Orders sessions by last use time, earliest first.
	 */
	public static class SessionLastUsedComparator implements Comparator<Session> {
		@Override
		public int compare( Session session1, Session session2 ) {
			long lu1 = session1.getLastUsed();
			long lu2 = session2.getLastUsed();
		
			if (lu1 == lu2) { return 0; }
			// Explicit comparison instead of subtracting avoids long overflow turning into a wrong
			// sign.
			return (lu1 < lu2) ? -1 : 1;
		}
	}

	private Session () {}

}
