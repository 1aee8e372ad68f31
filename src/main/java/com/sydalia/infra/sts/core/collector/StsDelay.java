/*
 * Tracks how late data units reach a queue. Each arriving unit's lateness past the end of its time
 * slice raises a running maximum, which reset clears. Units later than a registry threshold are
 * recorded per entity in a fixed-length list of recent slice start times. A null registry key
 * turns all tracking off, leaving the maximum at zero and the per-entity table empty.
 */
package com.sydalia.infra.sts.core.collector;

import com.sydalia.infra.sts.core.StsRegistrySettings;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.time.I3Time;

import java.util.ArrayList;
import java.util.Hashtable;

public class StsDelay 
{	
	public static final String NUMBER_OF_TIME_SLICE_TO_CHECK_SETTINGS = "number-of-time-slice-to-check";
	
	private long m_thresholdDelayToReport = 0;
	private long m_delay = 0;
	private boolean m_calculateDelay = false;

	//Hash table of <entity id, list of the last delayed time slices>
	private Hashtable<Integer, ArrayList<Long>> m_delays;

	public StsDelay(String registryKey) throws PssInternalException
	{
		if (registryKey == null)
			m_calculateDelay = false;
		else
		{
			m_calculateDelay = true;
			m_delays = new Hashtable<Integer, ArrayList<Long>>();
			m_thresholdDelayToReport = StsRegistrySettings.getInstance().getSettingLong(registryKey);
		}
	}
	
	public void calculateUnitDelay(long sliceStartTime, int entityId) throws PssInternalException
	{
		if (m_calculateDelay == false)
			return;
		
		m_delay = Math.max(m_delay, getUnitDelay(sliceStartTime, entityId));
	}
	
	private long getUnitDelay(long sliceStartTime, int entityId) throws PssInternalException 
	{	
		long delay = getDelay(sliceStartTime);
		if (delay > m_thresholdDelayToReport)
			addDelayOvertime(sliceStartTime,entityId);
			
		return delay;
	}
	
	private long getDelay(long sliceTime)  throws PssInternalException
	{
		// Lateness is measured from the slice's end: with a start of 10000, a slice size of 60000
		// and a current time of 75000, the delay is 5000; arrivals inside the slice count as 0.
		long delay =  I3Time.getTime() - sliceTime - StsRegistrySettings.getInstance().getTimesliceSize();
		if (delay < 0)
			return 0;
		else
			return delay; 
	}
	
	/**
	 * Each entity's list starts as zeros with the configured length. A new slice start drops the
	 * oldest entry and is appended, so the list keeps the latest late slices, and a slice already
	 * present is skipped.
	 */
	private synchronized void addDelayOvertime(long sliceStartTime, int entityId) throws PssInternalException 
	{		
		ArrayList<Long> delaysOverTime = m_delays.get(entityId);
		if (delaysOverTime == null)
		{
			delaysOverTime = getDelayedPerInstance();
			m_delays.put(entityId, delaysOverTime);
		}
		
		//Avoid duplications of same unit.
		if (delaysOverTime.contains(sliceStartTime))
			return;
		
		delaysOverTime.remove(0);
		delaysOverTime.add(sliceStartTime);
	}
	
	private ArrayList<Long> getDelayedPerInstance() throws PssInternalException
	{
		ArrayList<Long> delayed = new ArrayList<Long>();
		int numberOfDelays = StsRegistrySettings.getInstance().getSettingInt(NUMBER_OF_TIME_SLICE_TO_CHECK_SETTINGS);
		for (int i = 0; i < numberOfDelays; i++)
			delayed.add(Long.valueOf(0L));
		
		return delayed;
	}
	
	/**
	 * Returns a new table holding the same list objects, empty when tracking is off.
	 */
	public synchronized Hashtable<Integer, ArrayList<Long>> getDelays()
	{
		Hashtable<Integer, ArrayList<Long>> delays = new Hashtable<Integer, ArrayList<Long>>();
		if (m_delays != null)
			delays.putAll(m_delays);
		return delays;
	} 
	
	public void reset()
	{
		m_delay = 0;
	}
	
	public long getDelay()
	{
		return m_delay;
	}
}
