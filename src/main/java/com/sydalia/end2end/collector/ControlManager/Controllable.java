/*
 * Declares the operations a controlled component offers: reload its configuration, stop, dump
 * statistics, and run an IVP check whose results are appended to the caller's list.
 */
package com.sydalia.end2end.collector.ControlManager;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.shared.IVPUtils.IVPResult;

import java.util.ArrayList;

public interface Controllable
{
	public void handleRefreshConf() throws Exception ;
	public void stop();
	public void dumpStatistics() throws Exception ;
	public void runIVP(AbstractInstanceInfo instanceID, String agent,
			ArrayList<IVPResult> ivpResult, boolean printInstInfo) ;			
}
