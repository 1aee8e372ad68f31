/*
 * Base class for tasks run by the MTS thread manager. The scheduler asks nextScheduleTime for the
 * next run, and execute wraps each run as shouldProcessRun, preProcessRun, runTask,
 * postProcessRun; subclasses supply those steps and advanceTaskTime. The class holds the state it
 * shares with subclasses: scheduled run time, alarm id, job group, job-history id, run count and
 * disabled flag. The worker thread takes the task's thread-group name during the run and is
 * renamed afterwards.
 */
package com.sydalia.pw.scheduler;

import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.multiThreads.mts.MTSManager;
import com.sydalia.shared.multiThreads.mts.Task;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.sql.Timestamp;

public abstract class SchedulerTask extends Task {

	protected Logger m_logger = LogService.loadLogger("com.sydalia.pw.scheduler", null, "PW", "FP", null, null, false, null);

	protected Timestamp m_scheduledRun = null;

	protected int m_alarmId = -1;

	protected long m_jobHistoryId = 0;

	protected String m_threadGroup = null;

	protected JobGroup m_jobGroup = null;

	protected long m_runsTime = 0;

	protected boolean m_isDisabled = false;

	public SchedulerTask(int alarmId, String threadGroup, JobGroup jobGroup) {
		super("SchedulerID-" + alarmId);
		// The first scheduled run is the creation time; subclasses may replace it.
		m_scheduledRun = new Timestamp(MTSManager.getTime());
		m_alarmId = alarmId;
		m_threadGroup = threadGroup;
		m_jobGroup = jobGroup;
	}

	public void setDisabled(boolean isDisabled) {
		m_isDisabled = isDisabled;
	}

	/**
	 * A disabled task, or one whose advanceTaskTime throws (the error is logged), reports
	 * Long.MAX_VALUE, the largest possible time.
	 */
	public long nextScheduleTime() {
		long nextRun = Long.MAX_VALUE;
		try {
			if (m_isDisabled == false) {
				nextRun = advanceTaskTime();
			}
		} catch (SchedulerException ex) {
			m_logger.log(Level.SEVERE, "2000042", null, new Object[] { new Integer(m_alarmId)}, ex);
		}
		return nextRun;
	}

	public abstract long advanceTaskTime() throws SchedulerException;

	/**
	 * After a PssInternalException (not logged) or any other Throwable (logged), postProcessRun
	 * still runs, and the count rises only if it succeeds. On success the count rises before
	 * postProcessRun. Errors from the cleanup itself are swallowed.
	 */
	public void execute() {
		try {
			if (shouldProcessRun() == true) {
				preProcessRun();
				Thread.currentThread().setName(m_threadGroup);
				runTask();
				m_runsTime++;
				postProcessRun();
			}
		} catch (PssInternalException ce) {
			try {
				postProcessRun();
				m_runsTime++;
			} catch (Throwable ex) {
			}
		} catch (Throwable t) {
			m_logger.log(Level.SEVERE, "2000043", null, new Object[] { new Integer(m_alarmId)}, t);
			try {
				postProcessRun();
				m_runsTime++;
			} catch (Throwable ex) {
			}
		} finally {
			// Restores the thread name whether the run succeeded, failed or was skipped.
			Thread.currentThread().setName("PW Scheduler Free Thread");
		}
	}

	public abstract void runTask();

	abstract boolean shouldProcessRun() throws SchedulerException;

	abstract void preProcessRun() throws PssInternalException;

	abstract void postProcessRun() throws SchedulerException;

	public int getAlarmId() {
		return m_alarmId;
	}

	public long getJobHistoryId() {
		return m_jobHistoryId;
	}

	protected String getThreadGroup() {
		return m_threadGroup;
	}

	public Timestamp getNextScheduledTime() {
		return m_scheduledRun;
	}

}
