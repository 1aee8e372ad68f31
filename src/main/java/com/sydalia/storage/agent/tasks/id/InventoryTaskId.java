package com.sydalia.storage.agent.tasks.id;

public class InventoryTaskId extends TaskId {

	
	/**
	 * Every InventoryTaskId is equal to any object.
	 */
	public boolean equals(Object other){
		return true;
	}
	
	public String  getTaskIdString(){
		return "InventoryTaskId";
	}

}
