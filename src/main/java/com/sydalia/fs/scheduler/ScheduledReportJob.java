/*
 * Represents one scheduled report as an MTS task. Construction asks getNextRun for a first run
 * time from the schedule fields; setScheduledReportJob then rolls a past time forward by whole
 * intervals and writes the adjusted time back to PS_FSRS_REPORT_SCHEDULING. execute starts the
 * report through ReportScheduler and ParameterList.save and records the outcome, while
 * nextScheduleTime advances scheduledRun past the MTS clock. Time unit codes are 0 one-time, 1
 * hour, 2 day, 3 week, 4 month and 7 not schedulable, and a static table counts retries per
 * context and report.
 */
package com.sydalia.fs.scheduler;

import com.sydalia.fs.shared.ParameterList;
import com.sydalia.fs.shared.ReportSchedulerException;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.PWUtil;
import com.sydalia.fs.util.ReportLangUtil;
import com.sydalia.fs.util.ReportUtil;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.multiThreads.mts.MTSManager;
import com.sydalia.shared.multiThreads.mts.Task;
import com.sydalia.shared.pw.HourOfOffSet;
import com.sydalia.shared.util.time.DateUtil;
import com.sydalia.shared.util.time.I3Time;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;

/**
 * <p>This job represents a report generation task.
 */
public class ScheduledReportJob extends Task
{

	/**
	 * The parameters, in order, are running state, report id for the subquery, report id and
	 * context id. FSRS_IS_EMPTY becomes 'F' when the report's FSRP_IS_ORIGINAL is 'N' and 'T'
	 * otherwise, and the last result id is reset to 0.
	 */
	public static final String UPDATE_STATUS_TO_SCHEDULED_TABLE = 	" update " + 
	"PS_FSRS_REPORT_SCHEDULING " +
	"SET  FSRS_RUNNING_STATE = ? , " +
	" FSRS_LAST_EXECUTION_RESULT_ID = 0 " +
	",  FSRS_IS_EMPTY = (SELECT distinct {pss decode (FSRP_IS_ORIGINAL,'N','F','T')} from PS_FSRP_REPORTS WHERE FSRP_ID= ?) " + 
	" WHERE FSRS_FSRP_ID = ? " + 
	" AND FSRS_CTX_ID = ? ";

	/**
	 * The parameters are next execution time, report id and context id.
	 */
	public static final String UPDATE_NEXT_EXECUTION_TIME = " update " + 
	"PS_FSRS_REPORT_SCHEDULING " +
	"SET FSRS_NEXT_EXECUTION_TIME = ? " +
	"WHERE FSRS_FSRP_ID = ? " + 
	"AND FSRS_CTX_ID = ?";


	/**
	 * Result codes for execute; an SQLException records its vendor error code instead.
	 */
	private static final int SUCCESSFUL = 0; 
	private static final int FAILED = 1; 


	/**
	 * Indication that this report is currently running.
	 */
	public static final String RUNNING = "RUNNING";

	/**
	 * Hash table for countign retries of running reports. 
	 */
	private static Hashtable<Object, Integer> retryes = new Hashtable<Object, Integer>();	

	/**
	 * Report Id that this task invokes.
	 */
	private String repId;

	/**
	 * Context ID in which this task runs.
	 */
	private String ctxId;

	/**
	 * Null for code 7, and Long.MAX_VALUE for a one-time job with no start date, which keeps that
	 * job from ever coming due.
	 */
	private Timestamp scheduledRun = null;

	protected int timeUnits = 0;

	protected int interval = 0;

	protected int weekDay = 0;

	protected int monthDay = 0;


	public ScheduledReportJob(String p_repId, String p_ctxId, int p_monthDay, int p_weekDay, int p_hour, int p_minutes, int p_seconds, int p_timeUnits, int p_interval, Timestamp p_startDate)
	{
		super("FS-ScheduledReport(" + p_ctxId + "_" + p_repId + ")");
		setScheduledReportJob(p_repId, p_ctxId, p_monthDay, p_weekDay, p_hour, p_minutes, p_seconds, p_timeUnits, p_interval, p_startDate);
	}



	public void setScheduledReportJob(String p_repId, String p_ctxId,  int p_monthDay, int p_weekDay, int p_hour, int p_minutes, int p_seconds, int p_timeUnits, int p_interval, Timestamp p_startDate)
	{
		scheduledRun = getNextRun(p_repId, p_ctxId,  p_monthDay, p_weekDay, p_hour, p_minutes, p_seconds, p_timeUnits, p_interval, p_startDate );
		repId = p_repId;
		ctxId = p_ctxId;
		timeUnits = p_timeUnits;
		interval = p_interval;
		weekDay = p_weekDay;

		// now let's handle the double scheduling
		boolean updateNextTime = false;
		

		// Code 7 is skipped because getNextRun returns null for it, and the calendar below cannot
		// be set from null.
		if (p_timeUnits != 7)
		{
			long now = 0;
			if (p_startDate == null)
				now  = I3Time.getTime();
			else
				now = p_startDate.getTime();

			Calendar c = new GregorianCalendar();
			c.setTime(scheduledRun);

			// Rolls a past run forward from now or from the start date. For a daily job with
			// interval 1, yesterday 08:00 checked against today 10:00 becomes today 08:00 and then
			// tomorrow 08:00. A one-time job jumps straight to now, which ends the loop.
			while (scheduledRun.before(new Timestamp(now)))
			{
				if (p_timeUnits == 0)
				{
					//this is a one time job - it already got scheduled 
					//so run it right away - this has to be a restart
					scheduledRun = new Timestamp(now);

				}
				else
				{
					if (p_timeUnits == 3)
						//week
						c.add(Calendar.WEEK_OF_YEAR, p_interval);
					else if (p_timeUnits == 2)
						// day
						c.add(Calendar.DAY_OF_WEEK, p_interval);
					else if (p_timeUnits == 1)
						//hour
						c.add(Calendar.HOUR_OF_DAY, p_interval);
					else if (p_timeUnits == 4)
						//  month
						c.add(Calendar.MONTH, p_interval);


					scheduledRun =  new Timestamp(c.getTime().getTime());
				}

				updateNextTime = true;
			}

		}

		//if we got here, let's schedule
		if (updateNextTime || p_timeUnits == 7)
		{
			Connection con = null;           
			PreparedStatement pstmt = null;

			try
			{
				con = PWUtil.getPWConnection();           
				pstmt =  con.prepareStatement(UPDATE_NEXT_EXECUTION_TIME);
				int i = 0;
				PWUtil.setTimestamp(pstmt, ++i, scheduledRun);
				// Non-numeric ids throw NumberFormatException, which the last catch logs, and no
				// update is made.
				pstmt.setInt(++i, Integer.parseInt(p_repId));
				pstmt.setInt(++i, Integer.parseInt(p_ctxId));
				pstmt.executeUpdate();
			}
			catch(SQLException e)
			{
				ForesightLogger.log(e, ForesightLogger.CONFIG, "2510150", "Encountered an error while updating report execution time.", null);
			}
			catch(ConnectionPoolException e)
			{
				ForesightLogger.log(e, ForesightLogger.CONFIG, "2510150", "Encountered an error while updating report execution time.", null);
			}
			catch (Exception e)
			{
				ForesightLogger.log(e, ForesightLogger.CONFIG, "2510150", "Encountered an error while updating report execution time.", null);

			}
			finally
			{
				try
				{
					if(pstmt != null)
						pstmt.close();
					PWUtil.freePWConnection(con);
				}
				catch(Exception e)
				{
				}
			}
		}

	}

	public static Timestamp  getNextRun(String repId, String ctxId, int monthDay, int weekDay, int hour, int minutes, int seconds, int timeUnits, int interval, Timestamp startDate)
	{

		return  getNextRun(monthDay, weekDay, hour, minutes, seconds, timeUnits, interval, startDate );


	}

	/**
	 * Starts from startDate, or from the current time when it is null, and switches to the
	 * HourOfOffSet zone so the fields below are set in that zone. It zeroes seconds and
	 * milliseconds, then overwrites the fields the unit pins. The result can lie in the past, so
	 * callers roll it forward.
	 */
	public static Timestamp  getNextRun( int monthDay, int weekDay, int hour, int minutes, int seconds, int timeUnits, int interval, Timestamp startDate)
	{

		//if non - periodical report - schedule it for forever to get it out from consideration
		if (timeUnits == 0 && startDate == null)
			return new Timestamp(Long.MAX_VALUE) ;

		//we are not schedulable at all
		if (timeUnits == 7) return null;

		Timestamp startTime = null;
		Calendar c = new GregorianCalendar();
		if (startDate != null)
			c.setTimeInMillis(startDate.getTime());

		c.setTimeZone( HourOfOffSet.getTimezone());
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);


		if (timeUnits == 4)
		{
			//month
			c.set(Calendar.DAY_OF_MONTH, monthDay);
			c.set(Calendar.HOUR_OF_DAY, hour );
			c.set(Calendar.MINUTE,minutes);
		}
		else if (timeUnits == 3)
		{
			//week
			c.set(Calendar.DAY_OF_WEEK, weekDay  % 7);
			c.set(Calendar.HOUR_OF_DAY, hour );
			c.set(Calendar.MINUTE,minutes);
		}
		else if (timeUnits == 2)
		{
			// day
			c.set(Calendar.HOUR_OF_DAY, hour );
			c.set(Calendar.MINUTE,minutes);
		}
		else if (timeUnits == 1)
		{
			//hour
			c.set(Calendar.MINUTE,minutes);    
		}

		startTime =  new Timestamp(c.getTime().getTime());

		return startTime;
	}

	/**
	 * The job starter. 
	 */
	public void execute()
	{  
		// These locals carry the outcome into handleFirstTime, which records it only when startJob
		// returned true.
		String error_message = null;
		int exec_result = SUCCESSFUL;
		String reportName = null;
		long startTime = 0;
		boolean started = false;
		try
		{
			startTime = I3Time.getTime();
			reportName = ReportUtil.reportFileName(ctxId, repId);

			ForesightLogger.log(ForesightLogger.DEBUG, "2510217", 
					"Executing the following scheduled report: " + reportName, 
					new Object [] {reportName});                    
			String language = ReportLangUtil.getReportLanguage();

			ParameterList params = ParameterList.getParameters(ctxId, repId, "refresh", language);

			// startJob returns false when the report can't start; this is logged as already
			// running and saving is skipped.
			started = ReportScheduler.getInstance().startJob(repId, ctxId);
			if(started)
			{
				// The finish message is logged only after save returns without throwing.
				params.save();
				ForesightLogger.log(ForesightLogger.DEBUG, "2510218", 
						"Execution of the scheduled report " + reportName +
						" has finished.", new Object[] {reportName});
			}
			else
			{
				ForesightLogger.log(ForesightLogger.WARN, "2510222", 
						"Report " + reportName + " is already running. Scheduled execution cancelled.",
						new Object[] {reportName});
			}
		}
		catch (SQLException e)
		{
			error_message = e.getMessage();

			exec_result = e.getErrorCode();
			ForesightLogger.log(e, ForesightLogger.SEVERE, "2510219", "Encountered an error while executing the following scheduled report: " + reportName, new Object [] {reportName});

		}
		catch (Exception e)
		{
			error_message = e.toString();

			exec_result = FAILED;
			ForesightLogger.log(e, ForesightLogger.SEVERE, "2510219", "Encountered an error while executing the following scheduled report: " + reportName, new Object [] {reportName});
		}
		catch(Error e)
		{
			ForesightLogger.log(e, ForesightLogger.SEVERE, "2510219", "Encountered an error while executing the following scheduled report: " + reportName, new Object [] {reportName});
		}
		finally
		{
			// The retry counter for this context and report is cleared after every execution,
			// whether or not the report started.
			handleFirstTime(error_message, exec_result, startTime, started);			
			resetCount(ctxId, repId);			
		}
	}  

	/**
	 * For a one-time job, scheduledRun is set to Long.MAX_VALUE before the result is stored, so
	 * advanceTaskTime never moves it again. ReportSchedulerException is ignored here.
	 */
	private void handleFirstTime(String error_message, int exec_result, long startTime, boolean started)
	{
		try
		{			
			if(started)
			{
				if(timeUnits == 0)
				{
					scheduledRun = new Timestamp(Long.MAX_VALUE);
				}
				ReportScheduler.getInstance().updateJobLastTime(repId, ctxId, exec_result, error_message, startTime);
			}
		}
		catch (ReportSchedulerException re)
		{
		}
	}

	/**
	 * Get next schedule time for this job
	 */        
	public long nextScheduleTime()
	{    	  
		// Long.MAX_VALUE is returned, after logging, when the time unit is illegal.
		long nextRun = Long.MAX_VALUE;
		try
		{
			nextRun = advanceTaskTime();
		}
		catch( SchedulerException e)
		{
			ForesightLogger.log(e, ForesightLogger.SEVERE, "2510219", "Unable to execute scheduled report: " + repId + ctxId, new Object [] {repId + ctxId});
		}
		return nextRun;
	}  


	long advanceTaskTime() throws SchedulerException
	{
		// A job that is not schedulable has no run time.
		if (scheduledRun == null)
			return Long.MAX_VALUE;
		// Advances by whole intervals until the run is not earlier than the MTS clock. For an
		// hourly job with interval 2, 09:00 checked against 12:30 gives 11:00 and then 13:00,
		// which is returned.
		long now = MTSManager.getTime();

		while (scheduledRun.getTime() < now)
		{
			switch (timeUnits)
			{
			// A one-time job is set to now in place, which ends the loop; the other units replace
			// the Timestamp instead.
			case 0:
			{
				//no recurrance;
				scheduledRun.setTime(now);
			}
			break;
			case 1: 
			{
				//hour
				scheduledRun = DateUtil.addHours(scheduledRun, interval);
			}
			break;
			case 2:
			{
				//day
				scheduledRun = DateUtil.addDays(scheduledRun, interval);
			}
			break;
			case 3:
			{
				//week
				scheduledRun = DateUtil.addWeeks(scheduledRun, interval);
			}
			break;
			case 4:
			{
				//month
				scheduledRun = DateUtil.addMonths(scheduledRun, interval);
			}
			break;
			// Any other unit code throws, but only when the run is already past; a future run is
			// returned unchanged.
			default:
			{       
				throw new SchedulerException("Time units " + timeUnits + " not legal ");	    			
			}
			}
		}
		return scheduledRun.getTime();
	}


	public static int errCount(String ctx_id, String jobName)
	{
		// Counts are keyed by context plus job name, and a missing key counts as 0.
		Object tmp = retryes.get(ctx_id + jobName);
		int result = 0;
		if (tmp != null)
			result = ((Integer)tmp).intValue();

		ForesightLogger.log(ForesightLogger.DEBUG, "2510220", result + " retries of the scheduled report " + jobName + " has failed.", new Object[] {new Integer(result), jobName});

		return result;
	}

	public static void  incCount(String env_name, String jobName)
	{
		// Starts from errCount, so the first call stores 1.
		retryes.put(env_name + jobName, new Integer(errCount(env_name , jobName) + 1));
	}

	public static void resetCount(String env_name, String jobName)
	{
		retryes.remove(env_name + jobName);
	}
	/**
	 * Returns the live Timestamp, which advanceTaskTime may change in place for one-time jobs.
	 */
	public Timestamp getScheduledRun()
	{
		return scheduledRun;
	}




}
