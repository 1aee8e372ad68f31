package com.sydalia.javaperf.ixp;

import com.sydalia.javaperf.ixp.service.BaselineValues;
import com.sydalia.javaperf.ixp.service.Method;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.util.I3CommonTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The IxpStaticServices class contains the cached services, kept per host and JVM,
 * offered by the Precise IXP. Supported services currently include:
 *    1) Methods
 *    2) Baselines
 *    3) Instrumentation Types
 */
public class IxpStaticServices {
	
    /**
     * This HashMap keeps track of the Instrumentation types (usually CALLER and CALLEE) that are known,
     * keyed by host and JVM.
     */
	private HashMap instrumentationTypes;

	/**
	 * This HashMap keeps current baseline values by caller and callee method
	 */
	private HashMap baselineHash;
	
	/**
	 * This HashMap will store all known methods in one place for the server, 
	 * to be available across all objects.
	 */
	private HashMap methodHash;
	
	/**
	 * This long keeps track of the last time the baselines were updated.
	 */
	private long baselinesUpdatedTimestamp = 0L;
	
	/**
	 * This integer is returned to indicate that a value was not found in the hash.
	 */
	public static final int NOT_FOUND_IN_HASH = 0;
	
	/**
	 * This instance used for logging output.
	 */
	Trace trace;

	/**
	 * This is a wrapper class to hold the one instance of the services and 
	 * return it as the singleton.
	 */
	private static class StaticInstanceHelper {
		/**
		 * The holder class is initialised on the first getInstance call, and class initialisation
		 * runs only once, so every thread sees the same instance.
		 */
		static IxpStaticServices theInstance = new IxpStaticServices();
	}

	/**
	 * This constructor initializes the trace instance.
	 */
	private IxpStaticServices() {
		trace = Trace.getInstance(IxpStaticServices.class);
	}

	/**
	 * This method returns the single services instance to objects running in the JVM.  The 
	 * instance is loaded during the first request for an instance to be returned.
	 */
	public static IxpStaticServices getInstance() {
		return StaticInstanceHelper.theInstance;
	}

	/**
	 * Get a callee method's current baselines and return the object that contains these
	 * values.
	 */
	public BaselineValues getBaselineValuesFromHash(Method callee, String callerID)
	{
		BaselineValues currentValues = null;
		
		if (callee != null)
		{
			// Each host and JVM pair has its own map, and locking it blocks only callers working
			// on that same JVM.
			HashMap calleeBaselineHash = getBaselineHash(callee.getHost(), callee.getJvmid());
			synchronized(calleeBaselineHash) 
			{
				if (callerID == null)
				{
				    //	just get the aggregate baseline over all callers
					currentValues = (BaselineValues)(calleeBaselineHash.get(callee.getUniqueId()));
				}
				else
				{
					// The key is the unique id with callerID appended and no separator, while a
					// null callerID selects the aggregate entry stored under the unique id alone.
					currentValues = (BaselineValues)(calleeBaselineHash.get(callee.getUniqueId() + callerID));
				}
			}
		}
		
		return currentValues;
	}
	
	/**
	 * Set a callee method's current baselines.
	 */
	public void setBaselineValuesInHash(Method callee, String callerID, BaselineValues baselineValues) 
	{
		// A null callee or null values are ignored without any error.
		if (callee != null && baselineValues != null)
		{
			HashMap calleeBaselineHash = getBaselineHash(callee.getHost(), callee.getJvmid());
			synchronized(calleeBaselineHash) 
			{
				if (callerID == null)
				{				
				    calleeBaselineHash.put(callee.getUniqueId(), baselineValues);		
				}
				else
				{
					calleeBaselineHash.put(callee.getUniqueId() + callerID, baselineValues);
				}
	
			}	
		}		
	}

	/**
	 * Get when the baselines were last updated
	 * @return baselines last updated time, in seconds
	 */
	public long getBaselinesUpdatedTime()
	{
		return baselinesUpdatedTimestamp;
	}
	
	/**
	 * Get a list of all the known instrumentation types
	 */
	public List getKnownInstumentationTypes(String host, String jvm) {
		// Returns a new list, so changes to it do not reach the stored set.
		return new ArrayList(getInstrumentationTypes(host, jvm));
	}

	/**
	 * Get a method with the specified name, signature, truncated class name, and jvmid.
	 */
	public Method getMethodFromHash(String host, String jvmId, String className, String methodName, String signature) {

		Method returnVal = null;
		if ((isNullOrEmpty(host) == false) && (isNullOrEmpty(jvmId) == false) && 
				(isNullOrEmpty(className) == false) && (isNullOrEmpty(methodName) == false) && (isNullOrEmpty(signature) == false)) {
			HashMap methodHash = getMethodHash(host, jvmId);
			
			synchronized(methodHash) {
				// The key from calculateUniqueId must equal the getUniqueId value used by
				// setMethodInHash, or stored methods are never found.
				returnVal = (Method)methodHash.get(Method.calculateUniqueId(className, methodName, signature)); 
			}
		}
		
		return returnVal;
	}
	
	/**
	 * Get a method with the specified ID
	 */
	public Method getMethodFromHash(String host, String jvmId, String uniqueMethodId) {
		
		Method returnVal = null;
		// Host and jvmId are not checked here; a null in either becomes the text "null" in the map
		// key.
		if (isNullOrEmpty(uniqueMethodId) == false) {
			HashMap methodHash = getMethodHash(host, jvmId);
			
			synchronized(methodHash) {
				returnVal = (Method)methodHash.get(uniqueMethodId); 
			}
		}
		
		return returnVal;
	}
	
	/**
	 * Store a method
	 */
	public void setMethodInHash(String host, String jvm, Method methodToSet) 
	{
		// A method missing its class name, method name or signature is silently not stored.
		if (methodToSet != null && isNullOrEmpty(methodToSet.getClassName()) == false 
				&& isNullOrEmpty(methodToSet.getMethodName()) == false 
				&& isNullOrEmpty(methodToSet.getSignature()) == false)
		{
			HashMap methodHash = getMethodHash(host, jvm);
			
			synchronized(methodHash) {				
				methodHash.put(methodToSet.getUniqueId(), methodToSet);				   
			}
		}		
	}
	
	/**
	 * 	Get a list of all methods in the cache.
	 */
	public List getMethods(String host, String jvm) {
		HashMap hash = getMethodHash(host, jvm);

		List returnVal;
		
	    synchronized(hash) {
		    // The snapshot is copied under the lock, so callers can iterate it while the cache
		    // keeps changing.
		    returnVal = new ArrayList(hash.values());
	    }
		
		return returnVal;
	}
	
	/**
	 * This method will add the instrumentation type to the HashSet so we 
	 * track the known instrumentation types.
	 */
	public void addToKnownInstrumentationTypes(String host, String jvm, String iType) 
	{
		if(isNullOrEmpty(iType) == false)
		{
		    HashSet hash = getInstrumentationTypes(host, jvm);
		
		    synchronized(hash) {
			    hash.add(iType);
		    }			
		}
	}
	
	/**
	 * Clears the baseline cache for a particular JVM and resets the baselines updated time
	 */
	public void resetBaselineValues(String host, String jvmid)
	{
		HashMap hash = getBaselineHash(host, jvmid);
		synchronized(hash) {
			hash.clear();
		}
		
		// This timestamp is one value for all JVMs, so resetting any one JVM clears the time for
		// every JVM.
		baselinesUpdatedTimestamp = 0L;
	}
	
	/**
	 * Clears the cache of methods for a particular JVM
	 */
	public void resetMethodHash(String host, String jvmid) 
	{
		HashMap hash = getMethodHash(host, jvmid);
		synchronized (hash) 
		{
			hash.clear();
		}
	}

	/**
	 * Updates the last baseLines Updated Time
	 */
	public void updateBaselinesUpdatedTime()
	{
		// Stored in seconds: a time of 1,500,000 ms is stored as 1500.
		this.baselinesUpdatedTimestamp = I3CommonTime.getTime()/1000;		
	}
	
	/**
	 * Gets the current baselines for this jvm. Creates and returns a new 
	 * empty baseline if one is not found.
	 */
	private HashMap getBaselineHash(String host, String jvmid) {
		// The key is "host.jvmid", for example "srv1.7"; a null part becomes "null".
		final String specifickey = host + "." + jvmid;
		
		if (this.baselineHash == null) {			
			this.baselineHash = new HashMap();
		}
		
		HashMap specificBaselineHash;
		
		synchronized (this.baselineHash) {			
			// The inner map is created on first lookup, so callers always get a non-null object to
			// lock on.
			if (this.baselineHash.containsKey(specifickey) == false) {
				specificBaselineHash = new HashMap();
				
				this.baselineHash.put(specifickey, specificBaselineHash);
			} else {
			    specificBaselineHash = (HashMap)this.baselineHash.get(specifickey);
			}
		}

		return specificBaselineHash;
	}
	
	/**
     * This method returns a reference to the instrumentation types specific to the given host and JVM.
     */
	private HashSet getInstrumentationTypes(String host, String jvmid) {
		// Same "host.jvmid" keying and create-on-first-use rule as the baseline maps.
		final String specifickey = host + "." + jvmid;
		
		if (this.instrumentationTypes == null) {			
			this.instrumentationTypes = new HashMap();
		}
		
		HashSet specificInstrumentationTypes;
				
		synchronized (this.instrumentationTypes) {			
			if (this.instrumentationTypes.containsKey(specifickey) == false) {
				specificInstrumentationTypes = new HashSet();
				
				this.instrumentationTypes.put(specifickey, specificInstrumentationTypes);
			} else {
			    specificInstrumentationTypes = (HashSet)this.instrumentationTypes.get(specifickey);
			}
		}

		return specificInstrumentationTypes;
	}
	
	/**
     * This method returns a reference to the methods specific to the given host and JVM.
     */
	private HashMap getMethodHash(String host, String jvmid) {
		// Same "host.jvmid" keying and create-on-first-use rule as the baseline maps.
		final String specifickey = host + "." + jvmid;
		
		if (this.methodHash == null) {			
			this.methodHash = new HashMap();
		}
		
		HashMap specificMethodHash;
		
		synchronized (this.methodHash) {			
			if (this.methodHash.containsKey(specifickey) == false) {
				specificMethodHash = new HashMap();
				
				this.methodHash.put(specifickey, specificMethodHash);
			} else {
			    specificMethodHash = (HashMap)this.methodHash.get(specifickey);
			}
		}

		return specificMethodHash;
	}

	/**
	 * This method will check the specified string argument to determine if it is a 
	 * null or empty string value. If the string is null, or the length of the string 
	 * is zero, then true is returned.
	 */
	private boolean isNullOrEmpty(String s)
	{
		// Returns true for null or a zero-length string; whitespace alone counts as not empty.
		return ((s == null) || (s.length() <= 0));
	}

}
