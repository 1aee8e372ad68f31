package com.sydalia.oracle.collector.util.concurrency;

/**
 * Basic concurrency control. This class provides static functions which take care
 * that only one execution for a given instance id will be perfomed at a time.
 * 
 *
 */
public abstract class ObjectExecution extends SingleExecutionPerInstance{
	/**
	 * Try to ensure that we have only one execution of a particular instanceId.
	 * @param instanceId
	 * @return true if it is OK to preform execution for the given instanceId,
	 * false otherwise
	 */
	public static boolean registerObjectExecution (String instanceId){
		// Returns false without blocking when the id is already held.
		return tryLock(instanceId);
	}
	
	/** 
	 * Release locks on a previously called instanceId. This function must
	 * be called if a previous call to registerObjectExecution on the given
	 * instanceId was successfull
	 * 
	 * @param instanceId - needs to match a previous call to registerObjectExecution
	 * 
	 */
	public static void releaseObjectExecution(String instanceId){
		
		releaseLock(instanceId);
		
	}

}
