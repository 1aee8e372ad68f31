package com.sydalia.shared.loader.productRequestor;

import com.sydalia.pw.scheduler.DisposableTask;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.loader.LoaderException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.sql.SQLException;

//holds reference to a specific product
//in order to send it load requests and load the file(s) returned from it

public abstract class ProductRequestor extends DisposableTask
{
	/**
	 * Every requestor instance loads its own logger reference at construction time.
	 */
	protected Logger logger = LogService.loadLogger("com.sydalia.pw.loader", null, "PW", "FP", null, null, false, null);
	//holds instanceId property
	protected int m_instanceId = 0;
	//holds montoredInstallCode property
	protected String m_installCode = null;
	//holds productCode property
	protected String m_productCode = null;
	//holds technology property
	protected String m_technology = null;
	//holds ServerName property
	protected String m_server = null;
	//holds instance name
	protected String m_instanceName = null;
	//we need global id since esle we need to catch exception and we need to return the jhID in this case to return to the parent ID
	long jhId = 0L;

	private JobHistory jh = null;

	/**
	 * Stays false unless a subclass sets it; runTask also resets it to false on any failure.
	 */
	boolean isAllEndedOk = false;

	
	// Contains the timeout to wait for the a product to finish the loading
	// -1 indicates that no timeout should be used
	protected int m_timeout = -1;

	/**
	 * Set by a subclass once the product answers; when true, the loaded-files notification is
	 * skipped.
	 */
	protected boolean m_directLoad = false;	// Will show to us whether this is a direct load so the loader will be skipped
	
	public ProductRequestor(int instanceId, String installCode, String productCode, String technology,
		String server, String instanceName, int alarmId, 
		String threadGroup, JobGroup jg, int timeout)
	{
	    super(alarmId, threadGroup, jg);
		m_instanceId = instanceId;
		m_installCode = installCode;
		m_productCode = productCode;
		m_technology = technology;
		m_server = server;
		m_instanceName = instanceName;
		m_timeout = timeout;
	}
	/**
	 * Sends a request to a product, and calls to load handler to handle the received file(s)
	 * @throws ConnectionPoolException
	 * @throws SQLException
	 * @throws PssInternalException
	 * @throws LoaderException
	 */
	public abstract void productRequestor() throws ConnectionPoolException, SQLException, PssInternalException, LoaderException;

	/**
	 * run the necessary process for the running product
	 */
	public void runTask() 
	{   	    
		try
		{
			// The job history is created before the work starts, so a failure can be recorded
			// against it.
			jh = m_jobGroup.getNewJobHistory(m_instanceId, "PRODUCT REQUEST", "LOAD");
			productRequestor();
			jh.finishJob();
		}
		catch (Exception e)
		{
			try
			{
				// jh is null here when getNewJobHistory itself threw; only the flag and the log
				// are updated then.
				if(jh != null)
				{
					jh.updateJobFailed(e.getMessage()); 
					jhId = jh.getJobId();
				}
				isAllEndedOk = false;
				logger.log(Level.SEVERE, "2000015", null, null, e);
			}
			catch (Exception sqlE)
			{
				logger.log(Level.SEVERE, "2000016", null, null, sqlE);		   
			}		
		}
	}
	
	public boolean isAllEndedOk()
	{
		return isAllEndedOk;
	}
	
	public long getJobHistoryID()
	{
		return jhId;
	}
}
