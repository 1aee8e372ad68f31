/*
 * Keeps registered sessions in a static table keyed by id and serves lookups from it, falling back
 * to a session's saved file when the id is absent. Lookups refresh the access time; destroyExpired
 * removes sessions past their ttl, and the ttl comes from a registry value in minutes.
 */
package com.sydalia.shared.util.session;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.io.PrintStream;
import java.util.Hashtable;
import java.util.LinkedList;

public class SessionManager 
{
	private static Hashtable<String, Session> m_sessions = new Hashtable<String, Session>();

	public static void register(Session s)
	{
		m_sessions.put(s.getId(), s);
		
		SessionLogger.getLogger().fine("session added "+s.getId());
	}

	public static Session getSession(String sessionId)
	throws PssInternalException
	{
		return getSession(sessionId,true);
	}
	
	public static Session getSession(String sessionId,boolean expected) 
	throws PssInternalException
	{
		// Expiry is checked only for sessions loaded from file; a session already in the table is
		// returned even when past its ttl.
		Session s = m_sessions.get(sessionId);

		if (s == null)
		{
			SessionLogger.getLogger().finest("trying to load session from file "+sessionId);

			s = Session.loadFromFile(sessionId);

			if (s != null && s.isExpired())
			{
				s = null;
			}
			
			if (s == null)
			{
				if (expected == false)
				{
					return null;
				}
				
				throw new InfraException(null,"session ("+sessionId+") does not exist");
			}

			register(s);
		}

		SessionLogger.getLogger().finest("session returned "+sessionId);

		// set accessed
		s.setAccessed();

		return s;
	}

	public static void destroy(Session session) 
	throws PssInternalException
	{
		if (session == null)
		{
			throw new InfraException(null,"wrong usage");
		}		

		m_sessions.remove(session.getId());
	}

	public static void destroyExpired() 
	throws PssInternalException
	{
		// Expired sessions are collected first because Session.destroy removes from m_sessions,
		// which would break iteration over its values.
		LinkedList<Session> toRemove = new LinkedList<Session>();
		for (Session session : m_sessions.values())
		{
			if (session.isExpired())
			{
				toRemove.add(session);
			}

		}

		for (Session session : toRemove)
		{
			session.destroy();
		}
	}
	
	public static void list(PrintStream out)
	throws PssInternalException
	{
		out.println("seesions start");		
		
		for (Session session : m_sessions.values())
		{
			try
			{
				session.print(out);
			}
			catch(Exception e)
			{
				// A failure printing one session is reported and listing continues with the next.
				PssInternalException.printMessageStackTrace(e);

			}
			out.println();
		}
		
		out.println("seesions end");

	}
	
	public static long getSessionTtlMilliseconds()
	throws PssInternalException
	{
		final long ttlMinutes = QuickRegistry.getValueLong(	"/registry/products/infrastructure/requests/settings/session-ttl-minutes");
		// Minutes to milliseconds: 30 becomes 1,800,000.
		final long ttlMillis = ttlMinutes * 60 * 1000;

		return ttlMillis;
	}

	

}
