package com.sydalia.storage.agent.tasks.id;

import com.sydalia.storage.agent.repository.objects.BasicObject;

/**
 * Hash and ordering use the id string, so ids that are equal should return the same string.
 */
public abstract class TaskId extends BasicObject implements Comparable<TaskId>{
	
	/**
	 * must be implemented by all types of task ids
	 */
	public abstract boolean equals(Object other);

	
	public String toString(){
		return getTaskIdString();
	}
	
	/**
	 * each task implementation must implement this method.
	 * According to task id string the tasks are comparable and sortable.
	 */
	public abstract String getTaskIdString();

	
	public int hashCode(){
		
		// Consistent with equals only where equals compares the same string.
		return toString().hashCode();
		
	}
	
	public  int compareTo(TaskId other){
		if(this.getClass() == other.getClass() && this.equals(other)){
			return 0;
		}
	   	// Falls back to ordering by id string when the ids are not equal.
	   	return toString().compareTo(other.toString()); 	
	}

}
