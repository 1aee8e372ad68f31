/*
 * Measures wall-clock milliseconds from construction and logs the elapsed time, labelled with a
 * context string, at FINEST through the performance logger.
 */
package com.sydalia.infra.performance;

import com.sydalia.shared.util.logger.Level;

/**
 * Simple operation timer
 */
public class Timer
{
	private long m_start;
	private String m_context = "";	
	
	public Timer()
	{
		m_start = System.currentTimeMillis();
	}

	public Timer(String context)
	{
		m_start = System.currentTimeMillis();
		m_context = context;
	}
	
	public long getTime()
	{
		long end = System.currentTimeMillis();
		return end - m_start;
	}

	public void logTime()
	{
		// The level check comes first so the message string is built only when FINEST is enabled.
		if (PerformanceLogger.getLogger().isLoggerLevelEnabled(Level.FINEST))
		{
			PerformanceLogger.getLogger().finest("-1", "Overall time for operation, " + m_context + ", " + getTime(), new Object[0]);
		}
	}


}
