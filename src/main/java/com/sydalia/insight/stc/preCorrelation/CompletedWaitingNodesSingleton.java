package com.sydalia.insight.stc.preCorrelation;

import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.globalParams.EnvDefaults;
import com.sydalia.insight.stc.STCLogger;
import com.sydalia.insight.stc.StcSingleton;
import com.sydalia.insight.stc.preCorrelation.statistics.StatisticsManager;
import com.sydalia.insight.stc.sts.StsDataSingleton;
import com.sydalia.insight.stc.sts.TimeSliceAndEnvironmentData;
import com.sydalia.shared.util.time.I3Time;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Holds completed nodes waiting per environment, keyed env id, then time slice (sorted ascending),
 * then root id, to a list of nodes. All public mutators are synchronized on the single instance.
 */
public final class CompletedWaitingNodesSingleton {
	private static CompletedWaitingNodesSingleton completeWaitingNodesSingelton;
	private long deleteOldNodeThreshold;
	private int maxamountCompNodesMB;//MB!
	private int maxRecordCountMemoryBased;
	private int nodeCount;
	private long lastUpdateNodeCount = 0;
	
	static{
		completeWaitingNodesSingelton = new CompletedWaitingNodesSingleton();
	}
	
	private CompletedWaitingNodesSingleton(){
		super();
		deleteOldNodeThreshold = Env.get("stc.refresh-env-in-complete-waiting-list-threshold-in-milis",EnvDefaults.REFRESH_ENV_THRESHOLD_IN_MILIS);//Convert from milis to seconds
		// The setting is in milliseconds; integer division truncates before rounding, so 90000
		// becomes 90 and 1500 becomes 1, not 2. The result is compared with time slices in
		// seconds.
		deleteOldNodeThreshold = Math.round(deleteOldNodeThreshold/1000);
		maxamountCompNodesMB =Env.get("stc.max-amount-records-saved-from-complete-trans-in-mb",EnvDefaults.MAX_AMOUNT_COMPLETE_RECORDS_SAVED_IN_MB);
		initMaxRecordsCountMemoryBased();
	}
	
	public static CompletedWaitingNodesSingleton getInstance(){
		return completeWaitingNodesSingelton;
	}
	
	private Map<String, SortedMap<Long, Map<String,List<SmartLinkDetailedNode>>>> envsNodesMap = new HashMap<String, SortedMap<Long, Map<String,List<SmartLinkDetailedNode>>>>();
	
	public synchronized void addNode(String envId, long currentTimeSlice, SmartLinkDetailedNode detailedNode){
		//Add node to map. if exist, add; else, create new key and value which is empty new list.
		//first check if this node isn't older than the threshold. if true, it shouldn't be add to 'BETEN'		
		if (detailedNode.timeSlice + deleteOldNodeThreshold < currentTimeSlice){
			if (STCLogger.getLogger("com.sydalia.insight.focal.RecordsFlow").isDebugLevelFine()){
				STCLogger.getLogger("com.sydalia.insight.focal.RecordsFlow").fine("env:["+envId+"],Slice ["+currentTimeSlice+"] --- Won't add again to BETEN " + detailedNode.getAsStringForLog());
			}
			return;
		}
		// Recounting walks the whole map, so it runs at most once per 60 seconds of slice time;
		// between recounts nodeCount is stale and ignores nodes added or removed since.
		if (lastUpdateNodeCount ==0 || lastUpdateNodeCount<=currentTimeSlice-60) {//Update only every 1 min so there won't be an overhead
			lastUpdateNodeCount = currentTimeSlice;
			nodeCount = countNodes();
		}
		//Update statistics
		StatisticsManager.getStatisticsManager().setWaitingCompleteNodes(nodeCount,currentTimeSlice);
		// When the stale count reaches the limit, whole oldest time slices across all environments
		// are dropped, not single nodes. Slices are dropped one at a time and the nodes recounted
		// until the count is below the limit.
		if (nodeCount>=maxRecordCountMemoryBased){ //Too many waiting nodes - drop the oldest timeslices
			while (nodeCount>=maxRecordCountMemoryBased && !envsNodesMap.isEmpty()){
				removeOldestTSFromObject();
				nodeCount = countNodes();
			}
		}
		// The env entry must exist before addNodeToMapWhenEnvExist, which reads it without a null
		// check.
		if (envsNodesMap.containsKey(envId)){
			SortedMap<Long, Map<String,List<SmartLinkDetailedNode>>> tsEnvMap = envsNodesMap.get(envId);
			 addNodeToMapWhenEnvExist(envId, detailedNode);
		}else{
			Map<String, List<SmartLinkDetailedNode>> rootColorMap = new HashMap<String,List<SmartLinkDetailedNode>>();
			SortedMap<Long, Map<String, List<SmartLinkDetailedNode>>> tsEnvMap = new TreeMap<Long, Map<String, List<SmartLinkDetailedNode>>>();
					
			List<SmartLinkDetailedNode> list = new LinkedList<SmartLinkDetailedNode>();
			list.add(detailedNode);
			rootColorMap.put(detailedNode.rootId, list);
			tsEnvMap.put(detailedNode.timeSlice,rootColorMap);
			envsNodesMap.put(envId, tsEnvMap);
		}//Creating the inner map.
	}
	
	private void addNodeToMapWhenEnvExist(String envId, SmartLinkDetailedNode detailedNode){
		Map<Long,Map<String,List<SmartLinkDetailedNode>>> tsEnvMap = envsNodesMap.get(envId);
		String rootId = detailedNode.rootId;
		long timeslice = detailedNode.timeSlice;
		if (tsEnvMap.containsKey(timeslice)){ //make sure
			Map<String,List<SmartLinkDetailedNode>> rootColorMap = tsEnvMap.get(timeslice);
			if (rootColorMap.containsKey(rootId)){					
				rootColorMap.get(rootId).add(detailedNode);
			}else{
				List<SmartLinkDetailedNode> list = new LinkedList<SmartLinkDetailedNode>();
				list.add(detailedNode);
				rootColorMap.put(rootId,list);
			}
		}
		else{
			Map<String,List<SmartLinkDetailedNode>> rootColorMap = new HashMap<String,List<SmartLinkDetailedNode>>();
			List<SmartLinkDetailedNode> list = new LinkedList<SmartLinkDetailedNode>();
			list.add(detailedNode);
			rootColorMap.put(rootId,list);
			tsEnvMap.put(timeslice, rootColorMap);
		}
	}
	
	/**
	 * Returns every stored node of the environment, oldest slice first, after dropping roots in
	 * filteredList, and removes the environment. An unknown environment yields an empty list.
	 */
	public synchronized List<SmartLinkDetailedNode> getAndRemoveNodes(String envId, Set<String> filteredList,TimeSliceAndEnvironmentData oneTSenv){
		//make sure we won't send FILTERED roots for DB. Trying to remove them first.
		List<SmartLinkDetailedNode> returnedList = new LinkedList<SmartLinkDetailedNode>();
		SortedMap<Long, Map<String,List<SmartLinkDetailedNode>>> returnedMap;
		if (envsNodesMap.containsKey(envId)){
			// Filtered roots are removed before collecting so they are never returned.
			updateEnvFromFilteredList(envId,filteredList);
			returnedMap =  envsNodesMap.get(envId);
			for (Long timeslice: returnedMap.keySet()){
				Map<String,List<SmartLinkDetailedNode>> rootsMap = returnedMap.get(timeslice);
				for (String rootId: rootsMap.keySet()){
					List<SmartLinkDetailedNode> rootLst = rootsMap.get(rootId);
					returnedList.addAll(rootLst);
				}
			}
			envsNodesMap.remove(envId);										
		}else{
			returnedMap = new TreeMap<Long, Map<String,List<SmartLinkDetailedNode>>>(); //no nodes for this environment - an empty list is returned
		}
		if (STCLogger.getLogger("com.sydalia.insight.focal.RecordsFlow").isDebugLevelFine()){
			for (SmartLinkDetailedNode node :returnedList)
				STCLogger.getLogger("com.sydalia.insight.focal.RecordsFlow").fine("env:["+oneTSenv.getEnvId()+"],Slice ["+oneTSenv.getTimeSlice()+"] --- Get From BETEN " + node.getAsStringForLog());
		}
		return returnedList;
	}
	
	//delete from envsNodesMap nodes and roots from an environment when their time is older then threshold.
	public synchronized void refreshMap(){
		Iterator<String> envIdIter = envsNodesMap.keySet().iterator();
		while(envIdIter.hasNext()){
			String envId = envIdIter.next();
			//Check if the environment id exist in Map, if not, shouldn't consider if threshold is ok, and need to be removed!
			if (StcSingleton.getMapEnv2Inst(envId).isEmpty()){
				envIdIter.remove();
				continue;
			}
			refreshEnv(envId);
			// An environment left with no slices is removed so removeOldestTSFromObject never
			// calls firstKey on an empty map.
			if (envsNodesMap.get(envId).isEmpty()){
				envIdIter.remove();
			}
		}
	}
	
	private synchronized void refreshEnv(String envId){
		Set<Long> timeslicesSet = envsNodesMap.get(envId).keySet(); //removal goes through the iterator to avoid 'ConcurrentModificationException'
		//Iterate all timeslices and check if threshold. if yes, remove it.
		long nowTime = I3Time.getTime();
		// maxTimeToRecover is subtracted in milliseconds, then the cutoff is converted to seconds
		// to match slice keys.
		long oldestTimeToSave = nowTime - StsDataSingleton.getInstance().maxTimeToRecover;
		oldestTimeToSave /= 1000; // changing the value to seconds
		Iterator<Long> timeslicesIter = timeslicesSet.iterator();
		while (timeslicesIter.hasNext()){
			Long timeslice = timeslicesIter.next();
			if (timeslice < oldestTimeToSave){
				// Removal through the key-set iterator also removes the slice from the map.
				timeslicesIter.remove();
			}
		}
	}
	
	private synchronized void updateEnvFromFilteredList(String envId, Set<String> filteredList) {
		Map<String,List<SmartLinkDetailedNode>> rootsMap;
		Set<Long> timeslicesSet = envsNodesMap.get(envId).keySet();
		Iterator<Long> timeslicesIter = timeslicesSet.iterator();
		while (timeslicesIter.hasNext()){
			Long timeslice = timeslicesIter.next();
			rootsMap = envsNodesMap.get(envId).get(timeslice);
			for (String filteredRoot:filteredList){
				if (rootsMap.containsKey(filteredRoot)){
					rootsMap.remove(filteredRoot);
				}
			}
		}
	}
	
	public synchronized void cleanAllCompleteNodesFromObject(){
		envsNodesMap = new HashMap<String, SortedMap<Long, Map<String,List<SmartLinkDetailedNode>>>>();
	}
	
	public synchronized void cleanEnvFromObject(String envId){
		if (envsNodesMap.containsKey(envId))
			envsNodesMap.remove(envId);
	}

	//Assume 1 record takes about 1.5kb
	private void initMaxRecordsCountMemoryBased() {
		// About 1.5 KB per record: the default 100 MB gives 100*1000/1.5 = 66666 records.
		maxRecordCountMemoryBased = (int)((this.maxamountCompNodesMB*1000)/1.5/1000*1000);
		
	}
	
	private synchronized int countNodes(){
		int counter = 0;
		for (String envId:envsNodesMap.keySet()){
			SortedMap<Long, Map<String,List<SmartLinkDetailedNode>>> sortedMap = envsNodesMap.get(envId);
			for(Long timeslice:sortedMap.keySet()){
				Map<String,List<SmartLinkDetailedNode>> rootsMap = sortedMap.get(timeslice);
				for (String rootId:rootsMap.keySet()){
					counter+=rootsMap.get(rootId).size();
				}
			}
		}
		return counter;
	}
	
	//Should be called only when nodeCount>=maxRecordCountMemoryBased
	private synchronized void removeOldestTSFromObject(){
		/*
		 * for each environment, detect the oldest timeslice in the waiting roots (which is the first one as we put records)
		 * then Detect the oldest from them.
		 * then detect to which enviornemnt it is belong and delete.
		 */
		Long oldestTimeslice = 0L;
		String oldestEnv = "";
		for (String envId:envsNodesMap.keySet()){
			SortedMap<Long, Map<String,List<SmartLinkDetailedNode>>> sortedMap = envsNodesMap.get(envId);
			long currentOldestTimeslice = sortedMap.firstKey();
			// A zero slice value is treated as "none chosen yet".
			if (oldestTimeslice==0){
				oldestTimeslice = currentOldestTimeslice;
				oldestEnv=envId;
			}else{
				if (currentOldestTimeslice<oldestTimeslice){
					oldestTimeslice = currentOldestTimeslice;
					oldestEnv=envId;
				}
			}
		}
		//remove the timeslice
		if (oldestEnv.equals(""))
			return;
		envsNodesMap.get(oldestEnv).remove(oldestTimeslice);
		if(envsNodesMap.get(oldestEnv).isEmpty())
			envsNodesMap.remove(oldestEnv);
	}
}
