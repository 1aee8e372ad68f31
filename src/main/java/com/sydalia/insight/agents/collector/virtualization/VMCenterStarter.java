/*
 * One-shot startup for a single VMCenter, run on its own thread by VMCenter.doTask. It loads the
 * instance's configuration and opens the connection; only if that connection is up does it build
 * the components through ObjectsFactory in dependency order, storing each on the VMCenter as it
 * goes. started becomes true only after the last component starts, and on any failure it stays
 * false and this task does not retry.
 */
package com.sydalia.insight.agents.collector.virtualization;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.collector.CollectorOneTimeTask;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.IVPUtils.IVPResult;
import com.sydalia.insight.agents.collector.configuration.InsightInstanceInfo;
import com.sydalia.insight.agents.collector.configuration.VCInsightInstanceInfo;
import com.sydalia.insight.agents.collector.virtualization.connection.ConnectionManager;
import com.sydalia.insight.agents.collector.virtualization.inventory.InventorySampler;

import java.util.ArrayList;

public class VMCenterStarter extends CollectorOneTimeTask
{
	VMCenter vmCenter;
	public VMCenterStarter(VMCenter vmCenterToStart){
		vmCenter = vmCenterToStart;
	}
	
	protected void setLogger()
    {
        logger = new AppLogger("insight.agents.collector.vcenter");
    }
    
    public boolean init() throws Exception
	{
	    setLogger();
	    return true;
	}
		
	public void doTask()
	{
		// Reset first so that refresh and refresh_server ignore this center while startup is in
		// progress.
		vmCenter.started = false;
		VCInsightInstanceInfo vcInfo = null;
		
		try {
			InsightInstanceInfo iif = (InsightInstanceInfo)BasicConfigurationManager.getConfManagerInstance().instances().getByID(vmCenter.nInstanceID);
			if( iif == null )
	        {
	            logger.severe("3010704", "Failed to retrieve Insight Instance Info object by id '%s'.", new Object[]{Long.valueOf(vmCenter.nInstanceID)});
	            return;
	        }
			// The cast requires that the instance was configured as a virtualization center entry.
			vcInfo = (VCInsightInstanceInfo)iif;
		} catch (Exception e1) {
			e1.printStackTrace();
			logger.severe(e1);
			return;
		}

		/*
		 * initiate the connector (not valid if VC is down)
		 */
		vmCenter.ConnectionManager = new ConnectionManager(vcInfo.type, vcInfo.connectionParams, logger, false);
		
		// A failed connection ends startup with no components built, so VMCenter.stop has nothing
		// to stop.
		if (!vmCenter.ConnectionManager.isConnected()){
			logger.severe ("3010700", "Failed to establish connection with Virtualization Center %s.", new Object[]{vcInfo.getInstanceName()});
			return;
		}
		
		try {
			
			/*
			 * initiate the Performance Manager 
			 * one per VC
			 */
			vmCenter.performanceManager = ObjectsFactory.getPerformanceManager(vcInfo.type, vcInfo, vmCenter.ConnectionManager, logger);
			// The performance manager comes first because the inventory manager and the statistics
			// collector take it as an argument.
			vmCenter.performanceManager.init();
			
			/*
			 * initiate the Inventory Manager
			 * one per VC
			 */
			vmCenter.inventoryManager = ObjectsFactory.getInventoryManager(vcInfo.type, vcInfo, vmCenter.ConnectionManager, vmCenter.performanceManager, logger);
			vmCenter.inventoryManager.init();
			
			/*
			 * initiate the Inventory Sampler
			 * one per VC
			 */
			vmCenter.inventorySampler = new InventorySampler(vcInfo, vmCenter.ConnectionManager, vmCenter.inventoryManager);
			// The sampler, event collector and statistics collector all read the inventory
			// manager, so it is initialised before them.
			vmCenter.inventorySampler.start();
			
			/*
			 * initiate the Event Collector
			 * one per VC
			 */
			vmCenter.eventCollector = ObjectsFactory.getEventCollector(vcInfo.type, vcInfo, vmCenter.ConnectionManager, vmCenter.inventoryManager);
			
			// The event collector is a loop task and runs on its own thread, named with the
			// instance id.
			new Thread(vmCenter.eventCollector, "VCEvents" + vcInfo.getInstanceID()).start();
			
			/*
			 * initiate the Statistics Sampler
			 * one per VC
			 */
			vmCenter.statisticsCollector = ObjectsFactory.getStatisticsCollector(vcInfo.type, vcInfo, vmCenter.ConnectionManager, vmCenter.performanceManager, vmCenter.inventoryManager);
			vmCenter.statisticsCollector.start();
			vmCenter.started = true;
		} catch( Exception e )
        {
		    // A null from ObjectsFactory for an unsupported type, or a failing init, lands here;
		    // components already started keep running and remain on the VMCenter for stop.
		    logger.severe(e);
		    vmCenter.started = false;
        }
	}

	@Override
	public void dumpStatistics() throws Exception {
		
	}

	@Override
	public void stop() {
		
	}

	@Override
	public void runIVP(AbstractInstanceInfo instanceInfo, String agent, ArrayList<IVPResult> ivpResults, boolean print) {
		
	}

}
