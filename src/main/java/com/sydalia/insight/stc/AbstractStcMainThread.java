/*
 * Repeats a cycle for as long as the focal controller reports it is up: reload STC data, refresh
 * the STS environment file and the completed-waiting-nodes map, check the license, then pass the
 * environment list to a subclass's runThreads. An exception in a cycle is logged and the loop
 * carries on, and each cycle ends by sleeping for the configured main wait time.
 */
package com.sydalia.insight.stc;

import com.sydalia.insight.commonutils.GeneralUtil;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.focalManager.controller.Controller;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.globalParams.EnvDefaults;
import com.sydalia.insight.shared.InsightDeltaTimer;
import com.sydalia.insight.stc.preCorrelation.CompletedWaitingNodesSingleton;
import com.sydalia.insight.stc.sts.StsDataSingleton;

import java.util.List;

public abstract class AbstractStcMainThread implements Runnable
{
	/**
	 * Cached license result: once it is true it is never checked again, while false causes a fresh
	 * check on every cycle.
	 */
	private boolean bIsSTCLicensed;
	
	public void run()
	{
		long timesliceInterval =  Env.get("tac-base-time", EnvDefaults.TAC_BASE_TIME);

		InsightDeltaTimer timer = new InsightDeltaTimer(0);

		while(Controller.getInstance().isFocalUp())
		{
			try
			{
				StcSingleton.loadData();
				List<String> envList = StcSingleton.getStcEnvsList();			
				StsDataSingleton.getInstance().updateEnvInTSCFile();
				CompletedWaitingNodesSingleton.getInstance().refreshMap();
				
				if (bIsSTCLicensed == false)
					bIsSTCLicensed = isLicensed();
				
				if (bIsSTCLicensed)
					runThreads(envList, timesliceInterval);
			}
			catch (Exception e)
			{
				PsiLog.logError(new PsiLogMsg("3010473"), e);
			}
			
			// Read on every cycle, so a changed setting takes effect on the next pass; the timer
			// is reset to this period, with 900000 as the default, before sleeping.
			long waitTime = Env.get("tac-main-wait-time", 900000);
			timer.resetMod(waitTime,waitTime);
			timer.sleep();
		}
	}

	protected abstract void runThreads(List<String> aEnvList, long timesliceInterval) throws Exception;

	protected boolean isLicensed()
	{
		boolean bSTCLicensed = false;
		
		try
		{
			if (GeneralUtil.validLicense("IS", "FP", "LST", null, null))
				bSTCLicensed = true;
		}
		catch (Exception e){
			PsiLog.logError(StringUtils.replaceParam("3010030", "Insight/SmartLink"), e);
		}
		
		return(bSTCLicensed);
	}
}
