/*
 * The id string is "PriorityTask" plus the time at construction, so only ids created at the same
 * reading compare equal.
 */
package com.sydalia.storage.agent.tasks.id;

import com.sydalia.storage.agent.util.Util;

public class PriorityTaskId extends TaskId {

	
	
	private static final long serialVersionUID = 1L;
	
	private String taskId="PriorityTask"+Util.getI3CurrenTime();
	
	public boolean equals(Object other){
		return taskId.equals(((PriorityTaskId)other).toString());
	}
	
	public String getTaskIdString() {
		return this.taskId;
	}
	
}
