package com.sydalia.pulse.pulsefocal.logic;

import com.sydalia.pulse.pulseInfra.multiThreads.mtq.Bulk;
import com.sydalia.pulse.pulseInfra.multiThreads.mtq.MTQTask;
import com.sydalia.pulse.pulsefocal.control.FocalController;
import com.sydalia.pulse.pulsefocal.data.Inserter;
import com.sydalia.pulse.pulsefocal.util.Util;
import com.sydalia.pulse.pulsefocal.xml.Elements;
import com.sydalia.shared.util.logger.wrapper.LogServices;

import java.util.Iterator;

/**
 * Worker task for one bulk of reports. It waits while RequestHandler.lockFlag is set and while the
 * database is DOWN or insertion is FAIL, then updates node history, inserts the bulk and acts on
 * the inserter's status code.
 */
public class ReportsHandlerMTQTask extends MTQTask
{
	ReportsHandler m_rh;
	Object rhTasksLock;
	final long SLEEP_TIME_BETWEEN_TWO_RETRIES = 5000;

	// Constructor
	public ReportsHandlerMTQTask(ReportsHandler rh)
	{
		m_rh = rh;
		// Taken from the handler, so every task built for the same ReportsHandler waits on one
		// shared monitor.
		rhTasksLock = rh.getRhTasksLock();
	}

	public void handle(Bulk bulk) 
	{		
		// Set the queue status to Available as the task is getting executed..
		FocalController.setReportsHandlerQueueStatus("QUEUE_AVAILABLE");
		
		if (FocalController.rLogger.finestActive())
		{
			   FocalController.rLogger.finest("3570096: in handle of RHMTQTask");
		}
		
		// Set the Thread Name		
		Thread.currentThread().setName("Reports Handler Worker Thread");
		
		// Loop and Sleep until the 'Lock' variable is false...
		boolean sleepFlag = false;
		// Polls every 5 seconds for as long as the flag stays set. An interrupt is only logged,
		// and polling continues.
		while(RequestHandler.lockFlag)
		{
			sleepFlag = true;
			FocalController.rLogger.log(LogServices.CONFIG,"3560060",new Object[] { "5"});
			try
			{
				Thread.sleep(SLEEP_TIME_BETWEEN_TWO_RETRIES);
			}
			
			catch(InterruptedException ine)
			{
				FocalController.rLogger.finer("3560061: Error in the Inserter process",ine);
			}			
		}

		if(sleepFlag)
		{
			FocalController.rLogger.log(LogServices.CONFIG,"3560062");
		}

		if(FocalController.getDbStatus().equalsIgnoreCase("DOWN") || FocalController.getInsertionStatus().equalsIgnoreCase("FAIL"))
		{
			FocalController.rLogger.log(LogServices.WARNING,"3570097");
			// wait() releases the monitor and both statuses are re-read every 5 seconds. The loop
			// exits only when the database is not DOWN and insertion is not FAIL. Interrupts are
			// swallowed.
			synchronized(rhTasksLock)
			{
				// Sleep the thread until the database comes UP..
				while(FocalController.getDbStatus().equalsIgnoreCase("DOWN") || FocalController.getInsertionStatus().equalsIgnoreCase("FAIL"))
				{
					try
					{
						rhTasksLock.wait(SLEEP_TIME_BETWEEN_TWO_RETRIES);
					}

					catch(InterruptedException ex)
					{
					}
				}
			}
		}

		/*
		 * Since we have already retrieved the bulk, we will handle it here.
		 */
		
		long currentTime = Util.getCurrentTime(); //get current time		
		// The time is read once, so every report in the bulk gets the same history timestamp.
		Iterator<?> bulkIterator = bulk.iterator(); //start iterating over the bulk of elements
		Elements report;
		
		while (bulkIterator.hasNext()) {
			report = (Elements)bulkIterator.next(); //fetch the XML report of this Metric
			// A failing report is logged and skipped. The rest of the bulk is still processed and
			// still inserted.
			try{

				//send this xml report to update node history at MGA
				Nodes.updateHistory(report, currentTime);

			}catch (Exception mgaException){
				if(FocalController.rLogger.finerActive())
				{
					FocalController.rLogger.log(LogServices.FINER,"3570098: Reports Handler failed to Update historical data for Sample in the MGA ", mgaException);
				}
			}//catch
		}//while

		
		/*
		 * Since we have already updated the historical data, we will send it for insertion at SQL table.
		 */
				
		Inserter inserter = new Inserter(Util.reportsHandlerMaxBatchSize,Util.reportsHandlerNumberOfRetries);
		// 0 is success. 1 and 2 requeue the bulk and set the status that holds the next task in
		// the wait loop above. 3 drops the bulk. Any other value does nothing.
		int inserterStatus = inserter.handle(bulk);
		
		switch(inserterStatus) 			
		{
			case 0:
				if (FocalController.rLogger.finestActive())
				{
					FocalController.rLogger.finest("3570099: Reports Handler Insertion success.");
				}

				FocalController.setInsertionStatus("SUCCESS");

				// Samples are updated only after a successful insertion, in a second pass over the
				// same bulk.
				bulkIterator = bulk.iterator();
				while(bulkIterator.hasNext()) {
					report = (Elements)bulkIterator.next();
					try{

						//send this xml report to update node attributes & Metric attributes at MGA
						Nodes.updateSample(report);

					}catch (Exception mgaException){
						if(FocalController.rLogger.finerActive())
						{
							FocalController.rLogger.finer("3570100: Reports Handler failed to Update Sample in the MGA :", mgaException);
						}
					}//catch
				}//while

				break;

			case 1:
				FocalController.setInsertionStatus("FAIL");				
				// Insert the BULK back
				m_rh.addReports(bulk,true);
				break;

			case 2:
				FocalController.setDbStatus("DOWN");
				// Insert the BULK back
				m_rh.addReports(bulk,true);			
				break;

			case 3:
				//Only log the failure here, the bulk is not inserted back
				FocalController.rLogger.log(LogServices.INFO,"3570101");
				break;			
		} // end - switch
		

	} // end - function
}
