/*
 * Identifies a task by task name, instance name and pool type. equals, hashCode and compareTo all
 * use these three fields, ordering by task name, then instance name, then pool type; each method
 * dereferences the fields, so none may be null.
 */
package com.sydalia.db.collector.shared.mt.scheduler;

public class TaskKey implements Comparable<TaskKey> {
	
	private String taskName;
	private String instanceName;
    private String poolType;
    
    public TaskKey(String taskName, String instanceName, String poolType) {
		this.taskName = taskName;
		this.instanceName = instanceName;
		this.poolType = poolType;
    }
    public int compareTo(TaskKey toCompare) {
    	if( !this.taskName.equals(toCompare.taskName)){
    		return this.taskName.compareTo(toCompare.taskName);
    	} 
    	if( !this.instanceName.equals(toCompare.instanceName)){
    		return this.instanceName.compareTo(toCompare.instanceName);
    	} 
    	return this.poolType.compareTo(toCompare.poolType);
    }
    public boolean equals(Object obj) {
    	// Casts without a type check, so another type throws ClassCastException and null throws
    	// NullPointerException.
    	return (this.taskName.equals(((TaskKey)obj).getTaskName()) && this.instanceName.equals(((TaskKey)obj).getInstanceName()) && this.poolType.equals(((TaskKey)obj).getPoolType()));
    }
    public int hashCode() {
    	// Consistent with equals, though different splits such as ("ab","c",p) and ("a","bc",p)
    	// share a hash.
    	return (this.taskName + this.instanceName + this.poolType).hashCode();
    }
    public String toString() {
    	// Also names the task's logger, e.g. "Task: poll(Instance:db1 PoolType:io".
    	return "Task: " + this.taskName + "(Instance:" + this.instanceName + " PoolType:" + this.poolType;
    }
	public String getTaskName() {
		return taskName;
	}
	public String getInstanceName() {
		return instanceName;
	}
	public String getPoolType() {
		return poolType;
	}
    
}
