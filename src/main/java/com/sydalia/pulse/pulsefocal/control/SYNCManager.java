package com.sydalia.pulse.pulsefocal.control;

import com.sydalia.pulse.pulsefocal.inform.InformController;
import com.sydalia.pulse.pulsefocal.inform.Point;
import com.sydalia.pulse.pulsefocal.logic.InstanceAppCache;
import com.sydalia.pulse.pulsefocal.logic.RequestHandler;
import com.sydalia.pulse.pulsefocal.util.PssException;
import com.sydalia.pulse.pulsefocal.util.Util;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.sync.DataProvider.DstRequestNotifyOnly;
import com.sydalia.shared.util.sync.SyncComm.DstMsgHandlerNotifyOnly;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class SYNCManager is the thread that activates the actual synchronization.
 * Each received synchronization event starts a new instance of SYNCManager
 * in its own thread to continue the sync process.
 */
public class SYNCManager extends DstMsgHandlerNotifyOnly implements Runnable 
{
	/**
	 * Table names
	 */
	final String INSTANCE = "PS_INCE_INSTANCE";
	final String CONNECTION = "PS_INIC_INST_CONNECTION";
	final String INSTALLATION = "PS_INLL_INSTALLATION";
	final String DOWNTIME = "PS_INDC_DOWNTIME_CALENDAR";
	final String ENVIRONMENT = "PS_INEN_ENVIRONMENT";
	final String APPTIER = "PS_INAP_APP_TIER";
	final String DEPENDENCY = "PS_INID_INSTANCE_DEPENDENCY";
	final String PROCESS_AVAILABILITY = "PS_ISPV_PROC_AVAIL_VIEW";
	final String INSTANCE_APPTIER = "PS_INII_INSTANCE_APPTIER";
	
	public final String INIT_SYNC_REQUEST = "<root name=\"FOCAL\"><request id=\"4000\" desc=\"perform point init sync\"/></root>";
	public final String DOWNTIME_SYNC_REQUEST = "<root name=\"FOCAL\"><request id=\"4004\" desc=\"perform point downtime sync\"/></root>";
    // Sync thread statistics.
    private static volatile int syncRequestsThreadCounter = 0;       // number of threads running at any time
    private static volatile int maxSyncRequestsThreadCounter = 0;    // max number of synchronice threads running at any time
    private static volatile long startTime = 0;                      // start time of last synch thread
    private static volatile long endTime = 0;                        // end time of last sync thread
    private static volatile long totalSyncRequestsThreadCounter = 0; // total number of threads ever created

    // Sync thread statistics accessors.
    public static int getSyncRequestsThreadCounter() {
        return syncRequestsThreadCounter;
    }
    public static long getTotalSyncRequestsThreadCounter() {
        return totalSyncRequestsThreadCounter;
    }
    public static int getMaxSyncRequestsThreadCounter()
    {
        return maxSyncRequestsThreadCounter;
    }
    
    public static long getStartTime() {
        return startTime;
    }
    public static long getEndTime() {
        return endTime;
    }
    
    private DstRequestNotifyOnly m_data;
	
	/**
	 * Constructor calls the default super constructor of DstMsgHandlerNotifyOnly
	 */
	public SYNCManager()
	{
		//default constructor
	}

	/**
	 * Constructor that is used to pass handleEvent's data parameter.
	 * @param newData 
	 */
	public SYNCManager(DstRequestNotifyOnly newData)
	{
		m_data = newData;
	}
	
	/**
	 * Creates a new thread with a new SYNCManager holding the received data
	 * to perform the actual synchronization work in that thread.
	 * 
	 * @param data The original table to be synchronized.
	 */
	@Override
	public void handleEvent(DstRequestNotifyOnly data)
	{
	    // The instance that receives the event only dispatches; each event gets its own
	    // SYNCManager and thread, so handleEvent returns at once and several syncs can run
	    // concurrently.
	    SYNCManager sync = new SYNCManager(data);
        Thread t = new Thread(sync);
		t.start();	    
	}
	
	/**
	 * The main work of this thread, which is the actual synchronization
	 * of the table that raised the event.
	 */
	@Override
	public void run()
	{
		try
		{
            // increase the number of created threads and number of threads currently running
            totalSyncRequestsThreadCounter++;
            // These counters are volatile but ++ and -- are not atomic, so concurrent sync threads
            // can lose updates.
            syncRequestsThreadCounter++;

            // startTime and endTime are shared by all sync threads, so they describe whichever
            // thread touched them last; endTime equals startTime while that thread is still
            // running.
            startTime = Util.getCurrentTime();
            endTime = startTime;

            // The thread name carries the total counter, so log lines can be tied to a specific
            // sync request.
            Thread.currentThread().setName( Thread.currentThread() + ":SYNCManager:current request:" + totalSyncRequestsThreadCounter + ":");

            if( syncRequestsThreadCounter > maxSyncRequestsThreadCounter ) {
                maxSyncRequestsThreadCounter = syncRequestsThreadCounter; // not atomic - could still be wrong
            }

			// Table names are matched case-insensitively; any name not listed gives -1 and falls
			// to the default branch, which only logs.
			int syncTable = getTableCode( m_data.getSourceTable() );
			if (FocalController.rLogger.finerActive())
				FocalController.rLogger.finer("3555021: Received SYNC event for table:" + m_data.getSourceTable() );
			
			// Codes 1, 2, 3, 7 and 8 send the full init sync to every point, code 4 sends only the
			// downtime sync, and codes 5, 6 and 9 refresh the local instance application cache
			// without contacting points.
			switch(syncTable)
			{
			  case 1:
			  case 2:
			  case 3:
			  case 7:
			  case 8:	
                  activate( INIT_SYNC_REQUEST );
                  break;
			  case 4:
			      activate( DOWNTIME_SYNC_REQUEST );
			      break;
			      
			  case 5:
			  case 6:	
			  case 9:
			     // refresh the instance application cache after a change
			      InstanceAppCache.getInstance().updateInstanceAppCache();
			      break;
			      
			  default: 
			      if (FocalController.rLogger.finerActive())
			       FocalController.rLogger.config("3555023: No table found for SYNC operation");
			}
			
		}
		catch(PssException e)
		{
			if (FocalController.rLogger.finerActive())
				FocalController.rLogger.finer("Unable to complete Inform/Alerts sync process.");
			FocalController.rLogger.log(LogServices.WARNING, "3555022", e);
		} 
		catch(Exception e)
		{
			FocalController.rLogger.log(LogServices.WARNING, "3555022", e);
		}
		finally {// decrement the number of running threads and set the end time
            // Runs on every exit path, including exceptions, so the running-thread count returns
            // to its value before this thread started.
            syncRequestsThreadCounter--;
            endTime = Util.getCurrentTime();
		}
	}

	/**
	 * Method for transforming the table name to the table code.
	 * 
	 * @param tableName full name of the table.
	 * @return the table code, or -1 if the table is unknown.
	 */
	private int getTableCode(String tableName) 
	{
		// A null source table throws here; the resulting exception is caught by the generic
		// handler in run and logged.
		if (tableName.equalsIgnoreCase(INSTANCE))
		{
			return 1;
		}
		else if (tableName.equalsIgnoreCase(CONNECTION))
		{
			return 2;
		}
		else if (tableName.equalsIgnoreCase(INSTALLATION))
		{
			return 3;
		}
		else if (tableName.equalsIgnoreCase(DOWNTIME))
		{
			return 4;
		}
		else if (tableName.equalsIgnoreCase(ENVIRONMENT))
		{
			return 5;
		}
		else if (tableName.equalsIgnoreCase(APPTIER))
		{
			return 6;
		}
		else if (tableName.equalsIgnoreCase(DEPENDENCY))
		{
			return 7;
		}
		else if (tableName.equalsIgnoreCase(PROCESS_AVAILABILITY))
		{
			return 8;
		}
		else if (tableName.equalsIgnoreCase(INSTANCE_APPTIER))
		{
			return 9;
		}

		return -1;
	}

	/**
	 * Method that is called to send the sync request to every point,
	 * sleeping between the points.
	 */
	public void activate(String request) throws PssException 
	{
		try
		{
		// The points map is refreshed before iterating so that points added or removed since the
		// last sync are taken into account.
		InformController.pointsManager.refreshPointsMap();
		
		// perform sync in sorted order if available, otherwise in points map order
		  Iterator pointsIterator;
		  List<Point> sortedPoints = new ArrayList<Point>();
		 
		  sortedPoints =  InformController.pointsManager.sortForSync();
		  
		  // sortForSync may return null, in which case points are visited in the map's own
		  // iteration order.
		  if(sortedPoints != null){
			   pointsIterator =  sortedPoints.iterator();
		   }
		   else{
		   pointsIterator = InformController.pointsManager.getPointsMap().values().iterator();
		   } 
		RequestHandler logic =  new RequestHandler() ;  
		logic.initSTSNodes();
			
		Point point = null;
		   while (pointsIterator.hasNext())
		   {
			   point = (Point)pointsIterator.next();
		InformController.pointsManager.sendSYNC(point.getInstallationId(), request);	
		  if (FocalController.rLogger.finestActive())
				FocalController.rLogger.finest("SYNC Thread is going to sleep for " + Util.syncInterval/1000 + " seconds.");
		// Sleeps syncInterval milliseconds after each point, so one activation takes at least
		// points x interval; with 10 points and a 5000 ms interval that is 50 seconds.
		Thread.sleep(Util.syncInterval);
		   }

		}
		catch(Exception e)
		{
			 // Every failure, including an interrupt during sleep, is rethrown as the same
			 // PssException, and the original cause is not attached.
			 throw new PssException(22222, "SyncManager.activate", 
                "Unable to complete Inform/Alerts sync process."); 	
		}
	}

}
