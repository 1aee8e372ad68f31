/*
 * Base loop task that, on each pass while the virtualization center connection is up, pulls events
 * from a subclass, attributes each one to a VM instance id and forwards the records to an STS
 * activity table. The constructor stores the connection, instance id and inventory, then runs
 * init, which registers with the control manager and builds the StsDataManager with the event
 * table; refreshConf re-runs that setup. doTask resolves machine names through the
 * InventoryManager, picks a single id with calcVMInstanceId and sends the whole batch at the end
 * of the pass.
 */
package com.sydalia.insight.agents.collector.virtualization;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.collector.CollectorLoopTask;
import com.sydalia.end2end.collector.CollectorRunTime;
import com.sydalia.end2end.collector.InputManager.QueueReader;
import com.sydalia.end2end.collector.InputManager.QueueReaderSettings;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.IVPUtils.IVPResult;
import com.sydalia.insight.agents.collector.configuration.VCInsightInstanceInfo;
import com.sydalia.insight.agents.collector.virtualization.connection.ConnectionManager;
import com.sydalia.insight.agents.collector.virtualization.inventory.InventoryManager;
import com.sydalia.shared.util.sts.StsDataManager;

import java.util.ArrayList;

public abstract class EventCollector extends CollectorLoopTask {

// Input vars
	protected ConnectionManager cm;
	
	/**
	 * Used in init to look the configuration up again, there only to log the configured center
	 * type.
	 */
	protected long InstanceID;
		
// Local vars
	protected QueueReader queueReader;
	protected QueueReaderSettings queueReaderSettings;
	protected StsDataManager stsDataManager;
	
// External classes
	InventoryManager inventory;
	
	
	/**
	 * Subclasses append the events gathered this pass to the supplied empty list; an exception
	 * thrown here ends the pass before anything is sent.
	 */
	protected abstract void getEvents(ArrayList<VirtEvent> events) throws Exception;

	public EventCollector(VCInsightInstanceInfo instInfo, ConnectionManager cm, InventoryManager inventory) throws Exception {
		this.cm = cm;
		this.InstanceID = instInfo.getInstanceID();
		this.inventory = inventory;
		
		init();
	}
	
	protected boolean init() throws Exception {
		// The flag turns repeated calls into no-ops until refreshConf clears it.
		if ( bAlreadyInit )
			return bAlreadyInit;

		VCInsightInstanceInfo instInfo = (VCInsightInstanceInfo)BasicConfigurationManager.getConfManagerInstance().instances().getByID(InstanceID);
				
		this.queueReader = null;
		this.queueReaderSettings = null;
		CollectorRunTime.getControlManager().addControllable(this);
		setLogger();
		this.stsDataManager = new StsDataManager();
		
		stsDataManager.addActivityTable(VirtEvent.getTableSTS(),  VirtEvent.getTableColumnsSTS());
		
		logger.fine("initing event collecotr VCenter Type is '" + instInfo.getVCenterTypeAsStr() + "'");
		
		bAlreadyInit = true;
		
		return true;
	}

	@Override
	public void dumpStatistics() throws Exception {
	}

	@Override
	public void runIVP(AbstractInstanceInfo abstractinstanceinfo, String s, ArrayList<IVPResult> arraylist, boolean flag) {
	}

	@Override
	protected void afterLoop() throws Exception {
	}

	@Override
	protected void beforeLoop() throws Exception {

	}

	@Override
	protected void doTask() throws Exception {
		
		ArrayList<VirtEvent> events = new ArrayList<VirtEvent>();
		
		// While connected, the loop is set to run again without pausing; without a connection
		// nothing is fetched on this pass.
		if (cm.isConnected()){
			setTimeToSleep(0L);
			setNoSleep (true);
		} else {
			// no connection: retry in a minute
			setTimeToSleep(60000L);
			setNoSleep (false);
			logger.fine("in events do task and no connection found for " + InstanceID + " ");
			return;
		}		

		getEvents(events);
		
		for (VirtEvent anEvent : events){
			
			// Each name lookup happens only when the event marks that role as relevant; otherwise
			// that id stays 0.
			long origInstId = (anEvent.isRelevantForVM()?inventory.retrieveI3InstanceIdByName(anEvent.getVM()):0L);
			
			anEvent.setSourceMachineInstId((anEvent.isRelevantForSourceMachine()?inventory.retrieveI3InstanceIdByName(anEvent.getSourceMachine()):0L));
			anEvent.setDestMachineInstId((anEvent.isRelevantForDestMachine()?inventory.retrieveI3InstanceIdByName(anEvent.getDestMachine()):0L));
		
			anEvent.setVMInstId(calcVMInstanceId(origInstId, anEvent.getSourceMachineInstId(), anEvent.getDestMachineInstId()));
			
			// Events with no resolvable machine are dropped rather than written.
			if (anEvent.getVMInstId()==0){
				continue;
			}
			
			String record = anEvent.createRecordSTS();
			// The STS record text may span several lines, and each line becomes one element passed
			// to the table.
			String[] rec = record.split("\n");
			
			logger.fine("wrote event " + anEvent.eventData);
			logger.fine("wrote event record " + record);
			
			// The record is keyed by the resolved VM instance id.
			stsDataManager.addActivityRecord(VirtEvent.getTableSTS(), (int)anEvent.getVMInstId(), anEvent.getSTSTS(), rec);
			
		}


		// Sent once per pass after the loop, so sendData is still called when there were no events
		// or all of them were dropped.
		stsDataManager.sendData();
		
	}
	
	/**
	 * Applies an inventory change named by the event, compared case-insensitively; Rename and Move
	 * pass the destination machine as the second argument, and any other value is ignored.
	 */
	protected void performSpecialAction(VirtEvent anEvent) throws Exception {
		if (anEvent.getSpecialAction()==null)
			return;
		
		if (anEvent.getSpecialAction().equalsIgnoreCase("Remove"))
			inventory.removeVM(anEvent.getVM(), false);
		else if (anEvent.getSpecialAction().equalsIgnoreCase("Rename"))
			inventory.renameVM(anEvent.getVM(), anEvent.getDestMachine());
		else if (anEvent.getSpecialAction().equalsIgnoreCase("Move"))
			inventory.moveVM(anEvent.getVM(), anEvent.getDestMachine());
		
	}
	
	/**
	 * Prefers the VM's own id, then the source machine's, then the destination's. For example, (0,
	 * 17, 42) gives 17 and (5, 17, 42) gives 5, while (0, 0, 0) logs and returns 0 so that doTask
	 * skips the event.
	 */
	protected long calcVMInstanceId(long VMId, long sourceMachineInstId,
			long destMachineInstId) throws Exception {
		
		if (VMId==0){
			if (sourceMachineInstId!=0)
				return sourceMachineInstId;
			if (destMachineInstId!=0)
				return destMachineInstId;
		} else {
			return VMId;
		}
		logger.fine("failed to calc vm id for "); 
		return 0;
	}

	@Override
	public void refreshConf() throws Exception {
		// Clearing the flag forces init to rebuild the StsDataManager and register with the
		// control manager again.
		bAlreadyInit = false;
		init();
	}

    protected void setLogger() {
        logger = new AppLogger("insight.agents.collector.vcenter");
    }
	
}
