package com.sydalia.infra.agents.core;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * cache agents from database.
 * agents are cached up to 60 seconds.
 */
public class CachedAgents
{
	private static volatile Agents m_agents = null;
	public static volatile long m_lastLoad;
	
	/**
	 * refresh agents only if 
	 * they are not cached 
	 * 60 seconds passed from 
	 * last load.
	 * in case of error agents set to null so next call will reload them.
	 * @return the agents
	 * @throws PssInternalException 
	 */
	public synchronized static Agents getAllAgentsWithoutTemplate() throws PssInternalException 
	{		
		long time = System.currentTimeMillis();
		// Also true on the first call, because m_lastLoad starts at 0.
		if (time - m_lastLoad > 60000) // 60 seconds
		{
			m_agents = null;
		}
		
		if (m_agents == null)
		{
			Agents agents = new Agents();
			// If loading throws, m_agents stays null and m_lastLoad keeps its old value, so the
			// next call tries the load again.
			agents.loadAll(false, false);
			m_agents = agents;
			m_lastLoad = System.currentTimeMillis(); 
		}
		
		return m_agents;
	}
	
	/**
	 * clear the agents cache
	 */
	public static synchronized void clearCache() 
	{
		// Only the cached agents are cleared; m_lastLoad is left as it is, and the null value
		// forces a reload on the next call.
		m_agents = null;
	}
}
