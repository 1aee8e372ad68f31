/*
 * Runnable that sends pending recommendations, pausing between attempts, until the queue is empty.
 * The pause starts at a registry value and doubles after each use. notifyNewRecommend resets the
 * pause and wakes the waiting thread through the shared mutex. All state is static, so every
 * instance shares one wait time and one mutex.
 */
package com.sydalia.infra.setup.core.recommend.api;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

public class RecommendsThread implements Runnable
{
	public static final String RECOMMEND_SEND_WAIT_TIME = "recommend-send-wait-time";
	private static volatile long m_initialWaitTime;
	private static volatile long m_waitTime;
	private static volatile Object m_mutex = new Object();
	
	public RecommendsThread() throws PssInternalException 
	{
		// Each construction rereads the value and overwrites the shared initial wait time.
		m_initialWaitTime = QuickRegistry.getValueLong("/registry/products/infrastructure/setup/settings/" + RECOMMEND_SEND_WAIT_TIME, "./infra/recommend/cache.xml");
	}
	
	@Override
	public void run()
	{
		// Each run starts from the initial wait time.
		m_waitTime = m_initialWaitTime;
		
		while(true)
		{
			try{
				// keep sending until every pending recommendation was accepted
				do{
					sendRecommendations();
				}while(!RecommendsQueue.getInstance().isEmpty());
				// The thread ends once the queue is empty; RecommendsQueue starts a new one when
				// more items arrive.
				return;
				
			}catch (Exception e) {
				RecommendLogger.getLogger().warning("1002213", "Unable to send instances recommendations to Precise FocalPoint.", null, e);
				// A failure waits under the same doubling backoff before retrying, and a notify
				// cuts the wait short.
				synchronized (m_mutex)
				{
					try
					{
						m_mutex.wait(getWaitTime());
					}
					catch (InterruptedException ie) {}
				}
			}
		}
	}
	
	private void sendRecommendations() throws PssInternalException 
	{
		RecommendsQueue.getInstance().sendRecommendations();			
				
		synchronized (m_mutex)
		{
			try
			{
				// The thread waits after every send, even a successful one, before checking
				// whether items are still pending.
				m_mutex.wait(getWaitTime());
			}
			catch (InterruptedException e) {}
		}		
	}
	
	public static void notifyNewRecommend() 
	{
		synchronized (m_mutex)
		{
			m_waitTime = m_initialWaitTime;
			m_mutex.notifyAll();
		}
	}
	
	// doubles the wait time after each use
	private long getWaitTime() 
	{
		// With an initial value of 1000, successive waits are 1000, 2000 and 4000 milliseconds
		// until notifyNewRecommend resets the value.
		long current = m_waitTime; 
		m_waitTime*=2;
		return current;		
	}
}
