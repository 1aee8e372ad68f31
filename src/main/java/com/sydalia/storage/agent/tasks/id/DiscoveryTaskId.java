package com.sydalia.storage.agent.tasks.id;

public class DiscoveryTaskId extends TaskId {

	
	/**
	 * Every DiscoveryTaskId is equal to any other DiscoveryTaskId, so only one discovery task is distinguishable.
	 */
	public boolean equals(Object other){
		return other instanceof DiscoveryTaskId;
	}
	
	public String  getTaskIdString(){
		return "DiscoveryTaskId";
	}

}
