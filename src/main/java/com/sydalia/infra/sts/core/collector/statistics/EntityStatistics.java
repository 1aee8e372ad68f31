/*
 * Records, per entity, the latest time each lifecycle event (receive, pull, drop, commit) was
 * noted, and renders them as text. Each event method overwrites its own field with
 * I3Time.getTime(). dump() formats each field with EnhancedTime and adds how long ago it was
 * recorded.
 */
package com.sydalia.infra.sts.core.collector.statistics;

import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.time.I3Time;

public class EntityStatistics {
	private int m_id;
	private long m_receiveTime;
	private long m_pullTime;
	private long m_commitTime;
	private long m_dropTime;

	public EntityStatistics(int id) {
		m_id = id;
	}

	public String dump() {
		StringBuilder result = new StringBuilder();
		result.append("statistics for entity " + m_id + "\n");
		addData(result, m_receiveTime, "receive");
		addData(result, m_pullTime, "pull");
		addData(result, m_dropTime, "drop");
		addData(result, m_commitTime, "commit");

		return result.toString();
	}

	private void addData(StringBuilder result, long time, String description) {
		// A zero stamp is the field's initial value, so it means the event was never recorded for
		// this entity.
		if (time == 0)
			result.append("No " + description + " occurred\n");
		else {
			// Elapsed value is the current I3Time reading minus the stored stamp; EnhancedTime
			// formats it as a duration.
			long diff = I3Time.getTime() - time;
			String diffString = new EnhancedTime(diff).getDurationDescription(false);
			result.append("Last " + description + " time: " + new EnhancedTime(time).getTimeForTextMessage() + " occurred before " + diffString + "\n");
		}
	}

	public void received() {
		m_receiveTime = I3Time.getTime();
	}

	public void pulled() {
		m_pullTime = I3Time.getTime();
	}

	public void dropped() {
		m_dropTime = I3Time.getTime();
	}

	public void committed() {
		m_commitTime = I3Time.getTime();
	}
}
