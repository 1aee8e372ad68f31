package com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs;

import com.sydalia.ifweb.Shared.ConfigurationManager.ApptierEnvPair;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Holds all useful information about instance.
 * 
 *
 */
public class InstanceData {
	
	protected long instanceId;
	protected String instanceName;
	protected String serverName;
	protected String details;
	/**
	 * Null until setApptierEnvSet is called; containsApptierEnv and ConfigEntityData throw
	 * NullPointerException on such an instance.
	 */
	protected TreeSet<ApptierEnvPair> apptierEnvSet;
	protected String apptierEnvStr;
	protected long clusterId;
	protected long clusterApptierID;
	
	public InstanceData() {
	}
	
	public InstanceData(long instanceId) {
		this.instanceId = instanceId;
	}
	
	/**
	 * The internal ID of this instance
	 * @return
	 */
	public long getInstanceId() {
		return instanceId;
	}
	/**
	 * The internal ID of this instance
	 * @param instanceId
	 */
	public void setInstanceId(long instanceId) {
		this.instanceId = instanceId;
	}
	
	public long getClusterId() {
		return clusterId;
	}
	
	public void setClusterId(long clusterId) {
		this.clusterId = clusterId;
	}
	
	public long getClusterApptierID() {
		return clusterApptierID;
	}
	public void setClusterApptierID(long clusterApptierID) {
		this.clusterApptierID = clusterApptierID;
	}
	public String getInstanceName() {
		return instanceName;
	}
	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}
	public String getServerName() {
		return serverName;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	public String getDetails() {
		return details;
	}
	public void setDetails(String details) {
		this.details = details;
	}
	
	public TreeSet<ApptierEnvPair> getApptierEnvSet() {
		return apptierEnvSet;
	}
	public void setApptierEnvSet(TreeSet<ApptierEnvPair> apptierEnvSet) {
		this.apptierEnvSet = apptierEnvSet;
		// Keeps the cached string in step with the set; setApptierEnvStr can later overwrite it
		// independently.
		this.apptierEnvStr = ConfigDialogUtils.getApptierEnvString(this.apptierEnvSet);
	}
	
	public String getApptierEnvStr() {
		return apptierEnvStr;
	}
	public void setApptierEnvStr(String apptierEnvStr) {
		this.apptierEnvStr = apptierEnvStr;
	}
	
	
	/**
	 * Checks if this instance contains all the env/apptier pairs listed in the appEnvName String.
	 * Filtering is case insensitive
	 * 
	 * @param appEnvName  Env/apptier pairs to filter separated by comma
	 * 
	 * @return true if every env/apptier pair from the list exists in this instance, false otherwise (also for an empty list).
	 */
	public boolean containsApptierEnv(String appEnvName) {
		StringTokenizer tokenizer = new StringTokenizer(appEnvName, ",");
		LinkedList<String> appEnvToFilterList = new LinkedList<String>();
		
		while (tokenizer.hasMoreTokens()) {	
			appEnvToFilterList.add(tokenizer.nextToken().trim());
		}
		
		 return containsApptierEnv(appEnvToFilterList);
	}
	
	/**
	 * All-of match: every filter string must equal, ignoring case, the toString of some pair here.
	 * An empty list returns false.
	 */
	public boolean containsApptierEnv(List<String> appEnvToFilterList) {
		boolean singleTokenFound = false;
		boolean finalResult = false;
		Iterator<String> appEnvToFilterIter = appEnvToFilterList.iterator();
		
		while (appEnvToFilterIter.hasNext()) { // For all filter names
			Iterator<ApptierEnvPair> apptierEnvIter = this.apptierEnvSet.iterator();
			String apptierEnvToFind = appEnvToFilterIter.next();
			
			while (apptierEnvIter.hasNext()) { // For all Instance env/Apptier
				ApptierEnvPair appEnvPair = apptierEnvIter.next();
				
				if (appEnvPair.toString().equalsIgnoreCase(apptierEnvToFind)) { // Found in this instance
					singleTokenFound = true;
				}					
			}
			
			if (!singleTokenFound) {
				finalResult = false;
				break;
			}
				
			// Reached only when the token was found; reset the flag before checking the next
			// token.
			finalResult = true;
			singleTokenFound = false;
		}
		
		return finalResult;
	}
	
	/**
	 * Get the combined instance name and server name string
	 * @return
	 */
	protected String getInstanceServerStr() {
		return ConfigDialogUtils.getInstanceServerStr(this.instanceName, this.serverName);
	}
	
	
	
	
	@Override
	public String  toString() {
		StringBuilder retVal = new StringBuilder();
		
		retVal.append("Instance: " + getInstanceServerStr());
		retVal.append("\ninstanceId: " + this.instanceId);
		retVal.append("\ndetails: " + this.details);
		retVal.append("\napptierEnvStr: " + this.apptierEnvStr);
				
		return retVal.toString();
	}
}
