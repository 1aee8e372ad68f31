/*
 * Keeps a static table of StsStatistics keyed by entity id, filled by add() and read by dump() and
 * checkInstance(). The statistics thread calls dump() on its interval; dump() logs one block per
 * entity and then clears the table, so each dump covers only what arrived since the previous one.
 * checkInstance() reads a single entry without clearing it. All three public entry points are
 * synchronized on the class.
 */
package com.sydalia.infra.sts.core.collector.statistics;

import com.sydalia.infra.sts.core.StsEntryPropertiesType;
import com.sydalia.infra.sts.core.StsRegistrySettings;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sts.StsLogger;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class StsStatisticsCollector {
	/**
	 * Returned when an id has no statistics; StsStatisticsQueue.checkInstance returns it as well.
	 */
	public static final String EMPTY = "EMPTY";
	private static Hashtable<Integer, StsStatistics> m_statistics = new Hashtable<Integer, StsStatistics>();

	protected static long getWaitBetweenDumps() throws PssInternalException {
		return StsRegistrySettings.getInstance().getSettingLong("wait-between-statistics-dump");
	}

	/**
	 * The first call for an id fixes its type; later calls for that id only add to its counts and
	 * ignore the type passed.
	 */
	public static synchronized void add(int entityId, StsEntryPropertiesType type, long size) {
		StsStatistics stsStatistics = m_statistics.get(entityId);
		if (stsStatistics != null) {
			stsStatistics.addToAll(size);
		}
		else {
			stsStatistics = new StsStatistics(type);
			stsStatistics.addToAll(size);
			m_statistics.put(entityId, stsStatistics);
		}
	}

	public static synchronized void dump() throws PssInternalException {
		String text = "";
		if (m_statistics.isEmpty()) {
			text = "No data found";
		}
		else {
			Set<Integer> entities = m_statistics.keySet();
			Iterator<Integer> it = entities.iterator();
			while (it.hasNext()) {
				Integer id = it.next();
				StsStatistics newNrtStatistics = m_statistics.get(id);
				text += printInjectorStatistics(id, newNrtStatistics) + "\n\n";
			}
			m_statistics.clear();
		}

		// The interval is divided by 60 and by 1000 for the minutes parameter, e.g. 300000 gives
		// 5. The same text is used both as the message and as a parameter.
		StsLogger.getStatistics().config("1001331", text, new String[] { String.valueOf(getWaitBetweenDumps() / 60 / 1000), text });
	}

	private static String printInjectorStatistics(int entityId, StsStatistics stsStatistics) throws PssInternalException {
		// Integer division: a 300000 wait with a 60000 slice gives 5 slices; an interval shorter
		// than one slice gives 0, which getLogData turns into 1.
		long numberOfSlices = getWaitBetweenDumps() / StsRegistrySettings.getInstance().getTimesliceSize();
		return stsStatistics.getLogData(numberOfSlices, entityId);
	}

	public static synchronized String checkInstance(int instanceId) {
		StsStatistics statistics = m_statistics.get(instanceId);
		if (statistics == null) {
			return EMPTY;
		}
		return statistics.getLogData(0, instanceId);
	}
}
