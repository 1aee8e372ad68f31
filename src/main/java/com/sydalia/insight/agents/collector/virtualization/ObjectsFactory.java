/*
 * Maps a virtualization center type code to the concrete connector, inventory manager, event
 * collector, statistics collector and performance manager, so that callers such as VMCenterStarter
 * build one matching set per center. Every method switches on the same code, and only the VMware
 * constant has an implementation; any other code yields null.
 */
package com.sydalia.insight.agents.collector.virtualization;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.insight.agents.collector.Constants;
import com.sydalia.insight.agents.collector.configuration.VCInsightInstanceInfo;
import com.sydalia.insight.agents.collector.virtualization.connection.ConnectionManager;
import com.sydalia.insight.agents.collector.virtualization.connection.ConnectionParams;
import com.sydalia.insight.agents.collector.virtualization.connection.DurableConnector;
import com.sydalia.insight.agents.collector.virtualization.inventory.InventoryManager;
import com.sydalia.insight.agents.collector.virtualization.statistics.PerformanceManagerInterface;
import com.sydalia.insight.agents.collector.virtualization.statistics.StatisticsCollector;
import com.sydalia.insight.agents.collector.virtualization.vmware.VMWareConnector;
import com.sydalia.insight.agents.collector.virtualization.vmware.VMWareEventCollector;
import com.sydalia.insight.agents.collector.virtualization.vmware.VMWareInventoryManager;
import com.sydalia.insight.agents.collector.virtualization.vmware.VMWarePerformanceManager;
import com.sydalia.insight.agents.collector.virtualization.vmware.VMWareStatisticsCollector;

public class ObjectsFactory {

	// vcType 10 is VMware
	public static DurableConnector getConnector (int vcType, ConnectionParams params, ConnectionManager cm) {
		switch (vcType){
			case Constants.VC.CFG_VC_TYPE_VMWARE : 
				return new VMWareConnector(params, cm);
			default :
				return null;
		}
	}

	/**
	 * The inventory manager needs the performance manager, so that one has to be created first.
	 */
	public static InventoryManager getInventoryManager (int vcType, VCInsightInstanceInfo instInfo, ConnectionManager cm, PerformanceManagerInterface perfManager, AppLogger logger) throws Exception {
		switch (vcType){
			case Constants.VC.CFG_VC_TYPE_VMWARE : 
				return new VMWareInventoryManager(cm, perfManager, instInfo, logger);
			default :
				return null;
		}
	}

	/**
	 * The returned collector is a loop task; the caller runs it on its own thread.
	 */
	public static EventCollector getEventCollector (int vcType, VCInsightInstanceInfo instInfo, ConnectionManager cm, InventoryManager inventory) throws Exception {
		switch (vcType){
			case Constants.VC.CFG_VC_TYPE_VMWARE : 
				return new VMWareEventCollector(instInfo, cm, inventory);
			default :
				return null;
		}
	}

	
	/**
	 * Takes both the performance manager and the inventory manager built earlier for the same
	 * center.
	 */
	public static StatisticsCollector getStatisticsCollector (int vcType, VCInsightInstanceInfo instInfo, ConnectionManager cm, PerformanceManagerInterface perfManager, InventoryManager inventory) throws Exception {
		switch (vcType){
			case Constants.VC.CFG_VC_TYPE_VMWARE : 
				return new VMWareStatisticsCollector(instInfo, cm, perfManager, inventory);
			default :
				return null;
		}
	}

	/**
	 * VMCenterStarter builds this first, because the inventory manager and the statistics
	 * collector depend on it.
	 */
	public static PerformanceManagerInterface getPerformanceManager(int vcType, VCInsightInstanceInfo instInfo, ConnectionManager cm, AppLogger logger) throws Exception {
		switch (vcType){
			case Constants.VC.CFG_VC_TYPE_VMWARE : 
				return new VMWarePerformanceManager(instInfo, cm, logger);
			default :
				return null;
		}
	}
}
