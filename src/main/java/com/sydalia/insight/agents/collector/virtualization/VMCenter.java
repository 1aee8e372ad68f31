/*
 * Holds the per-center components (connection, performance and inventory managers, inventory
 * sampler, event and statistics collectors) for one configured instance. doTask does not build
 * them itself; it hands this object to a VMCenterStarter on a new thread, which fills in the
 * package-visible fields and sets started once all of them are running. stop and refresh act only
 * on what that thread has built, and VMCenterManager reads inventoryManager and started directly.
 */
package com.sydalia.insight.agents.collector.virtualization;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.collector.CollectorOneTimeTask;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.IVPUtils.IVPParameter;
import com.sydalia.end2end.shared.IVPUtils.IVPResult;
import com.sydalia.insight.agents.collector.configuration.VCInsightInstanceInfo;
import com.sydalia.insight.agents.collector.virtualization.connection.ConnectionManager;
import com.sydalia.insight.agents.collector.virtualization.inventory.InventoryManager;
import com.sydalia.insight.agents.collector.virtualization.inventory.InventorySampler;
import com.sydalia.insight.agents.collector.virtualization.statistics.PerformanceManagerInterface;
import com.sydalia.insight.agents.collector.virtualization.statistics.StatisticsCollector;

import java.util.ArrayList;

public class VMCenter extends CollectorOneTimeTask
{
	protected long nInstanceID;
	protected String sI3Root;
	/**
	 * True only after VMCenterStarter has started every component; refresh and
	 * VMCenterManager.refresh_server check it.
	 */
	boolean started = false;
	
	PerformanceManagerInterface performanceManager;
	InventoryManager inventoryManager;
	InventorySampler inventorySampler;
	EventCollector eventCollector;
	StatisticsCollector statisticsCollector;
	ConnectionManager ConnectionManager;
	
    
	public VMCenter (long nInstanceID) throws Exception {
	    super();
	    this.nInstanceID = nInstanceID;
	}
	
	public boolean init() throws Exception {
		if ( bAlreadyInit) 
            return true;
		
		setLogger();
		
	    sI3Root = BasicConfigurationManager.getConfManagerInstance().getLocalI3Root();

	    bAlreadyInit = true;
	    return true;
	}
		
	public void doTask()
	{
		VMCenterStarter starter = new VMCenterStarter(this);
		// Startup runs on a separate thread named with the instance id, so doTask returns at once,
		// before the connection is made.
		new Thread(starter, "VCStarter" + nInstanceID).start();
    }
	


	protected void setLogger() {
        logger = new AppLogger("insight.agents.collector.vcenter");
    }
    
	public void dumpStatistics() throws Exception
	{
	    // nothing to do yet
	}
	
	
	/**
	 * Fills the "additional" parameter that matches the %additional% token in the IVP description,
	 * naming the instance only when asked to.
	 */
	private void addAdditionalIVPParam(IVPResult result, boolean printInstInfo, AbstractInstanceInfo instInfo) 
	{
		if(printInstInfo) 
		{
			result.addParameter(new IVPParameter("additional", "(instance: "+instInfo.getInstanceName()+")"));
		}
		else 
		{
			result.addParameter(new IVPParameter("additional", ""));
		}
	}

	public void runIVP(AbstractInstanceInfo instanceInfo, String agent, ArrayList<IVPResult> ivpResults, boolean printInstInfo){
    	
        VCInsightInstanceInfo instInfo = null;
		try {
			instInfo = (VCInsightInstanceInfo) BasicConfigurationManager.getConfManagerInstance().instances().getByID(nInstanceID);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	if (!instInfo.ivpEnabled)
    		return;
    	
		// A null connection manager means startup has not yet reached the connection step, so no
		// result is added.
		if (ConnectionManager!=null && !ConnectionManager.isConnected()) {
	
			String description = "Could not connect to VCenter. Make sure the VCenter is up and all action items were performed.%additional%";
			IVPResult result = new IVPResult("3527", description);
            addAdditionalIVPParam(result, printInstInfo, instInfo);
            ivpResults.add(result);
            return;
			
		}

    
    }
	
	
	/**
	 * Any component may still be null if startup failed or has not finished, hence the checks; the
	 * connection and the managers are left as they are.
	 */
	public void stop(){
		if (inventorySampler!=null)
			inventorySampler.stop();
		if (eventCollector!=null)
			eventCollector.stop();
		if (statisticsCollector!=null)
			statisticsCollector.stop();
	}

	public void refresh() throws Exception {
		// Before startup completes both managers may be null, so the refresh is skipped.
		if(started){
			inventoryManager.refresh();
			performanceManager.refresh();
		}
		
	}
	
}
