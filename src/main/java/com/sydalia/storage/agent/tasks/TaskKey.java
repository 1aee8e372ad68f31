/*
 * Wraps a TaskId as a map and sort key. Equality, hashing and ordering all delegate to the id, so
 * two keys holding equal ids are interchangeable.
 */
package com.sydalia.storage.agent.tasks;

import com.sydalia.storage.agent.tasks.id.TaskId;

public class TaskKey implements Comparable<TaskKey>{
	
	private TaskId taskId;
	
	public TaskKey(TaskId taskId){
		this.taskId=taskId;
	}	
	
	public TaskId getTaskId(){
		return taskId;
	}
	
	public boolean equals(Object other){
		if (!(other instanceof TaskKey)){
			return false;
		}
		return taskId.equals(((TaskKey)other).getTaskId());
	}
	
	public int hashCode(){
		return taskId.hashCode();
	}
	
	public  int compareTo(TaskKey other){
		// Returns 0 only when both ids have the same class and are equal; otherwise the ids' own
		// ordering, their id strings, decides.
		if(taskId.getClass() == other.getTaskId().getClass() && this.equals(other)){
			return 0;
		}
	   	return taskId.compareTo(other.getTaskId()); 	
	}
	
	public String toString(){
		return taskId.toString();
	}
}
