/*
 * Keeps at most one idle, logged-in transport session per host name so callers can reuse a
 * connection instead of opening a new one. getSession hands out a pooled session after removing it
 * from the map, or builds and connects a new one. The caller gives it back through close, which
 * calls returnSession to re-check it and then either store it or physically close it. A session is
 * valid when it was used within the idle timeout and is still connected. A timer started by the
 * singleton's constructor runs PoolCleaner, which closes invalid entries on the AD thread pool,
 * while hosts with an i3 listener get a new I3ListenerSession on each getSession call.
 */
package com.sydalia.autodiscovery.session;

import com.sydalia.autodiscovery.ADConfig;
import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.engine.ADThreadPoolExecutor;
import com.sydalia.autodiscovery.engine.ServerSettings;
import com.sydalia.autodiscovery.engine.ServersSettings;
import com.sydalia.autodiscovery.engine.tasks.ADTask;
import com.sydalia.autodiscovery.shared.session.ConnectionProperties;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.shared.util.I3Util;
import com.sydalia.autodiscovery.topology.Topology;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;

import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

public class ADTransportSessionPool
{
	/**
	 * Keyed by host name, so the pool holds at most one session per host; a session handed out by
	 * getExistingSession is not in the map while the caller holds it.
	 */
	private Map<String, ADTransportSession>  m_sessionPool =
				new Hashtable<String, ADTransportSession>();
	/**
	 * Created when the class loads, which also starts the PoolCleaner timer through the
	 * constructor.
	 */
	private static  ADTransportSessionPool m_sessionPoolSingleton =
				new ADTransportSessionPool();
	/**
	 * Milliseconds a session may stay unused before isSessionValid rejects it; read once at
	 * construction, so later configuration changes do not apply.
	 */
	private long m_idleSessionTimeoutConfig;
	/**
	 * High-water mark of the pool size, raised only by setPoolUsage after a successful put and
	 * reported by ivpGetSessionPoolStatus.
	 */
	private int m_maxSessionPoolUsage;
	
	
//-------------------------------
//	Construction
//-------------------------------
	private ADTransportSessionPool()
	{
		PoolCleaner.initializeTimer();
		m_idleSessionTimeoutConfig =  ADConfig.getADConfig().getIdleSessionTimeout();
	}
	
	public static ADTransportSessionPool getInstance()
	{
		
		return m_sessionPoolSingleton;
	}

//-------------------------------
//	Session control
//-------------------------------

/**
 * takes a session and checks if it's still connected and valid
 * If so, will return "true"
 * If not - will return "false"
 * @param session
 * @return boolean - valid or not?
 */
public boolean isSessionValid (ADTransportSession session)
{
	boolean rc = true;
	Date now = new Date();
	// if session is too long without use, declare it as invalid
	if (now.getTime()-session.getLastTimeUsed().getTime() >= m_idleSessionTimeoutConfig)
	{
		rc = false;
	}
	else
	{
		// Within the timeout the answer comes from the session's own check, which for an
		// I3ListenerSession is a round trip to the listener.
		rc = session.isConnected();
	}
	return rc;
}

/**
 * close the sessions argument and removes it from the session Pool
 * @param session the session to remove
 * @param performNow close in the current thread instead of the thread pool
 */
private synchronized void removeSession(ADTransportSession session, boolean performNow)
{
	// The entry is removed by host name before closing, so a later getExistingSession for this
	// host builds a new session instead of finding one that is being closed.
	String hostName = session.getHostName();
	m_sessionPool.remove(hostName);
	ADLogger.focalLogger.log(Level.FINE, ADLogger.NO_RESOURCE, "removed session from the pool: " + session + ". trying to close this session.", null);
	CloseSessionTask closeSessionTask = new CloseSessionTask(session);
	try
	{
		// getExistingSession passes true and closes on its own thread; removeSessions passes false
		// so the cleaner's timer thread does not wait on slow closes.
		if (performNow)
		{
			closeSessionTask.run();
		}
		else
		{
			ADThreadPoolExecutor.getInstance().invokeNoWait(closeSessionTask);
		}
	}
	catch (Exception e)
	{
		// ADException from physicalClose is already logged inside CloseSessionTask, so this
		// catches submission failures and other exceptions.
		ADLogger.focalLogger.log(Level.WARNING, "1005156", new Object []  {session,  hostName},e);
	}

}

/**
 * Wraps physicalClose so it can run inline or on ADThreadPoolExecutor; an ADException is logged
 * here and not passed to the caller.
 */
private class CloseSessionTask extends ADTask
{
	private ADTransportSession m_adtlSession;
	CloseSessionTask(ADTransportSession session)
	{
		m_adtlSession = session;
	}
	
	public void  run()
	{
		boolean success = false;
		try 
		{
			m_adtlSession.physicalClose();
			success = true;
		} 
		catch (ADException e)
		{
			ADLogger.focalLogger.log(Level.WARNING, "1005156", new Object []  {m_adtlSession,  m_adtlSession.getHostName()},e);
		}
		// success stays false when physicalClose threw, so the FINE message is logged only after a
		// normal return.
		if (success)
		{
			ADLogger.focalLogger.log(Level.FINE, ADLogger.NO_RESOURCE, "successfully physically closed session: " + m_adtlSession, null);
		}
	}
}

/**
 * returns a valid session for the host taken from the pool.
 * If such session is not found - creates a new one and connects it.
 * @param serverId
 * @param hostName
 * @return
 * @throws PssInternalException
 */
public ADTransportSession getSession(Integer serverId, String hostName)
														throws PssInternalException
{
	// An existing session is returned as is, without reconnecting, since getExistingSession
	// already checked it with isSessionValid.
	ADTransportSession session = getExistingSession(serverId, hostName);
		
	if (session == null)
	{
		// A new session is connected before being returned but is not put into the pool; it enters
		// the pool only when the caller closes it.
		session = createSession(serverId, hostName);
		session.connectAndLogin();
	}
	return session;
}

/**
 * Checks if the session is valid.  
 * If so - will check if the pool's not full
 * If all criteria are met - will insert to the pool.
 * @param session
 */
	public synchronized  void returnSession(ADTransportSession session)
	{
		boolean poolSizeExceeded = false;
		String hostName = session.getHostName();
		int maxSessionPoolSize = ADConfig.getADConfig().getMaxSessionPoolSize();
		// Refreshing the timestamp first means the idle check passes for any positive timeout, so
		// here validity comes down to isConnected.
		session.setLastTimeUsed();
		boolean sessionValid = isSessionValid(session);
		if (!sessionValid)
		{
			new CloseSessionTask(session).run();
		}
		
		if (sessionValid)
		{
			// validate the Pool size
			synchronized (this)
			{
				// The size check comes before put, so once the pool is full even a session for a
				// host already pooled is closed rather than swapped in. Example: with max size 10
				// and 10 entries, the returned session is physically closed below.
				if (m_sessionPool.size() < maxSessionPoolSize)
				{
					ADTransportSession replaced = m_sessionPool.put(hostName, session);
					// Returning a second session for the same host replaces the older pooled one,
					// which is closed so it does not stay open; putting the identical object back
					// closes nothing.
					if (replaced != null && replaced != session)
					{
						new CloseSessionTask(replaced).run();
					}
					ADLogger.focalLogger.log(Level.FINE, ADLogger.NO_RESOURCE, "returning a session to the pool: " + session, null);
				}
				else
				{
					poolSizeExceeded = true;
				}
			}
			// closing the session if the pool size exceeded
			if (poolSizeExceeded)
			{
				try
				{
					ADLogger.focalLogger.log(Level.FINE, ADLogger.NO_RESOURCE,   "The SessionPool has reached its maximum size: " + maxSessionPoolSize + "Unable to return the session to the pool." +
						" closing the session " + session +"without returning to pool." , null);
					session.physicalClose();
				}
				catch (ADException e)
				{
					ADLogger.focalLogger.log(Level.WARNING, "1005156", new Object []  {session,  hostName},e);
				}
			}
			else
			{
				// Usage is recorded only when the session was actually stored.
				setPoolUsage();
			}
			
		}
	}

private void setPoolUsage()
{
	int poolSize = m_sessionPool.size();
	if (poolSize > m_maxSessionPoolUsage)
	{
		m_maxSessionPoolUsage = poolSize;
	}
}

	/**
	 * remove and returns the session corresponding to the hostName param found on the session pool
	 * @param hostName
	 * @return the found session, null otherwise
	 */
	public ADTransportSession getExistingSession(String hostName)
                throws PssInternalException
	{
		return getExistingSession(null, hostName);
	}
	
	/**
	 * Hands a pooled session out by removing it from the map, so the caller owns it until close
	 * returns it. An expired or disconnected entry is closed at once on this thread and null is
	 * returned, so getSession builds a new one.
	 */
	public synchronized ADTransportSession getExistingSession(Integer serverId, String hostName)
                throws PssInternalException
	{
		ADTransportSession session = null;
		
		// Hosts with an i3 listener never get a pooled session back, even if returnSession stored
		// one for them; such entries leave the map only through the cleaner or a replacing put.
		if (Topology.getInstance().isHostWithI3Listener(serverId, hostName))
		{
			ADLogger.focalLogger.log(Level.FINER, ADLogger.NO_RESOURCE, "Server " + hostName+ " has i3 listener. Therefore, every time a new connection to the listener is established, and there is no existing session in the pool",null);
		}
		else
		{
			session = m_sessionPool.get(hostName);
			if (session != null)
			{
				if (isSessionValid(session))
				{
					m_sessionPool.remove(hostName);
					ADLogger.focalLogger.log(Level.FINE, ADLogger.NO_RESOURCE, "found a valid session from the pool: " + session, null);
				}
				else
				{
					removeSession(session, true);
					session = null;
				}
			}
		}
		return session;
	}

  
	private InfraSessionWrapper createInfraSessionWrapperSession (String hostName)
																	throws ADException
	{
		// Fails with CREATE_SESSION_PROBLEM when infra session wrappers are disabled, before any
		// credential lookup.
		if (!I3Util.enableInfraSessionWrapper())
		{
			throw new ADException("1005225", new Object [] {hostName},
														ADException.CREATE_SESSION_PROBLEM);
		}

		ServerSettings serverSettings =
					ServersSettings.getInstance().getServerCredentials(hostName);

		if (serverSettings == null)
		{
				throw new ADException("Unable to find server credentials for host: "+
					hostName + " while creating new ADTransportSession", ADException.MISSING_SERVER_CREDENTIALS_PROBLEM);
		}

		ConnectionProperties connProperties = serverSettings.getConnectionProperties();

		return new InfraSessionWrapper(connProperties);
	}

	private I3ListenerSession createI3Session(Integer serverId, String hostName)
                        throws PssInternalException
	{
		String hostOSType = Topology.getInstance().getServerOSType(serverId, hostName);
		ConnectionProperties connProperties = new ConnectionProperties(serverId, hostName,
                hostOSType, null, null);
		return new I3ListenerSession(connProperties);
	}
          
	private ADTransportSession createSession (Integer serverId, String hostName)
                        throws PssInternalException
	{
		ADTransportSession session = null;
                
	

		// Same topology test as getExistingSession, so the pooled and new-session paths agree on
		// which session type a host uses.
		if (Topology.getInstance().isHostWithI3Listener(serverId, hostName))
		{
			ADLogger.focalLogger.log(Level.FINER, ADLogger.NO_RESOURCE, "Server " + hostName+ " has i3 listener. Creating an I3ListenerSession for it",null);
			session = createI3Session(serverId, hostName);
		}
		else
		{
			ADLogger.focalLogger.log(Level.FINER, ADLogger.NO_RESOURCE, "Server " + hostName+ " has no i3 listener. Creating an InfraSessionWrapper for it",null);
			session = createInfraSessionWrapperSession(hostName);
		}

		return session;
	}

	/**
	 * checkValidity false closes every pooled session; true closes only expired or disconnected
	 * ones. Looping over a copy lets removeSession change m_sessionPool during the loop without a
	 * ConcurrentModificationException, and sessions added after the copy wait for the next run.
	 */
	protected void removeSessions(boolean checkValidity)
	{
		Map<String, ADTransportSession>  sessionPoolCopy = new Hashtable<String, ADTransportSession>();
		sessionPoolCopy.putAll(m_sessionPool);
		
		Collection<ADTransportSession> sessions = sessionPoolCopy.values();
		Iterator<?> iter = sessions.iterator();
		
		while (iter.hasNext())
		{
			ADTransportSession session = (ADTransportSession)iter.next();
			if (!checkValidity || !isSessionValid(session))
			{
				removeSession(session, false);
			}
		}
	}



//-------------------------------
//-------------------------------
//	INTERNAL TASKS/CLASSES USED
//-------------------------------
//-------------------------------
	static class PoolCleaner extends TimerTask
	{
		public void run()
		{
			ADTransportSessionPool pool = ADTransportSessionPool.getInstance();
			pool.removeSessions(true);
		}
		
		public static Timer initializeTimer()
		{
			// Fixed-rate scheduling uses the interval as both delay and period; example: 300000 ms
			// gives runs 5, 10 and 15 minutes after start.
			Timer timer = new Timer();
			long poolCleanerInterval = ADConfig.getADConfig().getPoolCleanerInterval();
			timer.scheduleAtFixedRate
			(new PoolCleaner(), poolCleanerInterval, poolCleanerInterval);
			return timer;
		}
		
	}
	
	
	/**
	 * Returns a snapshot list, so callers iterate without holding the pool's lock and their
	 * changes do not reach the map.
	 */
	public synchronized Collection<ADTransportSession> getPooledSessions()
	{
		Collection<ADTransportSession> cloned = new LinkedList<ADTransportSession>();
		cloned.addAll(m_sessionPool.values());
		
		return cloned;
	}
	
	/**
	 * Returns some session pool parameters
	 * @return
	 */
	public Properties ivpGetSessionPoolStatus()
	{
		// Configuration values are read live, except the idle timeout, which is the value captured
		// at construction.
		Properties properties = new Properties();
		properties.put("SessionPool maximum size", new Long(ADConfig.getADConfig().getMaxSessionPoolSize()));
		properties.put("SessionPool current size",new Long( m_sessionPool.size()));
		properties.put("SessionPool maximum usage in this jvm invocation",  new Integer(m_maxSessionPoolUsage));
		properties.put("SessionPool cleaner interval(In miliseconds)",  new Long(ADConfig.getADConfig().getPoolCleanerInterval()));
		properties.put("SessionPool idle session timeout(In miliseconds)", new Long(m_idleSessionTimeoutConfig));
		return properties;
	}
}
