/*
 * Uses the fixed id string "Statistics Files Cleaner"; equals compares it with the other id's
 * toString().
 */
package com.sydalia.storage.agent.tasks.id;

public class StatisticsFileCleaningTaskId extends TaskId {

	
	
	private String taskId="Statistics Files Cleaner";
	
	public boolean equals(Object other){
		return taskId.equals(((StatisticsFileCleaningTaskId)other).toString());
	}
	
	public String getTaskIdString() {
		return this.taskId;
	}

}
