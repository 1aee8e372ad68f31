/*
 * Coordinates smart-link pulls across servers through one lazily created shared instance. That
 * instance names the query that lists servers and instances, selects the SMARTLINK queue and
 * creates a SmartLinkServerPullTask for each server. Each of those tasks reads this object's slice
 * settings when it builds a request, so callers set the start slice and slice count before a pull.
 * clearCacheSmartlink drops the instance, and the next getInstanceSmartlink call builds a new one
 * with no slices set.
 */
package com.sydalia.insight.smartlink.nrt;

import com.sydalia.infra.sts.core.collector.StsQueueType;
import com.sydalia.infra.sts.core.i3fp.ServerPullTask;
import com.sydalia.infra.sts.core.i3fp.ServersPullTask;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sts.StsLogger;

public class SmartLinkServersPullTask extends ServersPullTask
{

	private static volatile SmartLinkServersPullTask m_instance;
	private Long m_pullStartSlice;
	private Integer m_pullSlicesAmount;

	/**
	 * Synchronized so that concurrent first calls create only one instance; clearCacheSmartlink
	 * resets the volatile field without taking this lock.
	 */
	public static synchronized SmartLinkServersPullTask getInstanceSmartlink() throws PssInternalException
	{
		if (m_instance == null)
		{
			StsLogger.getLoader().fine("new smartlink pull instance created");

			m_instance = new SmartLinkServersPullTask();
		}

		return m_instance;
	}

	public static void clearCacheSmartlink()
	{
		StsLogger.getLoader().fine("smartlink pull instance cleared");

		m_instance = null;
	}

	protected SmartLinkServersPullTask() throws PssInternalException
	{
		super();
	}

	@Override
	protected String getQueryName()
	{
		return "GetSmartLinkServersAndInstances";
	}

	@Override
	public StsQueueType getQueueType()
	{
		return StsQueueType.SMARTLINK;
	}

	@Override
	protected ServerPullTask getNewServer(String serverName) throws PssInternalException
	{
		ServerPullTask server = new SmartLinkServerPullTask(serverName, this);

		return server;
	}

	public void setPullStartSlice(Long pullStartSlice)
	{
		m_pullStartSlice = pullStartSlice;
	}

	public void setPullSlicesAmount(Integer pullSlicesAmount)
	{
		m_pullSlicesAmount = pullSlicesAmount;
	}

	public Long getPullStartSlice()
	{
		return m_pullStartSlice;
	}

	public Integer getPullSlicesAmount()
	{
		return m_pullSlicesAmount;
	}

	/**
	 * Overrides the base delay with zero.
	 */
	@Override
	public long getMaxDelay() throws PssInternalException
	{
		return 0;
	}
}
