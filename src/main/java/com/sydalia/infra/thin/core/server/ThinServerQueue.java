/*
 * Bounded in-memory queue of packages shared across the thin server, created by initOnlyOnce. add
 * drops the package with a warning once max-data-queue-elements is reached, and wakes threads
 * blocked in waitForAdd. get returns the oldest package whose key is not busy and records the time
 * it was taken in m_activeInstances. A consumer frees keys by passing them back in its next get,
 * and a key held longer than the STS timeslice size is handed out again.
 */
package com.sydalia.infra.thin.core.server;

import com.sydalia.infra.sts.core.StsRegistrySettings;
import com.sydalia.infra.thin.ThinServerLogger;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class ThinServerQueue
{
	private	static volatile ThinServerQueue m_instance;
	
	private LinkedList<InterfaceThinServerData> m_queue;
	private	Object m_monitor;
	private	int m_maxQueueSize;
	/**
	 * Maps a key to the time its last package was handed out; an entry means a consumer may still
	 * be working on that key.
	 */
	private	HashMap<String, Long> m_activeInstances;
	
	private ThinServerQueue() throws PssInternalException
	{
		m_monitor = new Object();
		m_queue = new LinkedList<InterfaceThinServerData>();
		m_activeInstances = new HashMap<String, Long>();
		m_maxQueueSize= ThinRegistrySettings.getInstance().getSettingInt(
			ThinRegistrySettings.SETTING_MAX_DATA_QUEUE_ELEMENTS);
	}
	
	public static void initOnlyOnce() throws PssInternalException
	{
		// Each call replaces the instance and drops anything queued in the previous one.
		m_instance = new ThinServerQueue();
	}
	
	public static ThinServerQueue getInstance()
	{
		return m_instance;
	}
	
	public synchronized void add(InterfaceThinServerData myPackage)
	{
		addPackageToQueue(myPackage);
		// m_monitor is kept apart from this, so waitForAdd can block without holding the queue
		// lock that add and get need.
		synchronized (m_monitor)
		{
			m_monitor.notifyAll();
		}
	}
	
	public	synchronized void clear()
	{
		m_queue.clear();
	}
	
	private	void addPackageToQueue(InterfaceThinServerData myPackage)
	{
		if(m_queue.size() < m_maxQueueSize)
		{
			m_queue.add(myPackage);
			return;
		}
		ThinServerLogger.getLogger().warning("1000023", "Skiping add package",
			new Object[]{m_queue.size(), m_maxQueueSize});
	}
	
	public	synchronized InterfaceThinServerData get(LinkedList<String> handledKeys) throws PssInternalException
	{
		// Keys the caller has finished with are freed before the search, so its next package for
		// the same key can be returned at once.
		if(handledKeys != null)
			for(String instance:handledKeys)
				m_activeInstances.remove(instance);
		
		Iterator<InterfaceThinServerData> packages = m_queue.iterator();
		while(packages.hasNext())
		{
			InterfaceThinServerData myPackage = packages.next();
			// The scan starts at the head, so packages of a busy key stay in place while later
			// packages of other keys are handed out.
			if(isGetOk(myPackage))
			{
				// remove from queue and return
				packages.remove();
				return myPackage;
			}
		}
		return null; // all instances are busy, return null immediately.
	}
	
	private	boolean isGetOk(InterfaceThinServerData myPackage) throws PssInternalException
	{
		String key = myPackage.getKey();
		Long lastTime = m_activeInstances.get(key);
		if(lastTime == null)
		{
			ThinServerLogger.getLogger().finer("get ok, not last time exists");
			m_activeInstances.put(key, System.currentTimeMillis());
			return true; // first consume id.
		}
		long diff = System.currentTimeMillis() - lastTime;
		// E.g. with a timeslice of 1000 ms, a key taken 1500 ms ago is handed out again with a
		// warning, while one taken 800 ms ago stays blocked.
		if(diff > StsRegistrySettings.getInstance().getTimesliceSize())
		{
			ThinServerLogger.getLogger().finer("get ok, due to timeout");
			m_activeInstances.put(key, System.currentTimeMillis());
			
			ThinServerLogger.getLogger().warning("1000041", "consume timeout",
				new Object[]{myPackage.getInstanceId()});
			
			return true;
		}
		return false;
	}
	
	public void waitForAdd(long timeoutMilliseconds)
	{
		synchronized (m_monitor)
		{
			try
			{
				// Returns on notify, on timeout or spuriously, and a timeout of 0 waits until
				// notified; callers find out by calling get again.
				m_monitor.wait(timeoutMilliseconds);
			} catch (Exception e)
			{
				// usually ignore.
			}
		}
	}
	
	public	synchronized int getSize()
	{
		return m_queue.size();
	}

	public String toString()
	{
		// Copies the list without taking the queue lock, unlike getSize.
		EnhancedList<InterfaceThinServerData> list = new EnhancedList<InterfaceThinServerData>(m_queue);
		return "Queue size " + getSize() + "\n\n" + list.toNiceString("\n\n");
	}
}
