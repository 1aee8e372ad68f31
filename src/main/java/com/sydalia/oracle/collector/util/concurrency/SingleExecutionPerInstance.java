package com.sydalia.oracle.collector.util.concurrency;

import java.util.HashMap;
import java.util.Map;

/**
 * Basic concurrency control. This class provides methods which allow (or don't allow)
 * execution of a particular instanceId.
 *
 */
public abstract class SingleExecutionPerInstance{
	/** A map of strings to a boolean values. A string represents an instanceId
	 * that is either currently being executed (represented with a true boolean)
	 * or the instanceId that isn't currently exectued (represented with a false
	 * boolean).
	 */
	static private Map<String, Boolean> boolMap = new HashMap<String, Boolean>();
	
	/**
	 * object used for synchronized locks
	 */
	static private Object sync = new Object();
	
	/**
	 * Try to ensure that we have only one execution of a particular instanceId.
	 * @param key - the instanceId
	 * @return true if it is OK to preform execution for the given instanceId,
	 * false otherwise
	 */
	
	protected static boolean tryLock (String key){
		// Check-and-set happens under one monitor, so two threads can never both get true for the
		// same key.
		Boolean isRunning;
		synchronized (sync){
			isRunning = boolMap.get(key);
			// A missing key counts as free, so the first use of an instance id needs no setup.
			if (isRunning==null || isRunning == false) {
				boolMap.put(key, new Boolean(true));
				return true;
			}
			return false;
		}
	}
	
	/** 
	 * Release locks on a previously called instanceId. This function must
	 * be called if a previous call to tryLock on 
	 * the given instanceId was successfull
	 * 
	 * @param key - needs to match a previous call to tryLock
	 * 
	 */
	protected static void releaseLock (String key){
		synchronized (sync){
			// Releasing only marks the key false and never removes it, so the map keeps one entry
			// for every id ever locked.
			boolMap.put(key, new Boolean(false));
		}		
	} 

}
