/*
 * Base class for per-environment correlation workers; each one holds an environment id and a
 * timeslice interval. The worker loops while the controller is up and the environment's type is
 * SMT. When the STC component is not enabled, it sleeps until the timer's next timing delta;
 * otherwise it calls the subclass's doCorrelation. Exceptions are logged and swallowed so the loop
 * keeps going.
 */
package com.sydalia.insight.stc;

import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.focalManager.controller.Controller;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.globalParams.EnvDefaults;
import com.sydalia.insight.shared.InsightTimer;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.time.PsDateFormat;

public abstract class AbstractStcThread implements Runnable
{
	protected long timesliceInterval;
	protected long timeToSleep;
	protected String envId;

//-----------------------------------------------------------------------------	
	public AbstractStcThread(String anEnvId, long aTimesliceInterval)
	{
		this.envId = anEnvId;
		this.timesliceInterval = aTimesliceInterval;
		// This renames the thread that runs the constructor, which is the thread that later runs
		// run() only if the object is built on that same thread.
		Thread.currentThread().setName(this.getClass().getSimpleName() + " env=" + this.envId);
	}
	
//-----------------------------------------------------------------------------	
	public void run() 
	{	
		long deltaTime = Env.get("tac-delta-time", EnvDefaults.TAC_DELTA_TIME);
		long timeBetweenRetries = Env.get("tac-time-between-retries", EnvDefaults.TAC_TIME_BETWEEB_RETRIES);
		int retriesNum = Env.get("tac-retries-num", EnvDefaults.TAC_RETRIES_NUM);
		InsightTimer timer = new InsightTimer(this.timesliceInterval,deltaTime,timeBetweenRetries,retriesNum);
			
		// Checked before each pass, so the worker ends once the environment is gone from
		// StcSingleton or its type is no longer SMT.
		while (Controller.getInstance().isFocalUp()
				&& StcSingleton.getEnvType(this.envId) != null
				&& StcSingleton.getEnvType(this.envId).equals("SMT"))
		{
			try
			{
				if (!Controller.getInstance().isComponentEnaled("STC"))
				{
					// Get next TAC run time
					this.timeToSleep = timer.getNextTimingDelta();
					PsiLog.log(PsiConstants.PSI_STC_DBG, "SmartLink next run will be at I3 Time: " + PsDateFormat.format(I3Time.getTime() + this.timeToSleep), "AbstractStcThread.java", "run()");
					Thread.sleep(this.timeToSleep);
				}
				else
					doCorrelation();
			} 
			catch (Exception e)
			{
				PsiLog.logError("3010326", e);
			} 
		}
	}
	
	//-----------------------------------------------------------------------------	
	protected abstract void doCorrelation();
}
