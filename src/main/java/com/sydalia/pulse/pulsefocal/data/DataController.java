/*
 * Sets up database access for the focal service. init loads query text and retries pool creation
 * until a connection can be taken. It then restarts the control center, loads sample and event
 * IDs, optionally starts a Cleaner, and creates a keep-alive thread that startDBCheck starts
 * later. checkDB probes the database by batch-inserting test rows and rolling them back, and
 * returns one of three status codes. The keep-alive thread repeats checkDB each interval, updates
 * FocalController's database and insertion status and clears the action and report queues on a
 * first fatal result. Once the database is valid it stops and stores a fresh, unstarted thread for
 * the next startDBCheck.
 */
package com.sydalia.pulse.pulsefocal.data;

import com.sydalia.pulse.pulsefocal.control.Controller;
import com.sydalia.pulse.pulsefocal.control.FocalController;
import com.sydalia.pulse.pulsefocal.inform.InformController;
import com.sydalia.pulse.pulsefocal.logic.LogicController;
import com.sydalia.pulse.pulsefocal.logic.RequestHandler;
import com.sydalia.pulse.pulsefocal.util.PssException;
import com.sydalia.pulse.pulsefocal.util.Util;
import com.sydalia.pulse.pulsefocal.xml.Elements;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.util.logger.wrapper.LogServices;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.Statement;

public class DataController implements Controller {

  /**
   * Set only when Util.cleanerEnabled is true; shutdown interrupts it.
   */
  public Cleaner           cleanerThread = null;
  /**
   * Shared by all static helpers; initConnectionPool must have run before getConnection or
   * freeConnection.
   */
  public static ConnectionManager  connectionPool = null;

  static final int INSERT_SAMPLE = 24;

  /**
   * Returned by checkDB when it fails before the batch executes, for example when no connection
   * can be obtained.
   */
  public static final int DB_STATUS_FAIL = 2;
  /**
   * Returned by checkDB when executing the batch, or a step after it, fails.
   */
  public static final int INSERTION_STATUS_FAIL = 1;
  public static final int DB_STATUS_VALID = 0;

  /**
   * Next value handed out by setSampleID; each call increments it.
   */
  public static int currentSampleID = 0;
  public static int currentEventID = 0;

  /**
   * Replaced by run with a new, unstarted instance when the probe cycle ends, so startDBCheck can
   * start a fresh thread each time.
   */
  protected static DBErrorsKeepAliveThread dbErrorsKeepAliveThread = null;
  /**
   * Used both as the retry wait in init and as the probe period of the keep-alive thread.
   */
  protected static final long dbErrorsKeepAliveThreadInterval = Util.initDBKeepAliveTime ;


  // Creates the connection pool
  // Loads the queries text to memory
  // Open a new thread to take care of the statistics cleaning
  public void init() throws PssException
  {
    Connection con = null;
    // Ensures the retry message is logged only on the first failed attempt.
    boolean msgHandle = false;

    if ( !Query.loadQueryText() )
    {
      throw new PssException(5001,"DataController:init","Error loading the query XML file: Opening failed (null).");
    }

    // Retries until both pool creation and a connection succeed, waiting initDBKeepAliveTime
    // between attempts; init blocks until then.
    while (true)
    {
      try
      {
        initConnectionPool();
        con = getConnection();
        break;
      }
      catch(Exception e)
      {
        if(!msgHandle)
        {
          FocalController.rLogger.log(LogServices.INFO,"3560004", new Object[] {new Long(Util.initDBKeepAliveTime/1000)});
          msgHandle = true;
        }

        try
        {
          Thread.sleep(Util.initDBKeepAliveTime);
        }
        catch(Exception ex)
        {
          FocalController.rLogger.log(LogServices.INFO,"3560005", ex);
        }
      }
      finally
      {
        // The finally block also runs on break, so the connection taken above only proves the pool
        // works and is returned at once.
        if ( con != null )
        {
          try { DataController.freeConnection(con); } catch(ConnectionPoolException cpe) { FocalController.rLogger.finer("3560015: Error during Free Connection operation", cpe); }
        }
      }
    }

    try
    {
      restartControllCenter();
      getSampleID();
      if ( Util.cleanerEnabled )
      {
	cleanerThread = new Cleaner(Util.cleanInterval, Util.cleanerStartTime, Util.useDeadlockPriority );
	cleanerThread.start();
      }
      // Creating the thread responsible for the DB errors; it is started by startDBCheck().
      dbErrorsKeepAliveThread = new DBErrorsKeepAliveThread(dbErrorsKeepAliveThreadInterval);
    }
    catch(Exception e)
    {
      throw  new PssException(98116,"DataController:init","Error initializing DataController");

   }
  }

  //Gets a connection from the pool:
  public static Connection getConnection() throws ConnectionPoolException
  {
    // Throws NullPointerException if initConnectionPool has not yet set connectionPool.
    return connectionPool.getConnection("pf", true);
  }

  public static void freeConnection(Connection con) throws ConnectionPoolException
  {
    connectionPool.freeConnection(con);
  }

  // Probes the DB by batch-inserting test rows and rolling them back
  public static int checkDB()
  {
    // Starts at the fail code, so any error before the batch executes reports 2.
    int dbStataus = DB_STATUS_FAIL;
    Connection con = null;
    Statement stat = null;
    try
    {
      con = getConnection();
      // Auto-commit is off so the rollback below discards every test row.
      con.setAutoCommit(false);
      String keepAliveStmt = null;
      stat = con.createStatement();
      // Builds 1000 inserts with SAMPLE_ID values from -1 to -1000.
      for (int sampleIndex = 1; sampleIndex<=1000 ; sampleIndex++)
      {
    	keepAliveStmt = "INSERT INTO ALERTS_SAMPLES(SAMPLE_ID,INSTANCE_ID,NODE_ID,INDICATOR_ID,ACTUAL_SAMPLE_TIME,SAMPLE_RANGE_START_TIME,SAMPLE_RANGE_END_TIME,SAMPLE_REASON,ALERT,DID_STATUS_CHANGE,EVENT_ID) VALUES (" +
    	    		        "-" + sampleIndex +",-99,-99,20901,{PSS GETDATE()},{PSS GETDATE()},{PSS GETDATE()},'TST',0,'N',0)";
    	stat.addBatch(keepAliveStmt);
      }
      // Set before execution, so an exception of any kind from here on reports 1 instead of 2.
      dbStataus = INSERTION_STATUS_FAIL;
      stat.executeBatch();
      con.rollback();
      stat.close();

      FocalController.rLogger.finer("3560047: checkDB ended successfully.");
      return DB_STATUS_VALID;

    }
    catch (BatchUpdateException bue)
    {
      FocalController.rLogger.finer("3560046: checkDB failed:", bue );
      dbStataus = INSERTION_STATUS_FAIL ;
      return dbStataus;

    }
    catch(Exception e)
    {
      return dbStataus;
    }
   finally
    {
      try
      {
        // Runs on every path, including when getConnection failed and con is still null.
        freeConnection(con);
      if ( stat != null )
        stat.close();
    }
      catch(Exception e)
    {
      FocalController.rLogger.log(LogServices.INFO,"3560006",e);
    }
    }
  }

  public void initConnectionPool() throws ConnectionPoolException
  {
	// Create a connection resource from the connection pool
    connectionPool = ConnectionManager.getInstance();
  }

  /**
   * Starting the same instance twice throws IllegalThreadStateException, so this relies on run
   * having stored a new instance.
   */
  public synchronized static void startDBCheck() throws PssException
  {
    dbErrorsKeepAliveThread.start();
  }

  public class DBErrorsKeepAliveThread extends Thread
  {
    private long m_interval = 0;
    /**
     * Set by shutDown and checked only at the top of each cycle, so a cycle already sleeping
     * finishes its wait first.
     */
    protected boolean terminate = false;
    /**
     * Remembers a fatal down result so that recovery restarts the control center once, then clears
     * the flag.
     */
    protected boolean hasFatalDB = false;

    public DBErrorsKeepAliveThread(long interval)
    {
      m_interval = interval;
    }

    public void shutDown()
    {
      terminate = true;
    }

    public void run()
    {
      this.setName("DBErrorsKeepAliveThread");
      try
      {
        while ( !terminate )
        {
         FocalController.rLogger.finer("3560007: DBErrorsKeepAliveThread is in running cycle");
         int dbStatus = checkDB();
         boolean isFirstFatal;

         // While the database is not valid, the thread records the status and sleeps one interval
         // before probing again.
         if ( dbStatus != DB_STATUS_VALID )
         {
              if ( dbStatus == DB_STATUS_FAIL )
              {
                 FocalController.setDbStatus("DOWN");
      		  // Queues are cleared only when FocalController reports this as the first fatal
      		  // availability failure.
      		  isFirstFatal = FocalController.isFirstDBAvailabilityFatal();
                if (FocalController.rLogger.finerActive())
                {
                  FocalController.rLogger.finer("3560009: " + "DBErrorsKeepAliveThread found that DB status is failure");
                }
   		          if (isFirstFatal)
      		        {
                       	  FocalController.rLogger.log(LogServices.INFO,"3560010");
      		            LogicController.getActionManager().getMtqManager().clear();
      		            FocalController.setActionManagerQueueStatus("QUEUE_AVAILABLE");
                       	  LogicController.getReportsHandler().getMtqManager().clear();
      		            FocalController.setReportsHandlerQueueStatus("QUEUE_AVAILABLE");
              	        hasFatalDB = true;
      		        }

              }
              else if ( dbStatus == INSERTION_STATUS_FAIL )
              {
                // An insertion failure means the database was reached, so status stays "UP" while
                // insertion is marked "FAIL".
                FocalController.setDbStatus("UP");
      		  FocalController.setInsertionStatus("FAIL");
 		        isFirstFatal = FocalController.isFirstInsertionStatusFatal();
                FocalController.rLogger.finer("3560011: " +  "DBErrorsKeepAliveThread found that insertion status is failure");
               if ( isFirstFatal )
                 {
                  	FocalController.rLogger.finer("3560012: " +
							"DBErrorsKeepAliveThread found that DB insertion status is fatal failure, reseting heat diagram " +
							"and clearing queues");
                    LogicController.getActionManager().getMtqManager().clear();
                    FocalController.setActionManagerQueueStatus("QUEUE_AVAILABLE");
                    LogicController.getReportsHandler().getMtqManager().clear();
                    FocalController.setReportsHandlerQueueStatus("QUEUE_AVAILABLE");

    	              // Unlike the down case, the control center is restarted here at once instead
    	              // of on recovery.
    	              restartControllCenter();
                 }
   	         }
          sleep(m_interval);
   	   }
         else
         {
    	   // Recovery path: it marks both statuses good, releases the reports handler and flags
    	   // the points manager. It restarts the control center only after a fatal down result,
    	   // then leaves the loop.
    	   FocalController.setDbStatus("UP");
    	   FocalController.setInsertionStatus("SUCCESS");
           LogicController.releaseReportsHandler();
    	   FocalController.rLogger.log(LogServices.INFO,"3560008");
		   InformController.pointsManager.setNeedToRestrart();
           if (hasFatalDB)
           {
             restartControllCenter();
             hasFatalDB = false;
           }
           break;
         }

        }
        // if iam here then checkDB() == DB_VALID  OR I was terminated
        terminate = false;
        // A finished Thread cannot be started again, so a new one with the same interval is stored
        // for the next startDBCheck.
        dbErrorsKeepAliveThread = new DBErrorsKeepAliveThread(m_interval);

      }
      catch(InterruptedException ine)
      {
	  	// An interrupt ends the thread without storing a replacement in dbErrorsKeepAliveThread.
	  	if(FocalController.rLogger.finerActive())
	  	{
	  			FocalController.rLogger.finer("3560013: DBErrorsKeepAliveThread was interupted", ine);
	  	}
      }
    }
  }

  /**
   * Failures are only logged, and the connection is returned in finally.
   */
  public static void restartControllCenter()
  {
    Connection con = null;
    try
    {
      con = getConnection();
      RequestHandler rh = new RequestHandler();
      rh.restartControlCenter(con);
    }
    catch(Exception e)
    {
      FocalController.rLogger.log( LogServices.INFO , "3560014", e);
    }
    finally
    {
       try { DataController.freeConnection(con); } catch(ConnectionPoolException cpe) { FocalController.rLogger.finer("3560015: Error during Free Connection operation", cpe); }
    }
  }

  /**
   * Failures are only logged, so init goes on with whatever values the ID counters already hold.
   */
  public void getSampleID()
  {
    Connection con = null;
    try
    {
      con = getConnection();
      RequestHandler rh = new RequestHandler();
      rh.getSampleID(con);
      rh.getEventID(con);
    }
    catch(Exception e)
    {
      FocalController.rLogger.log( LogServices.INFO , "3560016", e);
    }
    finally
    {
       try { DataController.freeConnection(con); } catch(ConnectionPoolException cpe) { FocalController.rLogger.finer("3560017: Error during Free Connection operation", cpe); }
    }
  }

  /**
   * The class lock gives concurrent callers distinct IDs; with the counter at 41 the element gets
   * "41" and the counter becomes 42.
   */
  public synchronized static void setSampleID(Elements element)
  {
    element.sample_id = String.valueOf(currentSampleID);
    currentSampleID++;
  }

  public synchronized static void setEventID(Elements element)
  {
    element.event_id = String.valueOf(currentEventID);
    currentEventID++;
  }

  /**
   * Only the cleaner thread is interrupted here.
   */
  public void shutdown()
  {
    if ( cleanerThread != null )
      cleanerThread.interrupt();
  }

  /**
   * Standalone check that creates the pool and prints the checkDB code (0, 1 or 2) without loading
   * query text.
   */
  public static void main(String[] args) {
    DataController dc = new DataController();
    try
    {
      dc.initConnectionPool();
      int result = checkDB();
      System.err.println("result is : " + result);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
}
