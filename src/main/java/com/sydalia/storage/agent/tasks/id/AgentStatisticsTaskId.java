/*
 * Uses the fixed id string "Agent Statistics"; equals compares that string with the other id's
 * toString().
 */
package com.sydalia.storage.agent.tasks.id;

public class AgentStatisticsTaskId extends TaskId {

	
	private String taskId="Agent Statistics";
	
	public boolean equals(Object other){
		return taskId.equals(((AgentStatisticsTaskId)other).toString());
	}
	
	public String  getTaskIdString(){
		return taskId;
	}


}
