/*
 * Process-wide registry that creates, stops, refreshes and reports on one VMCenter per configured
 * instance whose tech code is "VC", keyed by instance id in hashInstances. The bulk operations
 * walk the instance list from the configuration manager and act only on ids already in the map;
 * they catch and log each instance's failure so the loop carries on. Entries are added by
 * startVMCenter and removed only by stopInstance, so stop halts components but keeps the entries.
 * A configuration refresh re-runs init and then refreshes every center in the map.
 */
package com.sydalia.insight.agents.collector.virtualization;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.collector.CollectorRunTime;
import com.sydalia.end2end.collector.CollectorSingletonInterface;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.IVPUtils.IVPResult;
import com.sydalia.insight.agents.collector.configuration.InsightInstanceInfo;
import com.sydalia.insight.agents.collector.configuration.InsightInstancesManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class VMCenterManager implements CollectorSingletonInterface {
    private AppLogger logger;
    /**
     * Map membership, not VMCenter.started, decides what statusInstance reports and what stop,
     * refresh and dumpStatistics touch.
     */
    private Map<Long, VMCenter> hashInstances = new HashMap<Long, VMCenter>();
    private boolean bAlreadyInit = false;
    private boolean bFirstInit = true;
    
    private static VMCenterManager me;
    
    /**
     * Lazily creates and inits the single instance; it is synchronized so that concurrent first
     * calls build only one.
     */
    public static synchronized VMCenterManager getInstance() throws Exception {
    	if (me == null){
    		me = new VMCenterManager();
    		me.init();
    	}
    	return me;
    }
    
    
    private VMCenterManager(){	}
    
    /**
     * Returns the existing VMCenter for a known id, so starting twice is a no-op; a new center is
     * recorded in the map before it is run.
     */
    private VMCenter startVMCenter(InsightInstanceInfo instInfo) throws Exception {
    	VMCenter vmcenter = null;
    	long nInstanceID = instInfo.getInstanceID();
	    if ((vmcenter = hashInstances.get(nInstanceID))!=null)
	    	return vmcenter;
    	
   		vmcenter = new VMCenter(nInstanceID);
   		hashInstances.put(nInstanceID, vmcenter);
   		vmcenter.run();
   		logger.fine("starting VMCenter for Instance ID " + instInfo);
		return vmcenter;
    }
       
    public void stop(){
        InsightInstancesManager insts;
		try {
			insts = (InsightInstancesManager) BasicConfigurationManager.getConfManagerInstance().instances();
		} catch (Exception e) {
			logger.fine("could not find instances configuration" + e.getMessage());
			return;
		}

		// Only instances still present in the configuration are visited, so a map entry whose
		// instance has left the configuration is not stopped here.
		for (InsightInstanceInfo instInfo : (Collection<InsightInstanceInfo>)insts.getInstances()){
			try {

		    	if (instInfo.getTechCode().equals("VC")){
		    		VMCenter vmcenter = null;

		    		if ((vmcenter = hashInstances.get(instInfo.getInstanceID()))!=null) {
		    			logger.fine("stopping Instance ID " + instInfo);
		    			vmcenter.stop();
		    		}
		    	}
			} catch (Exception ex) {
				logger.severe(ex);
			} 
		}
    }
    
    public void refresh_all(){
        InsightInstancesManager insts;
		try {
			insts = (InsightInstancesManager) BasicConfigurationManager.getConfManagerInstance().instances();
		} catch (Exception e) {
			logger.fine("could not find instances configuration" + e.getMessage());
			return;
		}

		for (InsightInstanceInfo instInfo : (Collection<InsightInstanceInfo>)insts.getInstances()){
			try {

		    	if (instInfo.getTechCode().equals("VC")){
		    		VMCenter vmcenter = null;

		    		if ((vmcenter = hashInstances.get(instInfo.getInstanceID()))!=null) {
		    			logger.fine("refreshing Instance ID " + instInfo);
		    			vmcenter.refresh();
		    		}
		    	}
			} catch (Exception ex) {
				logger.severe(ex);
			} 
		}
    }
    
    public void refresh_server(String serverName, String serverId, String mode){
        InsightInstancesManager insts;
		try {
			insts = (InsightInstancesManager) BasicConfigurationManager.getConfManagerInstance().instances();
		} catch (Exception e) {
			logger.fine("could not find instances configuration" + e.getMessage());
			return;
		}

		for (InsightInstanceInfo instInfo : (Collection<InsightInstanceInfo>)insts.getInstances()){
			try {

		    	if (instInfo.getTechCode().equals("VC")){
		    		VMCenter vmcenter = null;

		    		// Needs a started center, because the inventory manager exists only after
		    		// VMCenterStarter finishes.
		    		if (((vmcenter = hashInstances.get(instInfo.getInstanceID()))!=null) && (vmcenter.started)) {
		    			logger.fine(mode + "ing "+serverName+" for VC " + instInfo);
		    			// Keeps the part before the first dot: "web01.corp.local" gives "web01",
		    			// and the appended dot still lets a dotless "web01" split to "web01".
		    			String[] sArr = serverName.concat(".").trim().split("\\.");
		    			String candidateVM = sArr[0];

		    			// Any mode other than "install" removes the VM.
		    			if(mode.equals("install")){
		    				vmcenter.inventoryManager.addI3VM(candidateVM, serverId);
		    			}
		    			else{
		    				vmcenter.inventoryManager.removeVM(candidateVM, true);
		    			}
		    		}
		    		else
		    			logger.fine("Cannot " + mode + " " + serverName + " for VC " + instInfo + " as it is not started yet");
		    	}
			} catch (Exception ex) {
				logger.severe(ex);
			} 
		}
    }
    

    public String statusInstance(InsightInstanceInfo instInfo){
		// Reports success as soon as an entry exists, even if its startup thread has not connected
		// yet.
		VMCenter vmcenter = hashInstances.get(instInfo.getInstanceID());
		if(vmcenter == null){
			logger.fine("VC " + instInfo + " is stopped");
			return "status stopped";
		}
		logger.fine("VC " + instInfo + " is up");
		return "status success";
    }
    
    public void stopInstance(InsightInstanceInfo instInfo){
		VMCenter vmcenter = hashInstances.get(instInfo.getInstanceID());
		if(vmcenter == null){
			logger.fine("VC " + instInfo + " does not have a statistics sampler");
			return;
		}
		vmcenter.stop();
		// Removing the entry lets a later startInstance create a fresh VMCenter for the same id.
		hashInstances.remove(instInfo.getInstanceID());

		logger.config("Stopped vmcenter agent for instance '" + instInfo.getInstanceName() + "'");

    }
    
    
    public void startInstance(InsightInstanceInfo instInfo) throws Exception{

    	if (instInfo != null) {
			logger.config("Starting vmcenter agent for instance '" + instInfo.getInstanceName() + "'");
			startVMCenter(instInfo);
		}
    }
    
    /**
     * Starts every configured "VC" instance; startVMCenter skips ids that are already known.
     */
    synchronized public void startAll(){
        InsightInstancesManager insts;
		try {
			insts = (InsightInstancesManager) BasicConfigurationManager.getConfManagerInstance().instances();
		} catch (Exception e) {
			logger.fine("could not find instances configuration" + e.getMessage());
			return;
		}

		for (InsightInstanceInfo instInfo : (Collection<InsightInstanceInfo>)insts.getInstances()){
			try {

		    	if (instInfo.getTechCode().equals("VC")){
		    		startInstance(instInfo);
		    	}
			} catch (Exception ex) {
				logger.severe(ex);
			} 
		}
    }



    public void setLogger(){
    
    	if ( logger == null ) {
    	    logger = new AppLogger("insight.agents.collector.vcenter");
    	}
    }
    
    public boolean init() throws Exception {
    	if ( bAlreadyInit )
    		return bAlreadyInit;
    	
        CollectorRunTime.getControlManager().addControllable(this);
        setLogger();
    
        if (bFirstInit) {
    	    bFirstInit = false;
        }
    	bAlreadyInit = true;
    	return true;
    }
    
	/**
	 * Clearing the flag re-runs init, which registers with the control manager again, before every
	 * known center is refreshed.
	 */
	public void refreshConf() throws Exception {
		bAlreadyInit = false;
		init();
		refresh_all();
	}

    public void	dumpStatistics() throws Exception {
    	Collection<VMCenter> vmcenters = hashInstances.values();
    	for ( VMCenter vmcenter : vmcenters ) {
    	    vmcenter.dumpStatistics();
    	}
    }
    
    @Override
	public void handleRefreshConf() throws Exception {
		refreshConf();
	}


	@Override
	public void runIVP(AbstractInstanceInfo instanceInfo, String agent,
			ArrayList<IVPResult> ivpResults, boolean printInstInfo) {
		// Instances with no VMCenter add no IVP results.
		VMCenter vmcenter = hashInstances.get(instanceInfo.getInstanceID());
		if (vmcenter != null)
			vmcenter.runIVP(instanceInfo, agent, ivpResults, printInstInfo);
	}

	
}
