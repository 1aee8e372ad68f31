/*
 * Picks the smartlink manager for an instance and a requested type: STC with SMT enabled yields
 * the remote or local STC manager depending on remote mode, and TAC with TAC enabled yields a TAC
 * manager. Any other combination returns null, so callers must check the result.
 */
package com.sydalia.ifweb.Collector.SmartLinkManager;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.collector.OutputManager.AbstractRemoteOutputManager;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;

public class SmartLinkManagerFactory {
	public static final int TYPE_STC = 0;
	public static final int TYPE_TAC = 1;
	
	public static AbstractSmartLinkManager getSmartLinkManager(WebInstanceInfo instanceInfo, 
			long summaryBranchPeriod, long maxSummaryDelay, long maxCorrelaitionDelay, 
			long filterDataFlushTO, AbstractRemoteOutputManager outputManager, int type) throws Exception{
		if(instanceInfo.isSmartLinkSMTEnabled() && type == TYPE_STC){
			if(BasicConfigurationManager.isRemoteMode()) {
				return new StcRemoteSmartLinkManager(instanceInfo, summaryBranchPeriod, maxSummaryDelay, maxCorrelaitionDelay, filterDataFlushTO, outputManager);
			}
			else {
				return new StcSmartLinkManager(instanceInfo, summaryBranchPeriod, maxSummaryDelay, maxCorrelaitionDelay, filterDataFlushTO);
			}
		}
		else if(instanceInfo.isSmartLinkTACEnabled() && type == TYPE_TAC){
			// The TAC manager receives only the slice period; the delay settings and output
			// manager are not passed on.
			return new TacSmartLinkManager(instanceInfo, summaryBranchPeriod);
		}
		
		return null;
	}
}
