/*
 * Tracks the earliest and latest timestamps seen while loading one instance's rows into a
 * statistics table and writes the covered span to a TimeRangeTableManager. The constructor finds
 * the table's summary level through a DdmlFilesReader chosen by the pool name of the connection,
 * which must be a ConnectionTimestamp. Callers feed each row time to updateTime, widen the saved
 * bounds with updatePrevTime, then push them with updateTableRange and finish with
 * closeTableRange.
 */
package com.sydalia.shared.loader;

import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.pw.TimeRangeTableManager;
import com.sydalia.shared.util.exception.PssInternalException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

public class LoadedInstanceInformation {
	private Timestamp startTime =null;
	private Timestamp endTime =null;
	private Timestamp prevStartTime = null;
	private Timestamp prevEndTime = null;
	private Timestamp updatedTime =null;
	private int m_instanceId = 0;
	private boolean hourChange = false;
	private boolean minTimeChange = false;
	private TimeRangeTableManager trtm = null;


	public LoadedInstanceInformation(Connection conn, String tableName, int instanceId) throws SQLException, PssInternalException {
		m_instanceId = instanceId;
		DdmlFilesReader dfr = DdmlFilesReader.getInstance(((ConnectionTimestamp)conn).getPoolName());
		StatisticsTable statisticsTable = (StatisticsTable) dfr.getTable(tableName, true);
		trtm = new TimeRangeTableManager(conn, instanceId,tableName, statisticsTable.getSummaryLevel());
	}

	/**
	 * The first non-null time sets all four bounds to itself. Example: 10:00, then 09:00 moves
	 * start to 09:00, keeps 10:00 as prevStartTime and sets minTimeChange; then 11:00 sets
	 * prevEndTime to 10:00, end to 11:00 and clears minTimeChange. A time equal to the last one
	 * clears both flags.
	 */
	public void updateTime(Timestamp newTime) {
		if (newTime == null)
			return;
		else if (updatedTime == null)
		{
			hourChange = false;
			minTimeChange = true;
			startTime = newTime;
			endTime = newTime;
			prevEndTime = newTime;
			prevStartTime = newTime;
		}
		else if (!updatedTime.equals(newTime))
		{
			hourChange = true;
			if (startTime.after(newTime))
			{
				prevStartTime = startTime;
				startTime = newTime;
				minTimeChange = true;
			}
			if (endTime.before(newTime))
			{
				prevEndTime = endTime;
				endTime = newTime;
				minTimeChange = false;
			}					
		}
		else
		{
			hourChange = false;
			minTimeChange = false;
		}
		updatedTime = newTime;
	}
	
	/**
	 * Widens the saved bounds so they also cover the current start and end.
	 */
	public void updatePrevTime() {
		if (startTime != null && (prevStartTime == null || prevStartTime.after(startTime)))
			prevStartTime = startTime;
		if (endTime != null && (prevEndTime == null || prevEndTime.before(endTime)))
			prevEndTime = endTime;
	}
	
	/**
	 * If the stored span already overlaps the new bounds, only the ends that must move are
	 * updated. Example: stored 10:00 to 11:00 with bounds 09:00 to 12:00 fails both tests, so the
	 * whole range is replaced; stored 08:00 to 12:00 with 09:00 to 11:00 changes nothing.
	 */
	public void updateTableRange() throws PssInternalException {
		if ((trtm.getStartDate() != null && !trtm.getStartDate().after(prevStartTime)) || 
				(trtm.getEndDate() != null && !trtm.getEndDate().before(prevEndTime))) {
			if (trtm.getStartDate() == null || trtm.getStartDate().after(prevStartTime))
				trtm.updateStartTimeRange(prevStartTime);
			if (trtm.getEndDate() == null || trtm.getEndDate().before(prevEndTime))
				trtm.updateEndTimeRange(prevEndTime);
		}
		else
			//If the current range is totally inside the added range
			trtm.updateTimeRange(prevStartTime, prevEndTime);
	}
	
	public void closeTableRange() throws PssInternalException {
		trtm.clearStatement();
	}

	public boolean wasHourChanged() {
		return hourChange;
	}
	
	public boolean isHourLoaded(Timestamp checkTime) throws PssInternalException {
		return trtm.checkIfTimestampIsLoaded(checkTime);
	}

	public Timestamp getLastLoadedTime() {
		return updatedTime;
	}

	public int getInstanceID() {
		return m_instanceId;
	}

	public Timestamp getPrevStartTime() {
		return prevStartTime;
	}
	
	public Timestamp getPrevEndTime() {
		return prevEndTime;
	}
	public Timestamp getStartTime() {
		return startTime;
	}
	
	public Timestamp getEndTime() {
		return endTime;
	}
	public boolean wasMinTimeChanged() {
		return minTimeChange;
	}

	/**
	 * Needs a prior non-null updateTime, since prevStartTime starts out null.
	 */
	public boolean differentPrevs() {
		return !prevStartTime.equals(prevEndTime);
	}
	
}
