package com.sydalia.shared.dbms.snapshots;

import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * This abstract class is the template for snapshots.
 * concrete classes extending this class should provide
 * implementation for the abstract methods getSelectStatement,
 * executeSnapshot and performSnapshot
 */
public abstract class SnapshotTable implements Runnable
{

	/**
	 * One logger is shared by every snapshot of this package; messages are looked up by numeric
	 * id.
	 */
	protected Logger logger = 
			LogService.loadLogger("com.sydalia.shared.dbms.snapshots", null, "IN", "INBA", 
					null, null, false, null);

	protected Connection m_con;
	protected int alarmId = 0;
	protected JobHistory jh = null;


	/**
	 * Incremented only by positive update counts, so a negative count such as SUCCESS_NO_INFO
	 * never lowers it.
	 */
	protected  int m_rowsInserted = 0;
	//in case of job failed it will be set to true -
	//relevant when performSnapshot is used on thread.
	public boolean jobFailed = false;

	protected String insertText = null; // the insert statement
	protected DdmlFilesReader ddml = null;
	/**
	 * Filled while the statement is built and printed by logErrorProperties; keys are labels and
	 * are replaced, not accumulated.
	 */
	protected HashMap<String,String> errorInformationProps = new HashMap<String, String>();

	protected JobGroup m_jobGroup = null;

	/**
	 * This method should be implemented by any concrete class and must implement the
	 * actual snapshot
	 *
	 * @throws SQLException is thrown when the snapshot fails
	 * @throws PssInternalException is thrown when the snapshot fails
	 */
	protected abstract void executeSnapshot() throws SQLException, PssInternalException;

	/**
	 * the method should return the statement for the snapshot according
	 * to the concrete snapshot
	 * 
	 * @return the statement that is used for snapshot
	 */
	protected abstract String getSelectStatement() throws SQLException, PssInternalException;

	public abstract void performSnapshot() throws SQLException, PssInternalException;

	public SnapshotTable(Connection con, JobGroup jobGroup) throws PssInternalException
	{
		m_con = con;
		m_jobGroup = jobGroup;
		
		ddml = DdmlFilesReader.getInstance("pw");
		
	}

	/**
	 * gets the jobId associatd with this Snapshot
	 * @return jobId
	 */
	public long getJobId()
	{
		// jh is set by subclasses, so this throws NullPointerException if called before a subclass
		// has created the job history.
		return jh.getJobId();
	}
	
	/**
	 * Log information about this snapshot using message 2050000.
	 */
	public void logErrorProperties(Level level)
	{
		logger.log(level, "2050000",  null,
				new Object[] {errorInformationProps.toString()}, (Throwable) null);
	}
	
	/**
	 * Runnable entry: exceptions are logged and swallowed, so callers on a thread must read
	 * jobFailed to detect failure.
	 */
	@Override
	public void run()
	{
		try
		{
			performSnapshot();
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "2050054", null, null, e);
		}

	}



}
