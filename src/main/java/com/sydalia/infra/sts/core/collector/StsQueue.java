/*
 * Holds encoded data units in memory, keyed by unique id, with one lazily created instance for
 * each of the general, smart-link and correlation queue types. Each instance gets its own failures
 * folder, sort direction, delay tracker and backup manager, the last rooted at the same backup
 * folders the injectors write to. addToQueue parses the slice time and entity from the id, backs
 * up when the next unit would reach the configured maximum, and records delay, statistics and a
 * running byte total. sendQueue hands the queue to DataQueueSender and then resets the delay
 * maximum.
 */
package com.sydalia.infra.sts.core.collector;

import com.sydalia.infra.sts.core.StsRegistrySettings;
import com.sydalia.infra.sts.core.collector.backup.StsBackupManager;
import com.sydalia.infra.sts.core.collector.statistics.StsStatisticsQueue;
import com.sydalia.infra.sts.core.collector.statistics.StsStatisticsThread;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.sts.StsLogger;

import java.io.OutputStream;
import java.util.HashMap;

/**
* This class is the queue containing all units of data.
*/

public class StsQueue 
{
	private static StsQueue m_singletonDataQueue = null;
	private static StsQueue m_singletonSmartlinkDataQueue = null;
	private static StsQueue m_singletonCorrelationDataQueue = null;
	/**
	 * Static and shared by all three queues, so only the first queue to receive data starts its
	 * statistics thread, although each instance creates one in its constructor.
	 */
	private static boolean m_isStatisticsThreadStarted = false;
		
	/**
	 * Drops the cached instance so the next getter call builds a new one; the old object keeps
	 * working for anyone still holding it.
	 */
	public static synchronized void clearGeneralInstance() throws PssInternalException
	{
		m_singletonDataQueue = null;
	}
	
	public static synchronized void clearSmartlinkInstance() throws PssInternalException
	{
		m_singletonSmartlinkDataQueue = null;
	}

	public static synchronized void clearCorrelationInstance() throws PssInternalException
	{
		m_singletonCorrelationDataQueue = null;
	}

	public static synchronized StsQueue getGeneralInstance() throws PssInternalException
	{
		if (m_singletonDataQueue == null)
		{
			// The general and correlation queues sort ascending and the smart-link queue does not;
			// only the correlation queue passes no delay key, so it tracks no delay.
			StsQueue queue = new StsQueue();
			queue.m_failuresFolder = "./infra/sts/failures/general";			
			queue.m_dataQueueType = StsQueueType.GENERAL;
			queue.m_isAscendingSort = true;
			queue.m_delayManager = new StsDelay("general-threshold-delay");
			queue.m_backupManager = new StsBackupManager(queue, "./infra/sts/backup/general");
			m_singletonDataQueue = queue;
		}
		
		return m_singletonDataQueue;
	}
	
	public static synchronized StsQueue getSmartlinkInstance() throws PssInternalException
	{
		
		if (m_singletonSmartlinkDataQueue == null)
		{
			StsQueue queue = new StsQueue();
			queue.m_failuresFolder = "./infra/sts/failures/smartlink";			
			queue.m_dataQueueType = StsQueueType.SMARTLINK;
			queue.m_isAscendingSort = false;
			queue.m_delayManager = new StsDelay("smartlink-threshold-delay");			
			queue.m_backupManager = new StsBackupManager(queue, "./infra/sts/backup/smartlink");
			m_singletonSmartlinkDataQueue = queue;
		}
		
		return m_singletonSmartlinkDataQueue;
	}

	public static synchronized StsQueue getCorrelationInstance() throws PssInternalException
	{
		if (m_singletonCorrelationDataQueue == null)
		{
			StsQueue queue = new StsQueue();
			queue.m_failuresFolder = "./infra/sts/failures/correlation";			
			queue.m_dataQueueType = StsQueueType.CORRELATION;
			queue.m_isAscendingSort = true;
			queue.m_delayManager = new StsDelay(null);
			queue.m_backupManager = new StsBackupManager(queue, "./infra/sts/backup/correlation");
			m_singletonCorrelationDataQueue = queue;
		}
		
		return m_singletonCorrelationDataQueue;
	}
	
	public String getType() 
	{		
		// Any type other than general or correlation is reported as Smartlink.
		if (m_dataQueueType.equals(StsQueueType.GENERAL)) 
			return "General";

		else if (m_dataQueueType.equals(StsQueueType.CORRELATION)) 
			return "Correlation";

		else 
			return "Smartlink";
	}

	//Hash of unique id and a cell containing the data.
	private HashMap<String, DataCell> m_data                   = new HashMap<String, DataCell>();
	private long                    m_queueTotalSize           = 0;
	private String                  m_failuresFolder             = null;
	private long                    m_queueMaxSize             = 0;
	private boolean          	    m_isAscendingSort;
	private StsDelay                m_delayManager;
	private StsBackupManager        m_backupManager;
	private StsQueueType            m_dataQueueType;
	
	private StsStatisticsThread m_stsStatisticsThread = null;
	
	protected StsQueue() throws PssInternalException 
	{
		m_stsStatisticsThread = new StsStatisticsThread(true);
		m_queueMaxSize = StsRegistrySettings.getInstance().getSettingLong("queue-max-size");		
	}
	
	/**
	 * Returns the text before the first underscore as a number, so "1000_42_x" yields 1000. A
	 * missing underscore or a non-numeric part throws an InfraException.
	 */
	public static long getSliceTime(String uniqueId) throws PssInternalException
	{
		//Format: <unique-id> separated with underscore.
		//take the first part.
				int index = uniqueId.indexOf("_");
				if (index == -1)
					throw new InfraException(null, "Invalid unique id, separator not found in " + uniqueId);
				String token = uniqueId.substring(0, index);
				try
				{
					return Long.parseLong(token);
				}
				catch (NumberFormatException e)
				{
					throw new InfraException(null, "Invalid unique id  " + 
							uniqueId + " parse failed for " + token);
				}

	}
	
	/**
	 * Skips as many characters as the slice time and its underscore take, then parses up to the
	 * next underscore. For "1000_42_x" and slice 1000, the prefix has 5 characters, the next
	 * underscore is at index 7, and 42 is returned. An id without a third part throws.
	 */
	public static int getEntityId(String uniqueId, long sliceStartTime) throws PssInternalException
	{
		//Format: <slice-time>_<entity-id>_...
		//take the second part.
				String prefix = sliceStartTime + "_";
				int index = uniqueId.indexOf("_", prefix.length());
				if (index == -1)
					throw new InfraException(null, "Invalid entity id , separator not found in " + uniqueId);
				
				String token = uniqueId.substring(prefix.length(), index);
				try
				{
					return Integer.parseInt(token);
				}
				catch (NumberFormatException e)
				{
					throw new InfraException(null, "Invalid unique id " + 
							uniqueId + " parse failed for " + token);
				}

	}
	
	public synchronized void addToQueue(String uniqueId, byte[] data) throws PssInternalException
	{
		if (m_isStatisticsThreadStarted == false)
		{
			m_stsStatisticsThread.start();
			m_isStatisticsThreadStarted = true;
		}
		// The check counts the incoming bytes. The backup runs before the unit is stored, and the
		// unit is added whatever the backup freed.
		if (isFull(data.length))
		{
			//run backup
			StsLogger.getQueue().config("1001350", 
					"Queue is full, performing backup.", new String[] { m_dataQueueType.toString()});
			backup();

		}
		// An id that fails to parse throws here, before the map or the total changes.
		long sliceStartTime = getSliceTime(uniqueId);
		int entityId = getEntityId(uniqueId, sliceStartTime);		
		m_delayManager.calculateUnitDelay(sliceStartTime, entityId);
		
		DataCell dataCell = new DataCell(data);
		// A repeated unique id replaces the earlier cell, and the earlier cell's size is taken
		// off the running total.
		DataCell previousCell = m_data.put(uniqueId, dataCell);
		if (previousCell != null)
			m_queueTotalSize -= previousCell.getData().length;
		m_queueTotalSize += data.length;
		if (StsLogger.getQueue().isLoggerLevelEnabled(Level.FINER))
			StsLogger.getQueue().finer(data.length + " bytes were added to " 
					+ getType() + " queue.");

		StsStatisticsQueue.add(data.length, m_dataQueueType, entityId);
	}
	
	synchronized public  DataCell removeFromQueue(String uniqueId) throws PssInternalException
	{
		// An unknown id returns null and leaves the total unchanged.
		DataCell dataCell =  m_data.get(uniqueId);
		if (dataCell != null)
		{
			m_queueTotalSize -= dataCell.getData().length;
			m_data.remove(uniqueId);
			if (StsLogger.getQueue().isLoggerLevelEnabled(Level.FINER))
				StsLogger.getQueue().finer(dataCell.getData().length + " bytes were removed from "
						+ getType() + " queue.");
			return dataCell;
		}
	
		return null;

	}
	
	
	/**
	 * A size that would reach the maximum exactly also counts as full: 900 bytes held plus 100
	 * against a maximum of 1000 gives 1000, which is not below 1000.
	 */
	private boolean isFull(int dataLength) throws PssInternalException
	{
		
		if (m_queueTotalSize + dataLength < m_queueMaxSize)
			return false;
		else
			return true;
		
	}

	/**
	 * Truncated percentage of the maximum after a simulated add: 900 held plus 100 against 2000
	 * gives 50.
	 */
	public int getCurrentCapacityPercentSimulateAdd(int dataLength) throws PssInternalException
	{
		double simulatedSize = m_queueTotalSize + dataLength;
		double percent = ((100 * simulatedSize) / m_queueMaxSize);
		return (int)percent;
	}
	
	
	public synchronized void sendQueue(OutputStream out, Long startTimeSlice, Integer amountOfTimeSlices) throws PssInternalException
	{
		new DataQueueSender(this, out).sendQueue(startTimeSlice, amountOfTimeSlices);
		//We reset  the delay we already sent it, so next time we will start from current time.
		m_delayManager.reset();
		
	}
	
	public synchronized void backup()
	{
		m_backupManager.backup();
	}
	
	public StsBackupManager getBackup()
	{
		return m_backupManager;
	}
	
	public long getSizeBytes()
	{
		return m_queueTotalSize;
	}
	
	/**
	 * The live map is returned, so entries changed through it are not reflected in the running
	 * byte total.
	 */
	public HashMap<String, DataCell> getInternalData()
	{
		return m_data;
	}
	
	public boolean isAscending()
	{
		return m_isAscendingSort;
	}
	
	public String getFailuresFolder()
	{
		return m_failuresFolder;
	}
	
	public StsDelay getStsDelay()
	{
		return m_delayManager;
	}

}
