package com.sydalia.pulse.pulsefocal.logic;

import com.sydalia.pulse.pulsefocal.control.Controller;
import com.sydalia.pulse.pulsefocal.control.FocalController;
import com.sydalia.pulse.pulsefocal.data.DataController;
import com.sydalia.pulse.pulsefocal.inform.InformController;
import com.sydalia.pulse.pulsefocal.util.PssException;
import com.sydalia.shared.util.logger.wrapper.LogServices;

/**
 * init must run before startCheckFatal and the static getters, because they use the static fields
 * it assigns.
 */
public class LogicController implements Controller
{
  
  public static ActionManager actionManager;

  
  /** The reports handler. */
  public static ReportsHandler reportsHandler;
  
  /** The logic keep alive thread. */
  protected static LogicKeepAliveThread logicKeepAliveThread = null;

  /** The Constant logicKeepAliveThreadInterval. */
  protected final static long logicKeepAliveThreadInterval = 10000; //10 seconds.
  

  @Override
  public void init() throws PssException
  {
    // Init the Action Manager
    actionManager = new ActionManager();
    actionManager.init();
    // Init the Reports Handler
    reportsHandler = new ReportsHandler();
    reportsHandler.init();
    
    // Init the logicKeepAliveThread (started by startCheckFatal)
    logicKeepAliveThread = new LogicKeepAliveThread(logicKeepAliveThreadInterval);
    
  }
  
  /**
   * Wakes every thread waiting on the reports handler task lock. notifyAll must be called while
   * holding that monitor, or it throws IllegalMonitorStateException.
   */
  public static void releaseReportsHandler(){
  	  	 
  	 FocalController.rLogger.finer("3570022: Releasing ReportsHandler Lock");
  	 Object rhLock = reportsHandler.getRhTasksLock();
     synchronized(rhLock)
     {
     	rhLock.notifyAll();
     }
  }
 
  /**
   * A Thread object can be started only once. On a normal exit, run installs a fresh object so
   * that a later call here can start checking again.
   */
  public static void startCheckFatal(){
	  if(!logicKeepAliveThread.isAlive()){
		  logicKeepAliveThread.start();
	  }
	     
  }
  
  public static ActionManager getActionManager()
  {
    return actionManager;
  }
  
  
  
  public static ReportsHandler getReportsHandler()
  {
    return reportsHandler;
  }
  
  /**
   * A thread that checks if any of the queues that belong to the LogicController has reached
   * the fatal stage.
   */
  public class LogicKeepAliveThread extends Thread
  {
    private long m_interval = 0;
    protected boolean terminate = false;
    protected boolean hasFatal = false;

    /**
     * Instantiates a new logic keep alive thread.
     * 
     * @param interval
     *          the interval
     */
    public LogicKeepAliveThread(long interval)
    {
      m_interval = interval;
    }

    public void shutDown()
    {
      // Read at the top of each cycle, so the thread finishes its current sleep before stopping.
      terminate = true;
    }

    public void run()
    {
      setName("LogicKeepAliveThread");
      try
      {
        while (!terminate)
        {
        	if (FocalController.rLogger.finestActive())
            FocalController.rLogger.finest("3570023: LogicKeepAliveThread is in running cycle");
          String actionManagerQueueStatus = FocalController.getActionManagerQueueStatus();
          String reportsHandlerQueueStatus = FocalController.getReportsHandlerQueueStatus();
          
          // When the reports queue is full, both queues are cleared only on the first fatal report
          // and only while the database status is UP. Otherwise the queues are left as they are
          // and the check repeats next cycle.
          if (reportsHandlerQueueStatus.equals("QUEUE_FULL"))
          {
            FocalController.setReportsHandlerQueueStatus(reportsHandlerQueueStatus);
            // Write to logger if this is the First Fatal Reports Handler Queue
            if (FocalController.isFirstFatalReportsHandlerQueue())
            {
              FocalController.rLogger.log(LogServices.WARNING, "3570024");
              // Check if the database Alerts table is UP
              //         If so then clear the the Reports Handler Queue & Set Reports Handler Queue Status to QUEUE_AVAILABLE
              if (FocalController.getDbStatus().equalsIgnoreCase("UP"))
              {
                getReportsHandler().getMtqManager().clear();
                FocalController.setReportsHandlerQueueStatus("QUEUE_AVAILABLE");
                getActionManager().getMtqManager().clear();
                FocalController.setActionManagerQueueStatus("QUEUE_AVAILABLE");
                FocalController.setFirstFatalReportsHandlerQueue(false);
                
                /**
                 * Restarting some of the controllers in DataController.
                 */
                DataController.restartControllCenter();
               
              }
            }
          } //--->  if (reportsHandlerQueueStatus.equals("QUEUE_FULL"))
          if (actionManagerQueueStatus.equals("QUEUE_FULL"))
          {
            // The action manager queue is cleared once per fatal episode, guarded by its
            // first-fatal flag.
            if (FocalController.isFirstFatalActionManagerQueue())
            {
              getActionManager().getMtqManager().clear();
              FocalController.setActionManagerQueueStatus("QUEUE_AVAILABLE");
              FocalController.setFirstFatalActionManagerQueue(false);           
            }
          }
          if (actionManagerQueueStatus == "QUEUE_AVAILABLE" && reportsHandlerQueueStatus == "QUEUE_AVAILABLE") 
          {
        	  if(hasFatal){
        		  InformController.pointsManager.setNeedToRestrart();
        		  hasFatal = false;
        	  }
                    
        	  if(FocalController.rLogger.finerActive())
            	FocalController.rLogger.finer("3570025: LogicKeepAliveThread is shutting down. Reports Handelr Queue and Action Manager Queue are not full");
            break;        	  
          }
          
          // Polls every m_interval milliseconds (10 seconds as set in init) until the loop exits
          // or shutDown is called.
          sleep(m_interval);
        }

        // Resets state and replaces the static thread object, since this one cannot be started
        // again.
        terminate  = false;
        logicKeepAliveThread = new LogicKeepAliveThread(m_interval);

      }
      catch (InterruptedException interruptedException)
      {
        if(FocalController.rLogger.finerActive())
          FocalController.rLogger.finer("3570026: logicKeepAliveThread was interupted", interruptedException);
      }
    }
  }
}
