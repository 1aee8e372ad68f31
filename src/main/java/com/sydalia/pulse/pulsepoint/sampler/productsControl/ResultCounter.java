/*
 * Counts consecutive failed sample reports for one product and raises a suspect flag once the
 * count reaches maxFailsAllowed; isAvailable reacts to that flag with a probe. The count is
 * cleared by a success report below the limit or by reset, which stateUpdated calls after every
 * probe.
 */
package com.sydalia.pulse.pulsepoint.sampler.productsControl;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;

public class ResultCounter
{
	// Resource logger
	private static LogServices rlogger = LogWizard.getLogger("com.sydalia.alerts.informpoint.sampler.productsControl.ResultCounter",
															 "PU", 
															 "PUPNT", 
															 true);	

	private boolean suspect = false;
	private int failsCounter = 0;
	private int maxFailsAllowed;
	
	public ResultCounter(int maxFailsAllowedParam)
	{
		maxFailsAllowed = maxFailsAllowedParam;
		
		if (rlogger.finerActive())
        {
			rlogger.finer("3523200: Resulst counter created");
        }
	}

	public int getMaxFailsAllowed()
	{
		return maxFailsAllowed;
	}

	public synchronized boolean isSuspect()
	{
		return suspect;
	}

	public synchronized void sampleResult(boolean result)
	{
		if (!result)
		{
			if (rlogger.finerActive())
            {
				rlogger.finer("3523201: Sample failure received");
            }

			failsCounter++;
			
			// With maxFailsAllowed 3, the third consecutive failure sets suspect. With 0, the
			// first failure sets it.
			if (failsCounter >= maxFailsAllowed)
			{
				suspect = true;
			}
		}
		else
		{
			if (rlogger.finerActive())
            {
				rlogger.finer("3523202: Sample success received");
            }

			// There is no need to reset in case that product 
			// was checked and considered to be unavailable.
			// Success report received might be temporary
			if (failsCounter < maxFailsAllowed)
			{
				reset();
			}
		}
		
		// For JUnit tests only
		if (ProductsControlManager.runMode == ProductsControlManager.JUNIT_MODE)
		{
			if (ProductsControlManager.JUnitSleepTime > 0)
			{
				// Simulate sampling time
				try
				{
					Thread.sleep(ProductsControlManager.JUnitSleepTime);
				}
				catch (InterruptedException e)
				{
					System.err.println("JUnit sleep interrupted");
				}
			}
		}
	}

	public synchronized void reset()
	{
		failsCounter = 0;
		suspect = false;
	}
}
