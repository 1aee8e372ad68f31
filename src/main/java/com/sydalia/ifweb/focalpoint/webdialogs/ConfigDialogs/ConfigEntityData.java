package com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs;

import com.sydalia.ifweb.Shared.ConfigurationManager.ApptierEnvPair;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * 
 * This class holds information about a project's entity. An entity can be either an instance or a cluster.
 * If the entity is a cluster, instancesList contains all instances belonging to this cluster, allowing the user to drill down and access these instances.
 * 
 *
 */
public class ConfigEntityData {

	/**
	 * In case this entity is a cluster, this collection holds a list of all this cluster's instances. Otherwise, the collection consists of a single instance.
	 */
	protected LinkedList<InstanceData> instancesList = new LinkedList<InstanceData>();
	
	/**
	 * Indicates if this entity is an instance or a cluster
	 */
	protected boolean isCluster;
	
	/**
	 * Either the instance's name or the cluster's name, depending on entityType 
	 */
	protected String entityName;

	/**
	 * Type of this entity - either instance or cluster (@see ConfigDialogConsts).
	 */
	protected String entityType;
		
	/**
	 * The env/apptier pairs of all instances of this entity
	 */
	protected TreeSet<ApptierEnvPair> apptierEnvSet = new TreeSet<ApptierEnvPair>();
	
	/**
	 * A string representation of apptier set. Filled during the first call to getApptierEnvStr()
	 */
	protected String apptierEnvStr;
	
	/**
	 * The name of the server machine for this entity. If this is a cluster, the field is empty and
	 * the server machine name is retrieved from each instance.
	 */
	protected String serverName;
	
	protected long clusterID;
	
	protected long clusterApptierID;
	


	
	
	/**
	 * Creates a new entity with an instance in the instancesList
	 * @param clusterName The name of the cluster this instance belongs to. If this value is null, the new entity is an instance.
	 * @param instData The data of the instance
	 */
	public ConfigEntityData(String clusterName, InstanceData instData) {
		
		// The first instance is always kept, so instancesList is never empty after construction;
		// getDetails and getOneInstanceId rely on this.
		instancesList.add(instData);		
		
		// A null clusterName is the only thing that makes this entity an instance; an empty string
		// still makes it a cluster named "".
		if (clusterName == null) {
			this.isCluster = false;
			this.entityName = instData.getInstanceServerStr();
			this.entityType = ConfigDialogConsts.ENTITY_TYPE_INSTANCE;	
			this.serverName = instData.getServerName(); //Get the name from instance data since this is not cluster
			this.clusterID = 0; // This is not cluster 
			this.clusterApptierID = 0;
		} else {
			this.isCluster = true;
			this.entityName = clusterName;
			this.entityType = ConfigDialogConsts.ENTITY_TYPE_CLUSTER;
			this.serverName = ""; // This is cluster - server name is empty so that we'll not fetch it from here.
			// Cluster IDs come from the first instance only; instances added later are assumed to
			// share them and are not checked.
			this.clusterID = instData.getClusterId();
			this.clusterApptierID = instData.getClusterApptierID();
		}
		
		// Copies the pairs into this entity's own set, so later changes here do not touch the
		// instance's set. Throws NullPointerException if the instance's set was never assigned.
		this.apptierEnvSet.addAll(instData.getApptierEnvSet());
		// Marks the cached string as not built yet; getApptierEnvStr fills it on first use.
		this.apptierEnvStr = null;
	}
	
	/**
	 * Adds the instance data to this entity instances list.
	 * Use this method if this entity is a cluster
	 * @param instData
	 */
	public void addInstanceData(InstanceData instData) {		
		// No check that this entity is a cluster or that the instance is not already listed, so a
		// duplicate instance appears twice in getInstanceIdsConcated.
		this.instancesList.add(instData);
		// The set merge drops pairs already present, but apptierEnvStr is not reset, so a string
		// already cached by getApptierEnvStr leaves out pairs added afterwards.
		this.apptierEnvSet.addAll(instData.getApptierEnvSet());
	}
	
	
	/**
	 * In case this entity is a cluster, this collection holds a list of all this cluster's instances. Otherwise, the collection consists of a single instance.
	 */
	public LinkedList<InstanceData> getInstancesList() {
		// Returns the live list, not a copy, so callers' changes affect this entity.
		return this.instancesList;
	}

	/**
	 * In case this entity is a cluster, this collection holds a  list of all this cluster's instances. Otherwise, the collection consists of a single instance.
	 * @param instancesList
	 */
	public void setInstancesList(LinkedList<InstanceData> instancesList) {
		// Replaces the list without recomputing apptierEnvSet or the cached string; an empty list
		// makes getDetails and getOneInstanceId throw NoSuchElementException.
		this.instancesList = instancesList;
	}

	public boolean isCluster() {
		return isCluster;
	}

	public void setCluster(boolean isCluster) {
		this.isCluster = isCluster;
	}

	public String getEntityName() {
		return entityName;
	}



	public String getServerName() {
		return serverName;
	}



	/**
	 * Returned as text; an instance entity gives "0".
	 */
	public String getClusterID() {
		return String.valueOf(this.clusterID);
	}



	public String getClusterApptierID() {
		return String.valueOf(this.clusterApptierID);
	}


	/**
	 * The env/apptier pairs of all instances of this entity
	 */
	public TreeSet<ApptierEnvPair> getApptierEnvsSet() {
		return apptierEnvSet;
	}

	/**
	 * The env/apptier pairs of all instances of this entity
	 * @param apptierEnvSet
	 */
	public void setApptierEnvsSet(TreeSet<ApptierEnvPair> apptierEnvSet) {
		this.apptierEnvSet = apptierEnvSet;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}



	public String getEntityType() {
		return entityType;
	}



	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}
	
	/**
	 * Returns a string representation of the environments names and their apptier(comma separated).
	 * @return
	 */
	public String getApptierEnvStr() {
		// Built once and cached; setApptierEnvsSet and addInstanceData do not clear the cache.
		if (this.apptierEnvStr == null) { // We've never built this string - do it now
			this.apptierEnvStr = ConfigDialogUtils.getApptierEnvString(this.apptierEnvSet);
		}
		
		return this.apptierEnvStr;
	}
	
	/**
	 * For entities that are instances - return the value from the instance details.
	 * For entities that are clusters - we will use the first instance information.
	 * @return
	 */
	public String getDetails() {
		// Throws NoSuchElementException if instancesList has been replaced by an empty list.
		return this.instancesList.getFirst().getDetails();
	}
	
	/**
	 * Checks if this entity contains all the env/apptier pairs listed in the appEnvName String.
	 * Filtering is case insensitive
	 * @param appEnvName  Env/apptier pairs to filter separated by comma
	 * 
	 * @return true if every env/apptier pair from the list exists in this entity, false otherwise (also for an empty list).
	 */
	public boolean containsApptierEnv(String appEnvName) {
		// Tokens are trimmed, so "a , b" matches "a" and "b"; empty tokens between commas are
		// skipped by StringTokenizer.
		StringTokenizer tokenizer = new StringTokenizer(appEnvName, ",");
		LinkedList<String> appEnvToFilterList = new LinkedList<String>();
		
		while (tokenizer.hasMoreTokens()) {	
			appEnvToFilterList.add(tokenizer.nextToken().trim());
		}
		
		 return containsApptierEnv(appEnvToFilterList);
	}
	
	/**
	 * All-of match: every filter string must equal, ignoring case, the toString of some pair in
	 * this entity. An empty list returns false. Example: filter [X, Y] with pairs {X} stops at Y
	 * and returns false.
	 */
	public boolean containsApptierEnv(List<String> appEnvToFilterList) {
		boolean singleTokenFound = false;
		boolean finalResult = false;
		Iterator<String> appEnvToFilterIter = appEnvToFilterList.iterator();
		
		while (appEnvToFilterIter.hasNext()) { // For all filter names
			Iterator<ApptierEnvPair> apptierEnvIter = this.apptierEnvSet.iterator();
			String apptierEnvToFind = appEnvToFilterIter.next();
			
			while (apptierEnvIter.hasNext()) { // For all Entity env/Apptier
				ApptierEnvPair appEnvPair = apptierEnvIter.next();
				
				// Keeps scanning after a hit; the flag only needs to become true once.
				if (appEnvPair.toString().equalsIgnoreCase(apptierEnvToFind)) { // Found in this entity
					singleTokenFound = true;
				}					
			}
			
			if (!singleTokenFound) {
				finalResult = false;
				break;
			}
				
			// Set true per matched token and reset the flag for the next token; the result stays
			// true only if no token fails.
			finalResult = true;
			singleTokenFound = false;
		}
		
		return finalResult;
	}
	
	/**
	 * Get the IDs of all instances for this entity separated by comma.
	 * @return
	 */
	public String getInstanceIdsConcated() {
		// Example: instances with IDs 4 and 9 give "4,9"; no instances give "".
		Iterator<InstanceData> instIter = this.instancesList.iterator();
		StringBuilder sb = new StringBuilder();
		boolean firstTime = true;
		
		while (instIter.hasNext()) {
			InstanceData instData = instIter.next();
			
			if (!firstTime)
				sb.append(",");
			
			firstTime = false;
			sb.append(String.valueOf(instData.getInstanceId()));			
		}
		
		return sb.toString();
	}
	
	/**
	 * Returns the first instance's ID; throws NoSuchElementException on an empty list.
	 */
	public String getOneInstanceId() {
		instancesList.getFirst().getInstanceId();
		return String.valueOf(instancesList.getFirst().getInstanceId());
	}
	
	@Override
	public String  toString() {
		StringBuilder retVal = new StringBuilder();
		
		retVal.append("Entity: " + this.entityName);
		retVal.append("\nentityType: " + this.entityType);
		// Shows null until getApptierEnvStr has been called once.
		retVal.append("\napptierEnvStr: " + this.apptierEnvStr);
		retVal.append("\ninstancesList: " + this.instancesList);
		
		return retVal.toString();
	}
	
	
}
