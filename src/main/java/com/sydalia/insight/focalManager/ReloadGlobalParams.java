/*
 * Server class that reloads the global parameters, may switch the debug issue based on the first
 * input line, and replies with success plus the debug issue now in force.
 */
package com.sydalia.insight.focalManager;

import com.sydalia.insight.commonutils.GeneralUtil;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.globalParams.GlobalParams;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class ReloadGlobalParams implements ServerClassInterface {
	public void serverClassFunction(ServerClassDataInterface data)
			throws Exception {

		GlobalParams.reloadtInstance();
		BufferedReader br = new BufferedReader(new InputStreamReader(
				data.getInputStream()));
		String debugIssue = br.readLine();
		GeneralUtil.safeClose(br);
		// drop the trailing character of the line; "0" if there is nothing left
		debugIssue = (debugIssue != null && debugIssue.length() > 1) ? debugIssue
				.substring(0, debugIssue.length() - 1) : "0";
		// After trimming, "12;" becomes "12" and sets issue 12. A one-character line becomes "0"
		// and sets issue 0. "ab;" is not numeric, so the debug issue is reloaded instead.
		if (debugIssue != null && StringUtils.isNumeric(debugIssue)) {
			PsiLog.setDebugIssue(Long.parseLong(debugIssue));
		} else{
			PsiLog.reloadDebudIssue();
		}

		PsiLog.logDebug(0L, "Reloading isfp global parameters"
				+ StringUtils.newLine()
				+ GlobalParams.getInstance().printAllParams());
		PsiLog.logDebug(0L, "New Debug Issue: "+PsiLog.getDebugIssue());
		OutputStream os = data.getOutputStream();
		// Each reply line ends with StringUtils.newLine(), and the stream is flushed but left
		// open.
		os.write(("+SUCCESS" + StringUtils.newLine()).getBytes());
		os.write(("+New Debug Issue: " + PsiLog.getDebugIssue() + StringUtils
				.newLine()).getBytes());
		os.flush();
	}

}
