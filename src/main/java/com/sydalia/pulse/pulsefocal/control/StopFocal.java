package com.sydalia.pulse.pulsefocal.control;

import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.sentry.SentryIndication;

/**
 * This is a server class used to shut down a focal.
 */
public class StopFocal implements ServerClassInterface 
{
	/**
	 * Handles a shut down request
	 */
	@Override
	public void serverClassFunction(ServerClassDataInterface data) throws Exception
	{
		try
		{
		    if (FocalController.rLogger.finerActive())
		        FocalController.rLogger.finer("3555018: Recieved a request from AdminPoint to shut down Inform/Alerts FocalPoint");
		    // Backup exit: if stopFocal hangs, this thread forces the JVM to exit after 5 seconds.
		    Thread terminationThread = new Thread() {
		        @Override
		        public void run() {
		        try {
                    // wait five seconds before exiting
                    Thread.sleep(5000); 
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
		        FocalController.rLogger.finer("3555019: shutting down Focal point using System.exit(0)");
		        System.exit(0);
		    	}
		    };
			terminationThread.start();
			stopFocal();
			// Exits at once after a normal shutdown; if stopFocal throws, the exception is logged
			// and the termination thread ends the process instead.
			System.exit(0);
		}
		catch(Exception e)
		{
			FocalController.rLogger.log(LogServices.WARNING, "3555020", e);	
		}
	}
	
	public static void stopFocal() {
		// Remove the sentry, then shut down the focal point
		new SentryIndication("pulse", "PF", "FP").remove();
		
		FocalController.shutdown();
	}
	
	public static void main( String[] args ) {
		stopFocal();
	}
}
