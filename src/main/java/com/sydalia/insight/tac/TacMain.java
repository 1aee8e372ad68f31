/*
 * Starts the tac component, either from the command line or through the component interface, by
 * launching a background TacMainThread under a fixed name.
 */
package com.sydalia.insight.tac;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.focalManager.controller.ComponentInterface;

/**
 * Insight Tac
 * 
 *
 */

public class TacMain implements ComponentInterface
{
	public static void main(String[] args)
	{
		try 
		{
			TacMain tacMain = new TacMain();
			tacMain.startComponent();
		} 
		catch (Exception e) 
		{
			// Startup errors are only printed here, so main still returns normally.
			e.printStackTrace();
		} 
	}

	/**
	 * @see com.sydalia.insight.focalManager.controller.ComponentInterface#startComponent()
	 */
	public void startComponent() throws InsightException 
	{
		TacMainThread mainThread = new TacMainThread();
    	mainThread.setName("TacMainThread");
    	// start returns at once, so startComponent never blocks its caller while the thread runs
    	// its loop.
    	mainThread.start();		
	}

	/**
	 * @see com.sydalia.insight.focalManager.controller.ComponentInterface#stopComponent()
	 */
	public void stopComponent() throws Exception 
	{
	}

}
