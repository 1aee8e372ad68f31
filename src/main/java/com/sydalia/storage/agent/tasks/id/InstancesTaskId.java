/*
 * Its id string is always "InstancesTask", so every instance equals the others and hashes alike.
 */
package com.sydalia.storage.agent.tasks.id;

public class InstancesTaskId extends TaskId {

	private static final long serialVersionUID = 1L;
	
	private String taskId="InstancesTask";
	
	public boolean equals(Object other){
		return taskId.equals(((InstancesTaskId)other).toString());
	}
	
	public String getTaskIdString() {
		return "InstancesTask";
	}
	
}
