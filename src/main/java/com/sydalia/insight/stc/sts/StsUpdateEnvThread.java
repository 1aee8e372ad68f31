package com.sydalia.insight.stc.sts;

import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.focalManager.controller.Controller;
import com.sydalia.insight.stc.StcSingleton;
import com.sydalia.insight.stc.preCorrelation.AutoTuningManager;
import com.sydalia.insight.stc.preCorrelation.CompletedWaitingNodesSingleton;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import java.io.PrintStream;

public class StsUpdateEnvThread implements Runnable, ServerClassInterface{

	/**
	 * This Thread periodically (every 15 minutes) reloads the STC data set
	 * so that new Entry Points are picked up.
	 */
	@Override
	public void run() {
		AutoTuningManager autoTuningManager = AutoTuningManager.getInstance();

		// Each error is logged and the loop goes on; after a failure the thread still waits
		// before retrying.
		while (Controller.getInstance().isFocalUp()){
			try {
				StcSingleton.loadData();
				StsDataSingleton.getInstance().updateEnvInTSCFile();
				CompletedWaitingNodesSingleton.getInstance().refreshMap();
				autoTuningManager.updateThreshold();
				Thread.sleep(1000*60*15);
			} catch (InterruptedException e) {
				PsiLog.logError("3010512", e);
				e.printStackTrace();
			} catch (Throwable e) {
				PsiLog.logError("3010512", e);
				e.printStackTrace();
				try {
					Thread.sleep(1000*60*15);
				} catch (InterruptedException ie) {
					PsiLog.logError("3010512", ie);
				}
			}
		}
	}

	public void serverClassFunction(ServerClassDataInterface aDataObject) throws Exception {

		// The request content is read but not used; the call always does a full reload.
		aDataObject.getXml();

		StcSingleton.loadData();
		StsDataSingleton.getInstance().updateEnvInTSCFile();
		//report completed progress to the caller
		PrintStream out = new PrintStream(aDataObject.getOutputStream());
		out.println("+PROGRESS");
		// The progress lines are the reply to the caller and report the work as complete.
		out.println("+100 100");

	}

}
