package com.sydalia.fs.fp;

import com.sydalia.fs.repgen.udr.ObjectTree;
import com.sydalia.fs.scheduler.RunReportScheduler;
import com.sydalia.fs.util.TablesDataRefresh;
import com.sydalia.fs.util.TablesRefreshException;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.logger.ProductJavaLog;
import com.sydalia.shared.util.scheduler.SchedulerManager;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Starts the Foresight focal point process that hosts the report scheduler. main sets up a logging
 * thread group and an output log path, then runs an instance on a new thread in that group. run
 * loads the logger and leaves at once if an FS/FP ping is answered. It then starts the connection
 * pool, table refresh, UDR object tree and report scheduler, then the FS server listeners; either
 * failure prints +FAIL and exits with -1. It finally starts the FS scheduler manager. StopService
 * relies on the static logger and scheduler set during run.
 */
public class ForesightFocalPointMain implements Runnable
{
	// ----------------- Fields -------------------------
	private static Logger logger;
	/**
	 * Report scheduler stored by startForesight and stopped by StopService; null until
	 * startForesight gets that far.
	 */
	private static RunReportScheduler rsc = null;
	/**
	 * Connection manager instance obtained in startForesight.
	 */
	private static ConnectionManager cm = null;
	
	/**
	 * Indicates utility is currently executing.
	 */
	private static boolean m_isUtilityExecuting = false;
	
	public static void main(String[] args) throws Exception
	{
	    // The thread started below runs inside this group, which carries the FS and FP codes also
	    // used for the logger in run.
	    ThreadGroup pssThreadGroup = new LogThreadGroupExtension("foresight.fp","FS","FP",null,null);

	    ProductJavaLog.setOutLogPath("logs/foresight.fp.out");
	    
	    // start thread in order to redirect print() to logger
	    new Thread( pssThreadGroup, new ForesightFocalPointMain() ).start();
	}

	/** Main method starting the Reports Scheduler
	 * 
	 */
	@Override
	public void run()
	{									
		// Set here on the worker thread, not in main; StopService also uses it.
		logger = LogService.loadLoggerUniqueComponent("com.sydalia.fs","FS","FP",null);

		// A second instance stops quietly, without +FAIL or an exit code, when one is already
		// answering.
		if( checkRunning() )
		{
			logger.info("2510005","Foresight report scheduler is already running.",null);	
			return;
		}
		
		// The scheduler starts before the listeners; if it fails, the process exits and no
		// listener is ever opened.
		if (!startForesight())
		{	
			System.out.println("+FAIL");
			System.exit(-1);	
		}
		
		
		if (!startServer())
		{	
			System.out.println("+FAIL");
			System.exit(-1);
		}
		
		logger.info("2510065","Foresight Focal Point initialization finished.", null);
		
		// Reached only after both startup steps succeed.
		SchedulerManager.startScheduler( "FS" );
		
	}
	
	/**
	 * Checks if the scheduler service is already up
	 */
	private boolean checkRunning()
	{
		try
		{
			// Any reply counts as running; any exception, including no listener on FS/FP, counts
			// as not running.
			ClientRequestor requestor = new ClientRequestor("in-ping-pong", "/product_n_code/FS/FP");
			ClientData data = new ClientData(null,null);		
			requestor.sendAndReceive(data);
			return true;
		}//try
		catch(Exception e)
		{
			return false;
		}		
	}
	
	private boolean startServer()
	{
	    try {
            // StopService later builds another FS server and attaches to it to stop these
            // listeners.
            PreciseServer ps = new PreciseServer("FS");
            ps.startListeners();
        }
	    catch(CommunicationException exp){
	        logger.log(Level.SEVERE, "2510035",
	                "Error starting Foresight Report Scheduler.",null, exp);
	        return false;}
	    return true;
	}
	
	private boolean startForesight()
	{
		logger.info("2510010","Starting Foresight Report Scheduler.", null);

		try
		{
			logger.info("2510030","Starting Connection pool to PMDB.",null);
			// Only ConnectionPoolException and TablesRefreshException are caught here; any other
			// runtime exception propagates out of run.
			cm = ConnectionManager.getInstance();
			cm.isPoolDefined("pw");
			// A refresh failure aborts startup with the environments-table error.
			TablesDataRefresh.getInstance().refreshAll(true);
        }
		catch( ConnectionPoolException exp )
		{
        	logger.log(Level.SEVERE, "2510025",
                "Error Starting Connection pool to PMDB.",null, exp);
        	return false;
        }
		
		// catch exception from TablesDataRefresh
		catch(TablesRefreshException e){
			logger.log(Level.SEVERE, "2510248",			    
					"Error refreshing environments contents table.",null, e);
			return false;
		}
        
		try
		{
			// A failure here stops startup before rsc is assigned or the scheduler starts.
			ObjectTree.instance(); // initializes the UDR object tree
		}
		catch( PssInternalException exp )
		{
        	logger.log(Level.SEVERE, "2510110",
                "Error creating Objects tree for UDR reports.",null, exp);
        	return false;
        }
		
		// Kept in the static field so StopService can reach the same scheduler.
		rsc = RunReportScheduler.getInstance();		
		rsc.start();
		
		logger.info("2510015",
				"Foresight Report Scheduler started." + rsc, null);
		
		Timestamp sysdate = new Timestamp(new Date().getTime());		
        System.out.println("service started ... " + sysdate);
        return true;
	}
	
	/**
	 * Set the Utility Execution flag.
	 * 
	 * @param isUtilityExecuting value to set the flag
	 */
	public static void setIsUtilityExecuting( boolean isUtilityExecuting )	
	{
		// A plain static field, so it is shared by the whole process.
		m_isUtilityExecuting = isUtilityExecuting;
	}
	
	/**
	 * Returns the state of the UtilityExecution flag.
	 */
	public static boolean isUtilityExecuting()
	{
		return m_isUtilityExecuting;
	}
	
	
	/**
	 * Requires run to have set logger and rsc first. It stops the report scheduler, then the FS
	 * listeners.
	 */
	public static void StopService()
	{
		logger.finer("Stopping the scheduler");
		rsc.stopScheduler();

		try
        {
            PreciseServer ps = new PreciseServer("FS");
            // Attaches to the running FS server before stopping its listeners; any failure is
            // logged and the stop line is still printed.
            ps.attach();
            ps.stopListeners();
        }
        catch(Exception e)
        {
            logger.log(Level.SEVERE,"2000009",null,null,e);
        }

		Timestamp sysdate = new Timestamp(new Date().getTime());

        System.out.println("service stopped ... " + sysdate);
	}
	   
}
