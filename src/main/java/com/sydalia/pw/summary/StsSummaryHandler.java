/*
 * Scheduled task that runs one STS summary pass. It registers its job group under its alarm id and
 * asks StsSummaryController for the pending table slices. It then runs those slices on
 * StsThreadPool and records the outcome in a job history entry.
 */
package com.sydalia.pw.summary;

import com.sydalia.pw.scheduler.ReusableTask;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.dbms.jobHistory.CurrentInMemoryJobGroupsHolder;
import com.sydalia.shared.dbms.jobHistory.InMemoryJobGroup;
import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.sql.Connection;
import java.util.ArrayList;

public class StsSummaryHandler extends ReusableTask {
	
	private final Logger m_summaryLogger = LogService.loadLogger(
			"com.sydalia.pw.summary", null, "PW", "PWFP", null, null, false,
			null, null);

	public static final int ALARM_ID = 70;

	public StsSummaryHandler(int weekday, int hour, int mintues, int seconds,
			String timeUnits, int numUnits, int alarmId, String threadGroup,
			int timeout) {
		super(weekday, hour, mintues, seconds, timeUnits, numUnits, alarmId,
				threadGroup, timeout);
	}

	@Override
	public void runTask() {
		try {
			// The job history id is reset at the start of each run.
			m_jobHistoryId = 0;
			CurrentInMemoryJobGroupsHolder.setCurrentJobGroup(m_alarmId,
					(InMemoryJobGroup) m_jobGroup);

			runSummaryHandler();

			CurrentInMemoryJobGroupsHolder.resetCurrentJobGroup(m_alarmId);
		} catch (Exception e) {
			m_summaryLogger.log(Level.SEVERE, "2000331", null, null, e);
		}
	}

	public synchronized void runSummaryHandler() {
		ConnectionManager cm = null;
		Connection conn = null;

		JobHistory defaultJh = null;

		try {
			m_summaryLogger.fine("Starting STS Summary process....");

			cm = ConnectionManager.getInstance();
			conn = cm.getConnection("pw");
			// Auto-commit is off because the controller commits explicitly after each step.
			conn.setAutoCommit(false);

			defaultJh = m_jobGroup.getNewJobHistory(JobHistory.NO_INSTANCE, "SUMMARY HANDLER",
					"STS SUMMARY");

			StsThreadPool stp = StsThreadPool.getInstance();
			StsSummaryController sc = StsSummaryController.getInstance();

			ArrayList<StsSummaryParallelTask> toDoList = sc
					.startNewSummaryProcess(m_jobGroup, conn);
			// Counts the table slices queued, not the data rows summarised.
			defaultJh.setRowsProcessed(toDoList.size());
			stp.processParallelWorkers(toDoList);
			
			String exceptionMessage = null;
			// Only the first failing task's message is reported in the job history.
			for (StsSummaryParallelTask spt : toDoList){
					exceptionMessage = spt.getExceptionMessage();
					if (exceptionMessage != null){
						break;
					}
			}
			if (exceptionMessage != null){
				defaultJh.updateJobFailed("Summary failed due to: "+ exceptionMessage + ". See log for additional information");
			}
			else {
				defaultJh.finishJob();
			}
			
			m_summaryLogger.fine("The Summary process successfully ended");
		} catch (Exception e) {
			// Any exception, including one from building the task list, marks the job failed. A
			// failure to update the job is logged on its own.
			m_summaryLogger.log(Level.SEVERE, "2000331", null, null, e);
			try {
				if (defaultJh != null) {
					defaultJh.updateJobFailed("Summary failed. see log for additional information");
				}
			} catch (Exception ex) {
				m_summaryLogger.log(Level.SEVERE, "2000334", null, null, ex);
			}

		} finally {
			// The connection is freed on every path.
			if (cm != null) {
				cm.freeConnection(conn);
			}
		}

	}

}
