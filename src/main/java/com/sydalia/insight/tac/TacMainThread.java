package com.sydalia.insight.tac;

import com.sydalia.insight.commonutils.GeneralUtil;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.focalManager.controller.Controller;
import com.sydalia.insight.shared.InsightDeltaTimer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Thread running tac, working by 15 minute intervals, starting a tac thread per environment.
 *  
 *
 */

public class TacMainThread extends Thread 
{
	/**
	 * Weak references allow finished environment threads to be collected; a cleared entry is
	 * replaced by a new thread.
	 */
	Map<String,WeakReference<TacThread>> threadsMap = new HashMap<String,WeakReference<TacThread>>();
	boolean isSMTLicensed = false;
	
	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public void run() 
	{
		while (Controller.getInstance().isFocalUp()) 
		{
			InsightDeltaTimer timer =new InsightDeltaTimer(0); 
			// Sets the wait before the work so that each cycle is aligned to a 15-minute boundary.
			timer.resetMod(15*60*1000, 15*60*1000);

			try 
			{
				// Make sure to load the info from registry to singleton
				TacSingleton.loadData();
				
				int[] allTacEnvs = TacSingleton.getTacEnvId();

				// The license is checked again each cycle until it passes once, and is not checked
				// after that.
				if (!isSMTLicensed) //Check is SMT licensed
				{
					isSMTLicensed = isLicenseced();
				}								
				
				if (isSMTLicensed)
				{
					for (int i=0; i<allTacEnvs.length; i++)
					{
						String envId = String.valueOf(allTacEnvs[i]);
						if (this.threadsMap.containsKey(envId)) // the key already exists
						{
							WeakReference<TacThread> wr = 
								this.threadsMap.get(envId);
								
							Thread envThread = wr.get();
											
							if (envThread == null)
							{// means the weakReference has been cleared by the GC
								threadsMap.remove(envId);
							}
							else
							{// means the weakReference has not been cleared yet
	
								if (envThread.isAlive())
								{
									// At most one live thread runs per environment; a new thread
									// starts only when the previous one has finished or been
									// collected.
									continue;
								}
							}
						} // if (this.threadsMap.containsKey
							
						TacThread tacThread = new TacThread(Integer.valueOf(envId));
						tacThread.start();
											
						threadsMap.put(envId, new WeakReference<TacThread>(tacThread));
					}// for (int i=0
				}// if (isSMTLicensed)
			}// try
			catch (Exception e)
			{
				PsiLog.logError(new PsiLogMsg("3010334"),e);
				
			}
			
			// The timer is reset again here so the sleep ends at the next 15-minute boundary after
			// the work.
			timer.resetMod(15*60*1000, 15*60*1000);
			timer.sleep();
			
		} // while (Controller.getInstance().isFocalUp())
	}
	
	
	
	/**
	 * This methods check if Insight/SmartLink is liceneced.
	 * @return
	 */
	boolean isLicenseced()
	{
		boolean bSMTisLicensed = false;
		try
		{
			if(GeneralUtil.validLicense("IS", "FP", "LST", null, null)) 
			{
				bSMTisLicensed = true;
			}
		}
		catch(Exception e)
		{
			PsiLog.logError(StringUtils.replaceParam("3010030","Insight/SmartLink"),e);
		}

		return bSMTisLicensed;
	}	
}
