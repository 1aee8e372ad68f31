/*
 * Counts inserts and bytes for the general, smartlink and correlation queues in static counters.
 * It also keeps per-entity EntityStatistics stamps for receive, pull, drop and commit. The
 * statistics thread calls dump(), which logs one line per queue type and then zeroes the counters.
 * The entity map is never cleared, so checkInstance() reports the latest stamps since start. Every
 * public method is synchronized on the class, and the private helpers run only under that lock.
 */
package com.sydalia.infra.sts.core.collector.statistics;

import com.sydalia.infra.sts.core.StsRegistrySettings;
import com.sydalia.infra.sts.core.collector.StsQueueType;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sts.StsLogger;

import java.util.HashMap;

public class StsStatisticsQueue {
	private static volatile long m_generalInsertsCount;
	private static volatile long m_generalSizeCount;
	private static volatile long m_smartlinkInsertsCount;
	private static volatile long m_smartlinkSizeCount;
	private static volatile long m_correlationInsertsCount;
	private static volatile long m_correlationSizeCount;
	private static volatile HashMap<Integer, EntityStatistics> m_entities = new HashMap<Integer, EntityStatistics>();

	/**
	 * A queue type other than the three handled here still updates the entity's receive stamp but
	 * touches no counter.
	 */
	public static synchronized void add(long size, StsQueueType queueType, int entityId) {
		if (queueType.equals(StsQueueType.GENERAL)) {
			m_generalSizeCount += size;
			m_generalInsertsCount++;
		}
		else if (queueType.equals(StsQueueType.SMARTLINK)) {
			m_smartlinkSizeCount += size;
			m_smartlinkInsertsCount++;
		}
		else if (queueType.equals(StsQueueType.CORRELATION)) {
			m_correlationSizeCount += size;
			m_correlationInsertsCount++;
		}

		EntityStatistics statistics = getEntity(entityId);
		statistics.received();
	}

	public static synchronized void sent(int entityId) {
		EntityStatistics statistics = getEntity(entityId);
		statistics.pulled();
	}

	public static synchronized void dropped(int entityId) {
		EntityStatistics statistics = getEntity(entityId);
		statistics.dropped();

	}

	public static synchronized void commited(int entityId) {
		EntityStatistics statistics = getEntity(entityId);
		statistics.committed();
	}

	/**
	 * Creates and stores an entry on first sight of an id. The HashMap itself is unsynchronized,
	 * so this relies on callers holding the class lock.
	 */
	private static EntityStatistics getEntity(int entityId) {
		EntityStatistics statistics = m_entities.get(entityId);
		if (statistics == null) {
			statistics = new EntityStatistics(entityId);
			m_entities.put(entityId, statistics);
		}
		return statistics;
	}
	
	public static synchronized void dump() throws PssInternalException{
		dump(m_generalSizeCount, m_generalInsertsCount, "General");
		dump(m_smartlinkSizeCount, m_smartlinkInsertsCount, "Smartlink");
		dump(m_correlationSizeCount, m_correlationInsertsCount, "Correlation");
		// Counters are reset only after all three lines are logged, so each line covers the same
		// window; entity stamps are left untouched.
		m_generalInsertsCount = m_generalSizeCount = m_smartlinkInsertsCount = m_smartlinkSizeCount = m_correlationInsertsCount = m_correlationSizeCount = 0;
	}

	private static void dump(long sizeCount, long insertsCount, String type) throws PssInternalException {
		// Same slice formula as StsStatisticsCollector; the registry is read again for each queue
		// type.
		long numberOfSlices = StsStatisticsCollector.getWaitBetweenDumps() / StsRegistrySettings.getInstance().getTimesliceSize();
		long time = StsStatisticsCollector.getWaitBetweenDumps() / 60 / 1000;
		String text = type + " queue statistics for " + time + " minutes. ";
		// If either total is zero the line just says "No data found".
		if (sizeCount != 0 && insertsCount != 0) {
			if (numberOfSlices == 0) {
				numberOfSlices = 1;
				text += "(NUMBER OF SLICES LOWER THAN 1) ";
			}
			// Example: 10 inserts, 5120 bytes and 5 slices give "Totals - inserts:10 size:5KB
			// Averages per slice - 2 size:1KB".
			text += "Totals - inserts:" + insertsCount + " size:" + getSizeNice(sizeCount) + " Averages per slice - " + insertsCount / numberOfSlices + " size:" + getSizeNice(sizeCount / numberOfSlices);
		}
		else {
			text += "No data found";
		}

		StsLogger.getStatistics().config("-1", text, null);
	}

	/**
	 * The byte remainder is appended after a dot only when nonzero, e.g. 1536 gives "1.512KB" and
	 * 2048 gives "2KB".
	 */
	private static String getSizeNice(long size) {
		long kiloBytes = size/1024;
		long bytes = size%1024;
		String result = Long.toString(kiloBytes);
		if (bytes != 0){
			result += "." +bytes;
		}
		result += "KB";
		return result;
	}

	public static synchronized String checkInstance(int instanceId) {
		EntityStatistics statistics = m_entities.get(instanceId);
		if (statistics == null) {
			return StsStatisticsCollector.EMPTY;
		}
		return statistics.dump();
	}
}
