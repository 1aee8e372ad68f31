/*
 * Runs one summary pass over the statistics tables named in the summary controller table. It reads
 * the distinct controller names and maps each to its base table. It then queues one SummarizeTable
 * per table in a shared task group, waits for them all, and closes a single job history as
 * finished or failed. The scheduler calls runTask, which resets the per-run failure state before
 * runSummaryHandler, while main runs one pass standalone. The connection, task group and failure
 * flag are instance state, and the task group is emptied on both the success and failure paths.
 */
package com.sydalia.pw.summary;

import com.sydalia.pw.scheduler.ReusableTask;
import com.sydalia.pw.scheduler.SchedulerTask;
import com.sydalia.pw.scheduler.SchedulerTaskGroup;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.ddml.tables.SummaryTable;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.pw.HourOfOffSet;
import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Iterator;

public class SummaryHandler extends ReusableTask
{
	/**
	 * Job type of the overall job history, also passed by main as the thread group name.
	 */
	public static final String SUMMARY = "SUMMARY";
	
	/**
	 * Static, so shared by every instance; main sets it for its single run, and the failure path
	 * of a pass clears it.
	 */
	public static boolean isRunning = false;
	
	/**
	 * Hour offset re-read from HourOfOffSet at the start of each pass and handed to every
	 * SummarizeTable.
	 */
	public static float hourDiff = 0;
	
	/** 
	 * logger
	 */
	private  Logger logger = LogService.loadLogger(
			"com.sydalia.pw.summary",null,"PW","FP",null,null,false,null,InstanceServersController.getInstance());
	
	private String GET_TABLES = "SELECT DISTINCT PWSC_TABLE_NAME " +
								"FROM PS_PWSC_SUMMARY_CONTROLLER";
	
	Connection m_con = null;	
	
	ConnectionManager cm = null;
	
	/**
	 * Becomes true once any task of the current pass reports failure; runTask clears it, otherwise
	 * a failure would carry over into the next scheduled run.
	 */
	private boolean summaryFailed = false;
	
	private SchedulerTaskGroup tasksGroup = new SchedulerTaskGroup();
	
	public static void main(String[] args)
	{
		isRunning = true;
		try
		{
			SummaryHandler sum = new SummaryHandler(-1, -1,55, 0,"HOUR", 1,5,SUMMARY,-1, JobGroup.produce(5));
			sum.runSummaryHandler();
			isRunning = false;
			System.exit(0);
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	public SummaryHandler(int weekday,int hour,int mintues,
			int seconds,String timeUnits,int numUnits,int alarmId,
			String threadGroup,int timeout) 
	{
		super(weekday,hour,mintues,seconds,timeUnits
				,numUnits,alarmId,threadGroup,timeout);
	}

	public SummaryHandler(int weekday,int hour,int mintues,
			int seconds,String timeUnits,int numUnits,int alarmId,
			String threadGroup,int timeout,JobGroup jobGroup)
	{
		super(weekday,hour,mintues,seconds,timeUnits
				,numUnits,alarmId,threadGroup,timeout);
		if (jobGroup!=null)
			this.m_jobGroup=jobGroup;	
	}

	public synchronized void runSummaryHandler()
	{
		Statement stmt = null;
		JobHistory defaultJh =null;
		try
		{
			cm = ConnectionManager.getInstance();
			m_con = cm.getConnection( "pw" );
			m_con.setAutoCommit(false);
			logger.fine("Starting Summary process....");
			hourDiff=HourOfOffSet.getHourOfOffSet();
			DdmlFilesReader dm = DdmlFilesReader.getInstance( "pw" );		
			
			defaultJh = m_jobGroup.getNewJobHistory(JobHistory.NO_INSTANCE,"SUMMARY HANDLER",SummaryHandler.SUMMARY);
			
			stmt = m_con.createStatement();
			ResultSet rset = stmt.executeQuery( GET_TABLES );
			HashSet<Table> summaryTables = new HashSet<Table>();
			while( rset.next() )
			{
				String tableName = rset.getString( 1 );	
				// Controller names may carry a unit suffix after a caret, as SummaryMonth writes
				// name^M, and this cuts "X^M" down to "X"; a caret at position 0 is not treated as
				// a suffix.
				if (tableName.indexOf("^")>0)
					tableName = tableName.substring(0, tableName.indexOf("^")); // remove the time unit
				
				Table t = dm.getTable( tableName, false);
				// A history summary table is replaced by its parent, so the task works on the
				// parent statistics table; the set keeps one entry per table as Table equality
				// decides.
				if( t instanceof SummaryTable )
				{
					//This is an history summary Table
					t = ((SummaryTable)t).getParentTable();
				}
				
				// Names the DDML reader cannot resolve are logged and skipped rather than failing
				// the pass.
				if (t != null)
					summaryTables.add( t );
				else
					logger.log(Level.WARNING,"2000391", new String[] {tableName});
			}
			stmt.close();
			rset.close();
			
			
			for( Table table : summaryTables )
			{
				String tableName = table.getName();
				// The table is fetched again with the flag true and cast to StatisticsTable; a
				// table of another type makes the cast throw and aborts the whole pass.
				Table t = dm.getTable( tableName, true );	
				SummarizeTable st = new SummarizeTable(m_alarmId,
						(StatisticsTable)t,hourDiff,this.m_threadGroup,m_jobGroup,this.m_runsTime);
				tasksGroup.addTask(((StatisticsTable)t).getName(), st);
			}
			
			//wait to all tasks and get job history
			getTasksJobHistories();
			
			// A single failed task is enough to mark the whole summary job failed.
			if (summaryFailed)
				defaultJh.updateJobFailed("Summary failed. see log for additional information");
			else
				defaultJh.finishJob();		
			logger.fine("finished with job history: " + m_jobHistoryId);
			cm.freeConnection( "pw" ,m_con);		
			logger.fine("The Summary process successfully ended");
		}
		catch (Exception e) 
		{
			// Any exception aborts the pass: the job history is marked failed, the connection
			// returned and the queued tasks dropped, so the next run starts with an empty group.
			logger.log(Level.SEVERE,"2000331",null, null, e);
			isRunning=false;	
			try 
			{
				logger.fine("failed with job history: " + m_jobHistoryId);
				if (defaultJh!=null)
					defaultJh.updateJobFailed("Summary failed. see log for additional information");			
				if(stmt!=null)
					stmt.close();
			}
			catch(Exception ex) 
			{
				logger.log(Level.SEVERE, "2000334", null, null, ex);
			}
			cm.freeConnection( "pw" ,m_con);
			tasksGroup.removeAllTasks();
		}
	}
	
	/**
	 * get the jobHistories from all the tasks
	 * called after summary tasks started so can wait for them to finish
	 */
	private void getTasksJobHistories()
	{
		tasksGroup.waitForTasks();
		Iterator<SchedulerTask> tasks=tasksGroup.getTaskIterator();
		while (tasks.hasNext())
		{
			SummarizeTable st = (SummarizeTable)tasks.next();
			if (st.summaryFailed())
			{												
				// When several tasks fail, the id of the last one iterated is the one kept.
				m_jobHistoryId=st.getJobHistoryId();	
				summaryFailed=true;
			}
		}
		tasks = null;
		// Clearing the group after each pass keeps tasks from accumulating across scheduled runs.
		tasksGroup.removeAllTasks();
	}
	
	@Override
	public void runTask() 
	{
		try
		{
			// The scheduler reuses this instance, so per-run state is reset before each pass.
			m_jobHistoryId=0;
			summaryFailed = false;
			runSummaryHandler();			
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE,"2000331",null, null, e);
			tasksGroup.removeAllTasks();
		}
	}
}
