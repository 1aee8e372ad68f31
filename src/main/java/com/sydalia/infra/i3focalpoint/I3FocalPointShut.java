/*
 * Shutdown hook registered once startup is far enough along. On JVM exit it backs up all data
 * queues once and then announces the JVM as down. The static flag lets other code ask whether
 * shutdown has begun.
 */
package com.sydalia.infra.i3focalpoint;

import com.sydalia.infra.sts.core.collector.DataQueueFactory;
import com.sydalia.shared.util.agents.JvmUtil;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.time.EnhancedTime;

/**
 * Called on JVM shutdown to perform last actions before JVM shuts down.
 */
public class I3FocalPointShut extends Thread
{
	private static volatile boolean m_shutdownStarted = false;

    //----------------------------------------------------------
    // Public
    //----------------------------------------------------------
	public void run()
	{
	    System.out.println(new EnhancedTime().getTimeForTextMessage()+" Shutdown hook starting");
		shut();
        System.out.println(new EnhancedTime().getTimeForTextMessage()+" Shutdown hook done");
	}

	
	/**
	 * Called on shutdown of JVM; runs only once.
	 */
	static public synchronized void shut()
	{
		if(m_shutdownStarted)
		{
			return;
		}
				
		try
		{	
			// The flag is set before the backup, so a throwing backup still counts as started and
			// any later call returns at once. The down announcement runs even when the backup
			// throws.
			m_shutdownStarted = true;
			DataQueueFactory.backupAllQueues();
		}
		catch(Throwable t)
		{
			PssInternalException.printMessageStackTrace(t);
		}
		
		JvmUtil.announceJVMDown(I3FocalPointMain.MY_AGENT_NAME);
	}
	
	
	public static boolean isI3fpShut()
	{
		return m_shutdownStarted;
	}
}
