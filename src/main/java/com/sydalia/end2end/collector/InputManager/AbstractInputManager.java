/*
 * Starts, tracks and reconciles three kinds of input workers, directory monitors, socket listeners
 * and queue readers, from the protected settings lists. Each doTask run compares every list with
 * the one recorded on the previous run. An unchanged list is skipped. On the first run every
 * setting gets a worker, and on later runs only settings with no equal in the old list get one,
 * each started on its own thread, while workers of settings that disappeared are stopped. Running
 * workers live in one map per kind, rebuilt only when that kind changed, and stop, dumpStatistics
 * and runIVP fan out to every worker in those maps.
 */
package com.sydalia.end2end.collector.InputManager;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.collector.CollectorOneTimeTask;
import com.sydalia.end2end.collector.CollectorRunTime;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.IVPUtils.IVPResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractInputManager extends CollectorOneTimeTask
{
	/**
	 * Current settings per kind; doTask leaves a kind untouched while its list is null.
	 */
	protected List<DirectoryMonitorSettings> dirSettings = null; 
	protected List<SocketListenerSettings> socketSettings = null;
	protected List<QueueReaderSettings> queueReaderSettings = null;
	/**
	 * Lists recorded at the end of the previous doTask; null means either no run yet or a null
	 * list at that time, so the next non-null list is handled like a first run.
	 */
	private List<DirectoryMonitorSettings> oldDirSettings = null; 
	private List<SocketListenerSettings> oldSocketSettings = null; 
	protected List<QueueReaderSettings> oldQueueReaderSettings = null;
	/**
	 * Running workers per kind. Sockets and queue readers are keyed by the hashCode of their
	 * settings, so equal settings find the same worker; each map stays null until its kind is
	 * first built.
	 */
	private Map<DirectoryMonitorSettings, DirectoryMonitor> dirMonitorMap = null;
	private Map<Integer, SocketListener> socketMap = null;
	private Map<Integer, QueueReader> queueReaderMap = null;



	/**
	 * Reconciles each kind in turn (directories, sockets, queues), building a fresh map for each
	 * changed kind and installing it only after all three are handled.
	 */
	public void doTask() throws Exception
	{
		Map<DirectoryMonitorSettings, DirectoryMonitor> tmpDirMonitorMap = null;
		Map<Integer, SocketListener> tmpSocketMap = null;
		Map<Integer, QueueReader> tmpQueueReaderMap = null;

		try
		{ 
			// List.equals compares element by element in order, so the same settings in a new
			// order also count as a change; in that case nothing new is started and the existing
			// monitors are only moved into the new map.
			if ((dirSettings != null) && (!dirSettings.equals(oldDirSettings)))
			{
				tmpDirMonitorMap = new HashMap<DirectoryMonitorSettings, DirectoryMonitor>();
				List<DirectoryMonitorSettings> tmpDirSettings;
				if (oldDirSettings != null)					// this is not the first time
				{
					// Only additions are started here; settings kept from the last run keep their
					// running monitors.
					tmpDirSettings = getOnlyNewDirSettings();
				}
				else
				{
					tmpDirSettings = dirSettings;
				}
				if (tmpDirSettings != null)
				{
					for (DirectoryMonitorSettings dirSet : tmpDirSettings)
					{
						DirectoryMonitor newDirectoryMonitor = new DirectoryMonitor(dirSet, logger);
						// Only directory monitors are registered with the control manager here;
						// socket listeners and queue readers are not.
						CollectorRunTime.getControlManager().addControllable(newDirectoryMonitor);
						// Monitors are keyed by their settings, so monitors of settings that share
						// a directory (and so a hashCode) are all kept.
						tmpDirMonitorMap.put(dirSet, newDirectoryMonitor);
						new Thread(newDirectoryMonitor,"DirMon on " + dirSet.getDirectory()).start();
					}
				}
				if (oldDirSettings != null)					// this is not the first time
				{
					// New monitors are started before removed ones are stopped. The lookup for
					// removal still uses the previous map, because the new map is only installed
					// after this block; the monitors of unchanged settings move to the new map.
					removeOldDirSettings(tmpDirMonitorMap);
				}
			}

			if ((socketSettings != null) && (!socketSettings.equals(oldSocketSettings)))
			{
				tmpSocketMap = new HashMap<Integer, SocketListener>();
				List<SocketListenerSettings> tmpSockSettings ;
				if (oldSocketSettings != null)					// this is not the first time
				{
					tmpSockSettings = getOnlyNewSockSettings();
				}
				else
				{
					tmpSockSettings = socketSettings ;
				}
				if (socketSettings != null)
				{
					for (SocketListenerSettings sockSet : tmpSockSettings)
					{
						SocketListener newSocketListener = new SocketListener(sockSet, logger);
						// Keyed by hashCode, which removeOldSockSettings uses to find the listener
						// again on a later run.
						tmpSocketMap.put(sockSet.hashCode(), newSocketListener);
						new Thread(newSocketListener,"Socket listener").start();
					}
				}
				if (oldSocketSettings != null)					// this is not the first time
				{
					// As for directories, this still reads the previous socketMap, because the new
					// one is installed only after the try block.
					removeOldSockSettings(tmpSocketMap);
				}
			}
			if ((queueReaderSettings != null) && (!queueReaderSettings.equals(oldQueueReaderSettings)))
			{
				tmpQueueReaderMap = new HashMap<Integer, QueueReader>();
				List<QueueReaderSettings> tmpQueueReaderSettings;
				if (oldQueueReaderSettings != null)					// this is not the first time
				{
					tmpQueueReaderSettings = getOnlyNewQueueReaderSettings();
				}
				else
				{
					tmpQueueReaderSettings = queueReaderSettings;
				}
				if (queueReaderSettings != null)
				{
					for (QueueReaderSettings queSet : tmpQueueReaderSettings)
					{
						QueueReader newQueueReader = new QueueReader(queSet, logger);
						// Keyed by hashCode so getQueueReaderForSettings can find the reader from
						// any settings object equal to this one.
						tmpQueueReaderMap.put(queSet.hashCode(), newQueueReader);
						new Thread(newQueueReader,"Queue Reader").start();
					}
				}
				if ( oldQueueReaderSettings != null ) 
				{
					removeOldQueueReaderSettings(tmpQueueReaderMap);
				}
			}
		}
		catch (Exception ex)
		{
			// A failure is logged and not rethrown. The code below still records the current lists
			// as old, so an unchanged list is not retried on the next run, and any map already
			// built is installed.
			logger.severe(ex);
		}

		// Recorded even when the list is null, so a later non-null list starts a worker for every
		// one of its settings again.
		oldDirSettings = dirSettings;
		oldSocketSettings = socketSettings;
		oldQueueReaderSettings = queueReaderSettings;

		// A map is replaced only when its settings changed. The new map holds the monitors started
		// in this run and those of the unchanged settings, keyed by the current settings.
		if (tmpDirMonitorMap != null)
		{
			dirMonitorMap = tmpDirMonitorMap;
		}
		if (tmpSocketMap != null)
		{
			socketMap = tmpSocketMap;
		}
		if (tmpQueueReaderMap != null)
		{
			queueReaderMap = tmpQueueReaderMap;
		}
	}

	/**
	 * Stops the monitor of every previous setting that has no equal in the current list, and puts
	 * the monitor of every other one in newMap. For example, old [A,B] and new [B,C] stops only A.
	 */
	private void removeOldDirSettings(Map<DirectoryMonitorSettings, DirectoryMonitor> newMap)
	{
		boolean existFlag = false;

		Iterator<DirectoryMonitorSettings> itrOld = oldDirSettings.iterator();
		while (itrOld.hasNext())
		{
			Iterator<DirectoryMonitorSettings> itrNew = dirSettings.iterator();
			DirectoryMonitorSettings dirOld = itrOld.next();
			while(itrNew.hasNext())
			{
				DirectoryMonitorSettings dirNew = itrNew.next();
				if(dirOld.equals(dirNew))
				{
					existFlag = true;
					// The running monitor is re-keyed under the new settings object, so the keys
					// of the new map match the current list.
					newMap.put(dirNew, dirMonitorMap.get(dirOld));
					break;
				}
			}
			if (!existFlag)
			{
				// Requires every old setting to have a monitor in dirMonitorMap, which doTask put
				// there when that setting was added.
				DirectoryMonitor dm = dirMonitorMap.get(dirOld);
				dm.stop();
			}
			existFlag = false;
		}
	}

	/**
	 * Returns, in current-list order, each current setting with no equal in the previous list. For
	 * example, old [A,B] and new [B,C] give [C], and an empty list results when nothing was added.
	 */
	private List<DirectoryMonitorSettings> getOnlyNewDirSettings()
	{
		boolean existFlag = false;
		List<DirectoryMonitorSettings> tmpDirSettings = new ArrayList<DirectoryMonitorSettings>();

		Iterator<DirectoryMonitorSettings> itrNew = dirSettings.iterator();
		while (itrNew.hasNext())
		{
			Iterator<DirectoryMonitorSettings> itrOld = oldDirSettings.iterator();
			DirectoryMonitorSettings dirNew = itrNew.next();
			while(itrOld.hasNext())
			{
				DirectoryMonitorSettings dirOld = itrOld.next();
				if(dirNew.equals(dirOld))
				{
					existFlag = true;
					break;
				}
			}
			if (!existFlag)
			{
				tmpDirSettings.add(dirNew);
			}
			existFlag = false;
		}
		return tmpDirSettings;
	}

	private void removeOldSockSettings(Map<Integer, SocketListener> newMap)
	{
		boolean existFlag = false;

		Iterator<SocketListenerSettings> itr1 = oldSocketSettings.iterator();
		while (itr1.hasNext())
		{
			Iterator<SocketListenerSettings> itr2 = socketSettings.iterator();
			SocketListenerSettings sock1 = itr1.next();
			while(itr2.hasNext())
			{
				SocketListenerSettings sock2 = itr2.next();
				if(sock1.equals(sock2))
				{
					existFlag = true;
					// Equal settings have equal hashCodes under the equals contract, so the
					// listener keeps the same key in the new map.
					newMap.put(sock2.hashCode(), socketMap.get(sock1.hashCode()));
					break;
				}
			}
			if (!existFlag)
			{
				int hash = sock1.hashCode();
				SocketListener sl = socketMap.get(hash);
				// A listener missing from the map is skipped rather than stopped.
				if (sl != null)
				{
					sl.stop();
				}
			}
			existFlag = false;
		}
	}

	/**
	 * Same as getOnlyNewDirSettings for socket settings: current entries with no equal in the
	 * previous list, kept in current order.
	 */
	private List<SocketListenerSettings> getOnlyNewSockSettings()
	{
		boolean existFlag = false;
		List<SocketListenerSettings> tmpSockSettings = new ArrayList<SocketListenerSettings>();

		Iterator<SocketListenerSettings> itr1 = socketSettings.iterator();
		while (itr1.hasNext())
		{
			Iterator<SocketListenerSettings> itr2 = oldSocketSettings.iterator();
			SocketListenerSettings sock1 = itr1.next();
			while(itr2.hasNext())
			{
				SocketListenerSettings sock2 = itr2.next();
				if(sock1.equals(sock2))
				{
					existFlag = true;
					break;
				}
			}
			if (!existFlag)
			{
				tmpSockSettings.add(sock1);
			}
			existFlag = false;
		}
		return tmpSockSettings;
	}

	private void removeOldQueueReaderSettings(Map<Integer, QueueReader> newMap)
	{
		boolean existFlag = false;

		Iterator<QueueReaderSettings> itrOld = oldQueueReaderSettings.iterator();
		while (itrOld.hasNext())
		{
			Iterator<QueueReaderSettings> itrNew = queueReaderSettings.iterator();
			QueueReaderSettings queOld = itrOld.next();
			while(itrNew.hasNext())
			{
				QueueReaderSettings queNew = itrNew.next();
				if(queOld.equals(queNew))
				{
					existFlag = true;
					// Carried over under the same key, since equal settings share a hashCode.
					newMap.put(queNew.hashCode(), queueReaderMap.get(queOld.hashCode()));
					break;
				}
			}
			if (!existFlag)
			{
				int hash = queOld.hashCode();
				QueueReader dm = queueReaderMap.get(hash);
				dm.stop();
			}
			existFlag = false;
		}
	}

	/**
	 * Lookup is by hashCode, so only readers of the settings of the current list can be found.
	 */
	public QueueReader getQueueReaderForSettings( QueueReaderSettings queueReaderSettings )
	{
		// A null argument gives null. Otherwise queueReaderMap must already exist, which requires
		// doTask to have run with queue settings.
		if (queueReaderSettings != null){
			return queueReaderMap.get( queueReaderSettings.hashCode());
		}
		return null; 
	}

	/**
	 * Returns the first current queue setting whose tech matches ignoring case, or null if none
	 * does; queueReaderSettings must be non-null.
	 */
	public QueueReaderSettings getQueueReaderSettingsForTech(String tech)
	{
		boolean existFlag = false;
		Iterator<QueueReaderSettings> itr = queueReaderSettings.iterator();
		while( itr.hasNext() )
		{
			QueueReaderSettings queSet = itr.next();
			if ( queSet.tech.equalsIgnoreCase(tech))
				return queSet;
		}
		return null;
	}
	/**
	 * Current queue settings with no equal in the previous list, in current order; doTask uses
	 * this to start only the added readers.
	 */
	private List<QueueReaderSettings> getOnlyNewQueueReaderSettings()
	{
		boolean existFlag = false;
		List<QueueReaderSettings> tmpQueueReaderSettings = new ArrayList<QueueReaderSettings>();

		Iterator<QueueReaderSettings> itrNew = queueReaderSettings.iterator();
		while (itrNew.hasNext())
		{
			Iterator<QueueReaderSettings> itrOld = oldQueueReaderSettings.iterator();
			QueueReaderSettings queNew = itrNew.next();
			while(itrOld.hasNext())
			{
				QueueReaderSettings queOld = itrOld.next();
				if(queNew.equals(queOld))
				{
					existFlag = true;
					break;
				}
			}
			if (!existFlag)
			{
				tmpQueueReaderSettings.add(queNew);
			}
			existFlag = false;
		}
		return tmpQueueReaderSettings;
	}

	/**
	 * Stops every worker in the current maps: directories first, then sockets, then queues. A kind
	 * never built has a null map and is skipped, and the maps are not cleared.
	 */
	public void stop()
	{
		if (dirMonitorMap != null)
		{
			Iterator<DirectoryMonitor> dirsIter = dirMonitorMap.values().iterator();
			while (dirsIter.hasNext())
			{
				DirectoryMonitor dm = dirsIter.next();
				dm.stop();
			}
		}
		if (socketMap != null)
		{
			Iterator<SocketListener> sockIter = socketMap.values().iterator();
			while (sockIter.hasNext())
			{
				SocketListener sl = sockIter.next();
				sl.stop();
			}
		}
		if (queueReaderMap != null)
		{
			Iterator<QueueReader> queIter = queueReaderMap.values().iterator();
			while (queIter.hasNext())
			{
				QueueReader ql = queIter.next();
				ql.stop();
			}
		}
	}

	/**
	 * Same traversal as stop. An exception from any worker propagates, and the remaining workers
	 * are not dumped.
	 */
	public void dumpStatistics() throws Exception
	{
		if (dirMonitorMap != null)
		{
			Iterator<DirectoryMonitor> dirsIter = dirMonitorMap.values().iterator();
			while (dirsIter.hasNext())
			{
				DirectoryMonitor dm = dirsIter.next();
				dm.dumpStatistics();
			}
		}
		if (socketMap != null)
		{
			Iterator<SocketListener> sockIter = socketMap.values().iterator();
			while (sockIter.hasNext())
			{
				SocketListener sl = sockIter.next();
				sl.dumpStatistics();
			}
		}
		if (queueReaderMap != null)
		{
			Iterator<QueueReader> queIter = queueReaderMap.values().iterator();
			while (queIter.hasNext())
			{
				QueueReader ql = queIter.next();
				ql.dumpStatistics();
			}
		}
	}

	/**
	 * Each worker appends its results to the shared ivpResult list, in map order within each kind;
	 * directory monitors add none.
	 */
	public void runIVP(AbstractInstanceInfo instanceID, String agent, ArrayList<IVPResult> ivpResult,
			boolean printInstInfo)
	{
		if (dirMonitorMap != null)
		{
			Iterator<DirectoryMonitor> dirsIter = dirMonitorMap.values().iterator();
			while (dirsIter.hasNext())
			{
				DirectoryMonitor dm = dirsIter.next();
				dm.runIVP(instanceID, agent, ivpResult, printInstInfo);
			}
		}
		if (socketMap != null)
		{
			Iterator<SocketListener> sockIter = socketMap.values().iterator();
			while (sockIter.hasNext())
			{
				SocketListener sl = sockIter.next();
				sl.runIVP(instanceID, agent, ivpResult, printInstInfo);
			}
		}
		if (queueReaderMap != null)
		{
			Iterator<QueueReader> queIter = queueReaderMap.values().iterator();
			while (queIter.hasNext())
			{
				QueueReader ql = queIter.next();
				ql.runIVP(instanceID, agent, ivpResult, printInstInfo);
			}
		}
	}

	public void setLogger()
	{
		// Names the logger after the runtime class, so each subclass logs under its own name.
		logger = new AppLogger(this.getClass());
	}

	public AppLogger getLogger()
	{
		return logger;
	}

	/**
	 * Returns one port per running listener in HashMap order, or null rather than an empty list
	 * when there are none; socketMap must already exist.
	 */
	public List<Integer> getTCPPorts()
	{
		int numOfListeners = socketMap.size();
		if (numOfListeners == 0)
			return null;
		Collection<SocketListener> listeners = socketMap.values();
		ArrayList<Integer> listPorts = new ArrayList<Integer>(numOfListeners);
		for (SocketListener listener : listeners)
		{
			listPorts.add(listener.getPort());
		}
		return listPorts;
	}
}
