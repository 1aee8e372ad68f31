/*
 * Collects partition lock keys per holder and then takes JVM-wide read or write locks on them, so
 * callers can lock many partitions without deadlocking each other. A key is the partition name
 * followed by the table name, and each key maps to one shared ReentrantReadWriteLock in a static
 * map. Callers add keys with the fill or addOne methods, then acquire, then release. Each holder
 * keeps its pending keys and its held keys in separate lists per mode.
 */
package com.sydalia.shared.partition;

import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PartitionLockManagerHolder
{
	/**
	 * Shared by all holders. Entries are created on first use and never removed, so every key ever
	 * locked keeps its lock object.
	 */
	private static HashMap<String, ReentrantReadWriteLock> hashLock = new HashMap<String, ReentrantReadWriteLock>();

	private ArrayList<String> m_ExclusiveLockList = new ArrayList<String>();
	private ArrayList<String> m_ShareLockList = new ArrayList<String>();

	private ArrayList<String> m_ExclusiveReleaseList = new ArrayList<String>();
	private ArrayList<String> m_ShareReleaseList = new ArrayList<String>();
	
    protected static final Logger m_logger =
        LogService.loadLogger("com.sydalia.shared.partition", null, "IN", "INBA", null, null, false, null, InstanceServersController.getInstance());

	/**
	 * Synchronized on the class so that two threads asking for a new key at once still get the
	 * same lock object.
	 */
	private static synchronized ReentrantReadWriteLock getLocker(String lockerName)
	{
		ReentrantReadWriteLock returnValue = hashLock.get(lockerName);
		
		if (returnValue == null)
		{
			returnValue = new ReentrantReadWriteLock();
			hashLock.put (lockerName, returnValue);
		}
		
		return returnValue;
	}


	/**
	 * fill this holder with data from this list
	 */
	public void fillPartitionNamesForExclusive (List<Partition> partitionsList, String tableName)
	{
		Iterator<Partition> i = partitionsList.iterator();
		while (i.hasNext())
		{
			Partition partition = i.next();
			String partitionNameLockVal = partition.getPartitionName() + tableName;
			
			// A key that this holder already has pending or held in write mode is skipped, so the
			// holder never takes the same write lock twice. The read-mode lists are separate, so
			// the same key may also be listed for read.
			if (m_ExclusiveLockList.contains(partitionNameLockVal) || m_ExclusiveReleaseList.contains(partitionNameLockVal))
				continue;
			 
			m_logger.fine("Add partition for write " + partitionNameLockVal + " to the lock list (not locked yet)");
			m_ExclusiveLockList.add(partitionNameLockVal);
		}
	}
	
	
	/**
	 * fill this holder with data from this list
	 */
	public void fillPartitionNamesForShare (List<Partition> partitionsList, String tableName)
	{
		Iterator<Partition> i = partitionsList.iterator();
		while (i.hasNext())
		{
			Partition partition = i.next();
			String partitionNameLockVal = partition.getPartitionName() + tableName;   
				
			
			if (m_ShareLockList.contains(partitionNameLockVal) || m_ShareReleaseList.contains(partitionNameLockVal))
				continue;
			
			m_logger.fine("Add partition for read " + partitionNameLockVal + " to the lock list (not locked yet)");
			m_ShareLockList.add(partitionNameLockVal);
		}
	}

	/**
	 * add a single partition to this holder
	 */
	public void addOnePartitionNameForExclusive (String partitionName, String tableName)
	{
		String partitionNameLockVal = partitionName + tableName;
		
		if (m_ExclusiveLockList.contains(partitionNameLockVal) || m_ExclusiveReleaseList.contains(partitionNameLockVal))
			return;
		
		m_logger.fine("Add partition for write " + partitionNameLockVal + " to the lock list (not locked yet)");
		
		m_ExclusiveLockList.add(partitionNameLockVal);
		
		
	}

	/**
	 * add a single partition to this holder
	 */
	public void addOnePartitionNameForShare (String partitionName, String tableName)
	{
		String partitionNameLockVal = partitionName + tableName;
		
		if (m_ShareLockList.contains(partitionNameLockVal) || m_ShareReleaseList.contains(partitionNameLockVal))
			return;
					
		m_logger.fine("Add partition for read " + partitionNameLockVal + " to the lock list (not locked yet)");
			
		m_ShareLockList.add(partitionNameLockVal);
	}
	

	public void aquireExclusive ()
	{
		Collections.sort(m_ExclusiveLockList);
		Iterator<String> itor = m_ExclusiveLockList.iterator();
		while (itor.hasNext())
		{
			String lockerName = itor.next();

			ReentrantReadWriteLock locker = getLocker (lockerName);

			m_logger.fine("try to lock for write: " + lockerName);
			// Blocks until the lock is free. Keys are taken in sorted order, so all holders
			// take the same keys in the same order.
			locker.writeLock().lock();
			m_logger.fine("succeed to lock for write: " + lockerName);
			
			// Recorded as held before it leaves the pending list, so releaseExclusive unlocks
			// exactly what was locked here.
			m_ExclusiveReleaseList.add(lockerName);
			
			itor.remove();
		}
		
		m_ExclusiveLockList.clear();
		
	}


	public void aquireShare ()
	{
		// Sorted like the write path, so holders agree on key order. Read locks from different
		// holders on one key do not block each other.
		Collections.sort(m_ShareLockList);
		Iterator<String> itor = m_ShareLockList.iterator();
		while (itor.hasNext())
		{
			String lockerName = itor.next();
			
			ReentrantReadWriteLock locker = getLocker (lockerName);

			m_logger.fine("try to lock for read: " + lockerName);
			locker.readLock().lock();
			m_logger.fine("succeed to lock for read: " + lockerName);
			
			m_ShareReleaseList.add(lockerName);
			
			itor.remove();
		}
		m_ShareLockList.clear();
	}
	

	public void releaseExclusive ()
	{
		// Unlocks in acquisition order. Each unlock must run on the thread that locked, because
		// ReentrantReadWriteLock throws IllegalMonitorStateException otherwise, so a holder
		// belongs to one thread.
		for (int i=0; i < m_ExclusiveReleaseList.size(); i++)
		{
			String lockerName = m_ExclusiveReleaseList.get(i);
			
			ReentrantReadWriteLock locker = getLocker (lockerName);

			m_logger.fine("try to unlock (write): " + lockerName);
			locker.writeLock().unlock();
			m_logger.fine("succeed to unlock (write): " + lockerName);
		}
		
		m_ExclusiveReleaseList.clear();
	}

	
	public void releaseShare ()
	{
		for (int i=0; i < m_ShareReleaseList.size(); i++)
		{
			String lockerName = m_ShareReleaseList.get(i);
			ReentrantReadWriteLock locker = getLocker (lockerName);

			m_logger.fine("try to unlock (read): " + lockerName);
			locker.readLock().unlock();
			m_logger.fine("succeed to unlock (read): " + lockerName);

		}		
		
		m_ShareReleaseList.clear();
	}
	
	public void releaseShareAndExclusive ()
	{
		releaseShare ();
		releaseExclusive();
	}
	
	public void aquireShareAndExclusive ()
	{
		// Write locks come first because a thread holding a read lock blocks forever if it then
		// asks for the write lock on the same key. Taking the read lock after the write lock is
		// allowed.
		aquireExclusive();
		aquireShare ();
	}
	
}
