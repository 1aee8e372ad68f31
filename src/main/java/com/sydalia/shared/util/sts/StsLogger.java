/*
 * Lazily creates and caches one Logger per area: loader, collector, queue, statistics, alerts and
 * delay. Each logger is loaded from LogService on first request under its own name with otherwise
 * identical arguments, and later calls return the cached instance. Only the delay logger passes a
 * value in the last argument.
 */
package com.sydalia.shared.util.sts;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class StsLogger
{
	private static Logger m_logLoader = null; //loading data
	private static Logger m_logCollector = null; //data added to the queue and data that was not inserted because already existed;
	private static Logger m_logQueue = null; //queue handling
	private static Logger m_logStatistics = null; //statistics collecting
	private static Logger m_logAlerts = null; //collecting alerts data
	private static Logger m_logDelay = null; //delay between different parts of STS

	public static Logger getLoader()
	{
		// Loaded on the first call; every later call returns the same cached instance.
		if (m_logLoader == null)
		{
			m_logLoader = LogService.loadLogger("com.sydalia.infra.sts.loader", null, "IN", "INBA", null, null, false, null);
		}
		return m_logLoader;
	}

	public static Logger getCollector()
	{
		if (m_logCollector == null)
		{
			m_logCollector = LogService.loadLogger("com.sydalia.infra.sts.collector", null, "IN", "INBA", null, null, false, null);
		}
		return m_logCollector;
	}

	public static Logger getQueue()
	{
		if (m_logQueue == null)
		{
			m_logQueue = LogService.loadLogger("com.sydalia.infra.sts.queue", null, "IN", "INBA", null, null, false, null);
		}
		return m_logQueue;
	}

	public static Logger getStatistics()
	{
		if (m_logStatistics == null)
		{
			m_logStatistics = LogService.loadLogger("com.sydalia.infra.sts.statistics", null, "IN", "INBA", null, null, false, null);
		}
		return m_logStatistics;
	}
	
	public static Logger getAlerts()
	{
		if (m_logAlerts == null)
		{
			m_logAlerts = LogService.loadLogger("com.sydalia.infra.sts.alerts", null, "IN", "INBA", null, null, false, null);
		}
		return m_logAlerts;
	}
	
	public static Logger getDelay()
	{
		if (m_logDelay == null)
		{
			// This is the only logger that sets the last argument, so its configuration differs
			// from the others.
			m_logDelay = LogService.loadLogger("com.sydalia.infra.sts.delay", null, "IN", "INBA", null, null, false, "infra.servers.delay");
		}
		return m_logDelay;
	}
}
