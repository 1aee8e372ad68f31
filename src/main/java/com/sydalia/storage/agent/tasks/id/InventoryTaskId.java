package com.sydalia.storage.agent.tasks.id;

public class InventoryTaskId extends TaskId {

	
	/**
	 * Every InventoryTaskId is equal to any other InventoryTaskId.
	 */
	public boolean equals(Object other){
		return other instanceof InventoryTaskId;
	}
	
	public String  getTaskIdString(){
		return "InventoryTaskId";
	}

}
