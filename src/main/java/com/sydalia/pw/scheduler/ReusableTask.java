/*
 * Runs a task again and again. The constructor works out the first run from a weekday, hour,
 * minute and second anchor plus a time unit and an interval. Each later call to advanceTaskTime
 * moves that time forward by whole intervals until it is no longer in the past. Before each run,
 * preProcessRun creates a job group for the alarm and links it to the alarm's job history in one
 * committed transaction; after the run, postProcessRun marks the group finished and drops it.
 * SchedulerTask.execute calls these steps in order, and shares the inherited fields
 * m_scheduledRun, m_jobGroup and m_jobHistoryId with this class.
 */
package com.sydalia.pw.scheduler;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.dbms.install.PwSchemaDefaults;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.utils.DateUtil;
import com.sydalia.shared.multiThreads.mts.MTSManager;
import com.sydalia.shared.pw.HourOfOffSet;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.time.I3Time;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

public abstract class ReusableTask extends SchedulerTask {

	/**
	 * Number of m_timeUnits added per step in advanceTaskTime; it must be positive for the loop
	 * there to get past the current time.
	 */
	private int m_numUnits = 0;

	private String m_timeUnits = null;
 	
 	/**
 	 * Stays -1 unless the constructor is given an event timeout; getTimeout returns it unchanged.
 	 */
 	protected int m_timeout = -1;

	public ReusableTask(int weekday, int hour, int mintues, int seconds, String timeUnits, int numUnits, int alarmId, String threadGroup, int eventTimeout) {
		super(alarmId, threadGroup, null);
		// Replaces the creation-time run set by the superclass and stores the unit and interval
		// before anything calls advanceTaskTime.
		setTaskTiming(weekday, hour, mintues, seconds, timeUnits, numUnits);
		m_timeout = eventTimeout;
	}

	public long advanceTaskTime() throws SchedulerException {
		long now = MTSManager.getTime();

		// Steps by whole intervals while the run is strictly earlier than now, so a run exactly at
		// now is kept. Example: MINUTES, interval 5, scheduled 10:00, now 10:12 gives 10:05,
		// 10:10, then returns 10:15. An unknown unit throws only when the loop is entered.
		while (m_scheduledRun.getTime() < now) {
			if (m_timeUnits.equals("SECONDS")) {
				m_scheduledRun = addSecs(m_scheduledRun, m_numUnits);
			} else if (m_timeUnits.equals("MINUTES")) {
				m_scheduledRun = addSecs(m_scheduledRun, m_numUnits * 60);
			} else if (m_timeUnits.equals("HOURS")) {
				m_scheduledRun = addSecs(m_scheduledRun, m_numUnits * 60 * 60);
			} else if (m_timeUnits.equals("DAYS")) {
				m_scheduledRun = DateUtil.addDays(m_scheduledRun, m_numUnits);
			} else if (m_timeUnits.equals("WEEKS")) {
				m_scheduledRun = DateUtil.addWeeks(m_scheduledRun, m_numUnits);
			} else if (m_timeUnits.equals("MONTHS")) {
				m_scheduledRun = DateUtil.addMonths(m_scheduledRun, m_numUnits);
			} else {
				throw new SchedulerException("Time units " + m_timeUnits + " not legal ");
			}
		}

		return m_scheduledRun.getTime();
	}

	private Timestamp addSecs(Timestamp time, int secs) {
		// The 1000L makes the multiplication long, so converting seconds to milliseconds does not
		// overflow int.
		return new Timestamp(time.getTime() + (secs * 1000L));
	}

	boolean shouldProcessRun() {
		return true;
	}

	/**
	 * If anything fails, the transaction is rolled back and the error is wrapped in a
	 * SchedulerException. The finally block always returns the connection and releases the
	 * manager.
	 */
	protected void preProcessRun() throws PssInternalException {

		Connection con = null;
		ConnectionManager cm = null;

		try {

			cm = ConnectionManager.getInstance();
			con = cm.getConnection("pw");

			m_jobGroup = JobGroup.produce(m_alarmId);

			PwSchemaDefaults.updateAlarmJobHistory(con, m_alarmId, m_jobGroup.getId());
			
			con.commit();

		} catch (Exception ex) {
			if (con != null) {
				try {
					con.rollback();
				} catch (Exception e) { }
			}
			throw new SchedulerException("Error while trying to create new job group", ex);
		} finally {
			if (cm != null) {
				try {
					cm.freeConnection(con);
					cm.release();
				} catch (Exception e) { }
			}
		}
	}

	/**
	 * m_jobHistoryId is reset before the update. If setFinished or updateEndTime throws,
	 * m_jobGroup stays set because the line that clears it is never reached.
	 */
	void postProcessRun() throws SchedulerException {
		m_jobHistoryId = 0;
		try {
			if (m_jobGroup != null) {
				m_jobGroup.setFinished();
				m_jobGroup.updateEndTime();
				m_jobGroup = null;
			}
		} catch (Exception ex) {
			throw new SchedulerException("Error while trying to update job group " + "ending time and status", ex);
		}
	}

	/**
	 * Builds a calendar in the configured time zone at the current moment, with seconds and
	 * milliseconds zeroed. For SECONDS and MINUTES it steps by the interval until the time is not
	 * before now. For WEEKS, DAYS and HOURS it sets the anchor fields and adds one interval if
	 * that time has passed. Example: DAYS, 02:30, interval 1, now 14:00 gives tomorrow at 02:30.
	 * MONTHS matches no branch, so it returns the current minute, which advanceTaskTime later
	 * moves forward.
	 */
	public Timestamp getNextRun(int weekday, int hour, int minutes, int seconds, String timeUnits, int interval) {

		Timestamp startTime = null;
		Calendar c = new GregorianCalendar();
		c.setTimeZone(HourOfOffSet.getTimezone());

		long now = I3Time.getTime();
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

		if (timeUnits.equals("SECONDS")) {
			if (seconds >= 0) {
				c.set(Calendar.SECOND, seconds);
			}
			startTime = new Timestamp(c.getTime().getTime());
			while (startTime.before(new Timestamp(now))) {
				c.add(Calendar.SECOND, interval);
				startTime = new Timestamp(c.getTime().getTime());
			}
			return startTime;
		} else if (timeUnits.equals("MINUTES")) {
			c.set(Calendar.MINUTE, minutes);
			if (seconds >= 0) {
				c.set(Calendar.SECOND, seconds);
			}
			startTime = new Timestamp(c.getTime().getTime());
			while (startTime.before(new Timestamp(now)))  {
				c.add(Calendar.MINUTE, interval);
				startTime = new Timestamp(c.getTime().getTime());
			}
			return startTime;
		} else if (timeUnits.equals("WEEKS")) {
			// Maps weekday 0 to Calendar.SUNDAY (1) and 6 to SATURDAY (7); 7 wraps back to Sunday.
			c.set(Calendar.DAY_OF_WEEK, ((weekday % 7) + 1));
			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, minutes);
		} else if (timeUnits.equals("DAYS")) {
			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, minutes);
		} else if (timeUnits.equals("HOURS")) {
			c.set(Calendar.MINUTE, minutes);
		}

		startTime = new Timestamp(c.getTime().getTime());

		if (startTime.before(new Timestamp(now))) {
			if (timeUnits.equals("WEEKS")) {
				c.add(Calendar.WEEK_OF_YEAR, interval);
			} else if (timeUnits.equals("DAYS")) {
				// Adding to DAY_OF_WEEK moves the date by whole days, the same as adding to
				// DAY_OF_MONTH.
				c.add(Calendar.DAY_OF_WEEK, interval);
			} else if (timeUnits.equals("HOURS")) {
				c.add(Calendar.HOUR_OF_DAY, interval);
			}

			startTime = new Timestamp(c.getTime().getTime());
		}

		return startTime;
	}

	/**
	 * Can be called again to reschedule: it recomputes the next run from the anchor and replaces
	 * the stored unit and interval.
	 */
	public void setTaskTiming(int weekday, int hour, int mintues, int seconds, String timeUnits, int numUnits) {
		m_scheduledRun = getNextRun(weekday, hour, mintues, seconds, timeUnits, numUnits);
		m_timeUnits = timeUnits;
		m_numUnits = numUnits;
	}
    /**
     * Returns -1 when no job group exists or the group has no start time. Otherwise it subtracts
     * the offset-shifted current time from the start time, with the offset converted at 3.6E06 ms
     * per hour. Example: start 1,000,000, now 4,600,000, offset 1 gives 1,000,000 - 1,000,000 = 0.
     */
    public long getRunningDuration() {
        long duration = -1;

        if (m_jobGroup != null) {
            long startTime = m_jobGroup.getStartTime();
            if (startTime > -1) {
                // current time shifted back by the configured hour offset
                duration = startTime - (long) (I3Time.getTime() - (3.6E06 * HourOfOffSet.getHourOfOffSet()));
            }
        }

        return duration;
    }

	public long getTimeout() {
		return m_timeout;
	}
	
	
}
