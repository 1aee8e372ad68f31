/*
 * Buffers records per table in injectors and sends them with sendData. A table must first be
 * registered with addDictionaryTable or addActivityTable; otherwise getInjector throws. Dictionary
 * tables also get an LRU queue of record hash keys, which is used to drop repeated records. When
 * an injection reports it was not done, that queue is emptied so the values are accepted again.
 * When the setting is on, the character size of each record's values is passed to the statistics
 * collector.
 */
package com.sydalia.shared.util.sts;

import com.sydalia.infra.sts.core.StsEntryPropertiesType;
import com.sydalia.infra.sts.core.StsRegistrySettings;
import com.sydalia.infra.sts.core.collector.DataInjectorFactory;
import com.sydalia.infra.sts.core.collector.StsDataInjector;
import com.sydalia.infra.sts.core.collector.lru.LruDataNode;
import com.sydalia.infra.sts.core.collector.lru.LruDataQueue;
import com.sydalia.infra.sts.core.collector.lru.LruDataQueues;
import com.sydalia.infra.sts.core.collector.statistics.StsStatisticsCollector;
import com.sydalia.infra.sts.core.collector.statistics.StsStatisticsThread;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;

import java.util.Hashtable;

public class StsDataManager
{
	public static final String COLLECT_STATISTICS = "collect-injector-statistics";
	/**
	 * Static and shared by every manager, unlike the injector table, so managers registering the
	 * same dictionary table use one queue and one set of seen hashes.
	 */
	private static Hashtable<String, LruDataQueue> m_queues = new Hashtable<String, LruDataQueue>();
	private Hashtable<String, StsDataInjector> m_injectors = new Hashtable<String, StsDataInjector>();
	/**
	 * These three settings are read from the registry each time a manager is constructed.
	 */
	private int m_lruQueueMaxSizeMb = StsRegistrySettings.getInstance().getSettingInt("lru-queue-max-size-mb");
	private long m_lruQueueNodeExpiration = StsRegistrySettings.getInstance().getSettingLong("lru-queue-node-expiration");
	private boolean m_collectStatistics = StsRegistrySettings.getInstance().getSettingBoolean(COLLECT_STATISTICS);
	/**
	 * Set by every addTable call, including repeats, so addRecordForLastTable writes to whichever
	 * table was registered last on this instance and needs at least one prior registration.
	 */
	private StsDataInjector m_lastInjector;

	static
	{
		// Runs once when the class loads, not per instance. As a daemon it does not keep the JVM
		// running.
		StsStatisticsThread stsStatisticsThread = new StsStatisticsThread(false);
		stsStatisticsThread.setDaemon(true);
		stsStatisticsThread.start();
	}

	public StsDataManager() throws PssInternalException
	{
	}

	private void addTable(String tableName, String[] columns, boolean isDictionary) throws PssInternalException
	{
		// A repeat registration reuses the existing injector, and the columns passed the second
		// time are not used.
		m_lastInjector = m_injectors.get(tableName);
		if (m_lastInjector == null)
		{
			m_lastInjector = DataInjectorFactory.produceInjector(tableName, columns);
			m_injectors.put(tableName, m_lastInjector);
		}
		// Activity tables never get a queue, and an existing queue is kept.
		if (isDictionary && (m_queues.get(tableName) == null))
		{
			m_queues.put(tableName, LruDataQueues.getQueue(m_lruQueueMaxSizeMb, m_lruQueueNodeExpiration));
		}
	}

	public void addDictionaryTable(String tableName, String[] columns) throws PssInternalException
	{
		addTable(tableName, columns, true);
	}

	public void addActivityTable(String tableName, String[] columns) throws PssInternalException
	{
		addTable(tableName, columns, false);
	}

	public void addDictionaryRecord(String tableName, long timeSlice, String[] values, long hashKey) throws PssInternalException
	{
		// This needs a queue, so the table must have been registered as a dictionary table on some
		// manager.
		if (getQueue(tableName).contains(hashKey))
		{
			if (StsLogger.getCollector().isLoggerLevelEnabled(Level.FINEST))
				StsLogger.getCollector().finest("dropping dictionary table " + tableName + " hash " + hashKey + " values " + new EnhancedList(values).toNiceString());
			return;
		}
		// The record is added before its hash is remembered, so if addRecord throws, a retry with
		// the same hash is not dropped. Dictionary records carry entity id -1.
		getInjector(tableName).addRecord(-1, timeSlice, values, StsEntryPropertiesType.DICTIONARY, null);
		getQueue(tableName).add(new LruDataNode(hashKey));
		addStatistics(values, -1, StsEntryPropertiesType.DICTIONARY);
	}

	public void addActivityRecord(String tableName, int instanceId, long timeSlice, String[] values) throws PssInternalException
	{
		StsEntryPropertiesType type = StsEntryPropertiesType.INSTANCE;
		// For example, "alerts_cpu" is typed ALERTS and "cpu" is typed INSTANCE.
		if (tableName.startsWith("alerts"))
			type = StsEntryPropertiesType.ALERTS;
		addRecord(tableName, instanceId, timeSlice, values, type, null);
	}

	public void addActivityRecord(String tableName, String instanceId, long timeSlice, String[] values) throws PssInternalException
	{
		// A non-numeric id throws NumberFormatException.
		addActivityRecord(tableName, Integer.parseInt(instanceId), timeSlice, values);
	}

	public void addSmartLinkActivityRecord(String tableName, int instanceId, long timeSlice, String[] values, String smartLinkFileName) throws PssInternalException
	{
		addRecord(tableName, instanceId, timeSlice, values, StsEntryPropertiesType.INSTANCE, smartLinkFileName);
	}

	public void addSmartLinkActivityRecord(String tableName, String instanceId, long timeSlice, String[] values, String instanceTechnology) throws PssInternalException
	{
		// The last argument is passed on in the smart-link file name position.
		addSmartLinkActivityRecord(tableName, Integer.parseInt(instanceId), timeSlice, values, instanceTechnology);
	}

	public void addCorrelationRecord(String tableName, int environmentId, long timeSlice, String[] values) throws PssInternalException
	{
		addRecord(tableName, environmentId, timeSlice, values, StsEntryPropertiesType.ENVIRONMENT, null);
	}

	private void addRecord(String tableName, int entityId, long timeSlice, String[] values, StsEntryPropertiesType type, String smartLinkFileName) throws PssInternalException
	{
		getInjector(tableName).addRecord(entityId, timeSlice, values, type, smartLinkFileName);
		addStatistics(values, entityId, type);
	}

	public void addRecordForLastTable(int entityId, long timeSlice, String[] values) throws PssInternalException
	{
		// This always uses the INSTANCE type and skips the table lookup.
		m_lastInjector.addRecordWorker(entityId, timeSlice, values, StsEntryPropertiesType.INSTANCE, null, true);
		addStatistics(values, entityId, StsEntryPropertiesType.INSTANCE);
	}

	private void addStatistics(String[] values, int entityId, StsEntryPropertiesType type)
	{
		if (!m_collectStatistics)
			return;
		// The size is the total character count of the non-null values, so {"ab", null, "cde"}
		// gives 5.
		long size = 0;
		for (String value : values)
		{
			if (value != null)
				size += value.length();
		}
		StsStatisticsCollector.add(entityId, type, size);
	}

	public void sendData(String tableName) throws PssInternalException
	{
		StsDataInjector injector = getInjector(tableName);
		if (!injector.inject())
		{
			// injection was not done: empty the dictionary queue so its values are accepted again
			LruDataQueue queue = getQueue(tableName);
			// Activity tables have no queue, so null is expected here.
			if (queue != null)
				queue.clean(0);
		}
	}

	public void sendData() throws PssInternalException
	{
		// Only this manager's tables are sent, in Hashtable order. An exception from one table
		// stops the tables after it.
		for (String tableName : m_injectors.keySet())
		{
			sendData(tableName);
		}
	}

	private StsDataInjector getInjector(String tableName) throws PssInternalException
	{
		StsDataInjector injector = m_injectors.get(tableName);
		if (injector == null)
			throw new InfraException(null, "missing table definition for (" + tableName + ")");
		return injector;
	}

	private LruDataQueue getQueue(String tableName) throws PssInternalException
	{
		return m_queues.get(tableName);
	}

	public void clearWithoutSend(String tableName) throws PssInternalException
	{
		StsDataInjector injector = getInjector(tableName);
		injector.clearWithoutSend();
	}
}
