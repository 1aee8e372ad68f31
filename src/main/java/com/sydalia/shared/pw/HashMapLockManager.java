package com.sydalia.shared.pw;

import java.util.HashMap;

/**
 * Manage locks per object using hash map
 * 
 */
public class HashMapLockManager
{
	private HashMap<Object,Object> lockMap = new HashMap<Object,Object>();
	
	/**
	 * returns lock per object.
	 * If useTheSameObject is true, the key object itself is used as the lock.
	 * 
	 * @param syncKeyObject - object which use as key and lock as value in hash
	 * @param useTheSameObject
	 * @return lock object per syncKeyObject
	 */
	public synchronized Object syncObject(Object syncKeyObject, boolean useTheSameObject)
	{
		Object returnValue = null;
		returnValue = lockMap.get(syncKeyObject);
		if (returnValue == null)
		{
			if (useTheSameObject)
			{
				returnValue = syncKeyObject;
			}
			else
			{
				returnValue = new Object();
			}
			lockMap.put(syncKeyObject, returnValue); 
		}
		return returnValue;
	}
	
}
