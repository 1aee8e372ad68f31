/*
 * Runs a background database cleaner: it waits until a configured offset past local midnight and
 * then loops forever, calling RequestHandler.cleanDB on a pooled connection. Each pass resets the
 * cleaner status in FocalController and skips cleaning while the database status is "DOWN".
 * Otherwise it can lower the connection's priority around the clean. After each pass it records
 * the result and end time, then sleeps the interval minus the pass duration, so passes start about
 * one interval apart.
 */
package com.sydalia.pulse.pulsefocal.data;

import com.sydalia.pulse.pulsefocal.control.FocalController;
import com.sydalia.pulse.pulsefocal.logic.RequestHandler;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.util.logger.wrapper.LogServices;

import java.sql.Connection;
import java.util.GregorianCalendar;

public class Cleaner extends Thread
{
   /**
    * Time in milliseconds from the start of one cleaning pass to the start of the next.
    */
   protected long m_cleanInterval;
   /**
    * Offset in milliseconds from local midnight at which the first pass runs.
    */
   protected long m_cleanerStartTime;
   /**
    * When true, cleanDB runs between setConnectionLowPriority and setConnectionNormalPriority on
    * the same connection.
    */
   protected boolean useDeadlockPriority = true;
   
   public Cleaner( long cleanInterval, long cleanerStartTime, boolean deadlockPriority )
   {
      m_cleanInterval    = cleanInterval;
      m_cleanerStartTime = cleanerStartTime;
      useDeadlockPriority= deadlockPriority;
      setName( "Pulse thread cleaner" );
   }
   
   public void run()
   {
	   long procStartTime=0;
      try
      {
         GregorianCalendar midnight = new GregorianCalendar();
         midnight.set( GregorianCalendar.HOUR_OF_DAY, 0);
         midnight.set( GregorianCalendar.MINUTE,      0);
         midnight.set( GregorianCalendar.SECOND,      0);

         // Example: with a start offset of 7,200,000 (two hours) at 01:00 this gives 3,600,000; at
         // 03:00 it gives -3,600,000, and adding one day makes the wait 82,800,000, so the run is
         // at 02:00 the next day.
         long sleepTime = m_cleanerStartTime + midnight.getTimeInMillis() - new GregorianCalendar().getTimeInMillis();
         if ( sleepTime < 0 )
         {
            sleepTime += 24 * 3600 * 1000;
         }
         
         if( FocalController.rLogger.finerActive() )
         {
			 FocalController.rLogger.finer( "3560004: " + this.getName() +
										 " primary operation will be activated in  " +
										 Long.toString( sleepTime / 1000 ) + " seconds " );
         }
         
         sleep( sleepTime );
      }
      catch( InterruptedException ine )
      {
		  // An interrupt only ends the first wait early, and the loop then starts at once.
		  if( FocalController.rLogger.finerActive() )
		  {
			  FocalController.rLogger.finer( "3560005: Error in the database cleaner process", ine );
		  }
      }

      // Nothing in the loop breaks out, so each failure is logged and the next pass still follows.
      while ( true )
      {
         Connection conn = null;
         try
         {
            FocalController.initCleanerThreadStatus();
            
            // Taken here as well, so a pass skipped because the database is down still has a start
            // time for the wait below.
            procStartTime=System.currentTimeMillis();
            if (FocalController.getDbStatus()=="DOWN")
            {
                FocalController.rLogger.log( LogServices.CONFIG , "3560000" );
				FocalController.setCleanerThreadStatus(3, "Database is marked as down");
            }
            else
            {
				conn = DataController.getConnection();
				RequestHandler BL = new RequestHandler();
				
				if ( useDeadlockPriority )
				{
					BL.setConnectionLowPriority( conn );
				}
				// Taken again after the priority change, so the wait below is measured from the
				// start of cleaning.
				procStartTime=System.currentTimeMillis();
				BL.cleanDB( conn );
				if ( useDeadlockPriority )
				{
					BL.setConnectionNormalPriority( conn );
				}

				DataController.freeConnection( conn );
				conn = null;
				BL = null;
            }
            
         }
         catch( Exception sqle )
         {
            // Catches failures from getting the connection as well as from cleaning, so conn may
            // still be null when it is freed below.
            FocalController.setCleanerThreadStatus(1, "Failed running the cleaner thead proccess", sqle);
            FocalController.rLogger.log( LogServices.WARNING , "3560001", sqle );
            try
            {
               DataController.freeConnection( conn );
            }
            catch ( ConnectionPoolException exp )
            {
				FocalController.rLogger.finer( "3560015: Error during Free Connection operation", exp );
            }
         }

         try
         {
            if ( FocalController.rLogger.finerActive() )
            {
				FocalController.rLogger.finer( "3560002: " + this.getName() + " is going to sleep for " +
					                        Long.toString( m_cleanInterval / 1000 ) + " seconds " );
            }
            FocalController.updateCleanerResult();
            FocalController.setCleanerThreadEndTime();
            // Example: with an interval of 3,600,000 and a pass of 600,000 it sleeps 3,000,000; a
            // pass longer than the interval gives a negative value, which is raised to 0.
            long sleepTime=m_cleanInterval-(System.currentTimeMillis()-procStartTime);
            // A cleaning run longer than the interval leaves nothing to wait for
            sleep( Math.max( sleepTime, 0 ) );
         }
         catch( InterruptedException ine )
         {
			 // An interrupt here only shortens the wait, and the next pass starts at once.
			 if( FocalController.rLogger.finerActive() )
			 {
				 FocalController.rLogger.finer( "3560003: Error in the database cleaner process", ine );
			 }
         }
      }

   }
}
