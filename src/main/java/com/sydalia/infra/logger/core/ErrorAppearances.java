/*
 * Counts how often an error has appeared, starting at one, and tells whether a timeout has run out
 * since its first appearance.
 */
package com.sydalia.infra.logger.core;

import com.sydalia.shared.util.time.EnhancedTime;

public class ErrorAppearances 
{
	public long m_appearances;
	public long m_firstTime;
	
	public ErrorAppearances(long firstTime)
	{
		m_appearances = 1;
		m_firstTime = firstTime;
	}
	
	public void addAppearance()
	{
		m_appearances++;
	}
	
	public long getAppearance()
	{
		return m_appearances;
	}
	
	public boolean isTimeout(long currentTime, long timeOut)
	{
		//check if timeout passed
		if(currentTime >= m_firstTime + timeOut)
		{
			return true;
		}
		
		return false;
	}
	
	@Override
	public String toString()
	{
		return m_appearances + "# first at " + new EnhancedTime().getTimeForTextMessage(true);
	}
}
