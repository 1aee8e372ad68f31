package com.sydalia.api.sharedutil.utilities;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;

import java.util.Hashtable;
import java.util.Map;

/**
 * This class uses the following 
 * keys in the configuration:
 * <p>
 * <li>class-name - the name of the class instance
 * <li>global-instance - indication to declare the instance as global or not (FALSE or TRUE).
 *                       Global instance is shared by all instances.
 *                       The default (if the key is unknown) is false.
 * <li>global-thread-instance - indication to declare the instance to be context or not (FALSE or TRUE).
 *                       Context instance is shared through the context of the configuration.
 *                       The default (if the key is unknown) is false.
 *            
 */
  
public class InstanceFactory {

	protected static final String GLOBAL_INSTANCE = "global-instance";
	protected static final String GLOBAL_THREAD_INSTANCE = "global-thread-instance";
	protected static final String TRUE = "TRUE";
	protected static final String FALSE = "FALSE";

	public InstanceFactory() {
	}
	
	/**
	 * Shared by every caller; access is guarded by the synchronized newInstance.
	 */
	protected static Hashtable<Object, Configurable> gloabalInstances = new Hashtable<Object, Configurable>();
	
	/**
	 * Returns a cached instance before creating a new one; the global cache is checked before the
	 * context map. Every failure surfaces as an ApiRTException.
	 */
	public synchronized static Object newInstance(Conf conf) {
	
		String className = conf.getString("class-name");

		Object key = getKey(className,conf);
		
		if (gloabalInstances.containsKey(key)) {
			return gloabalInstances.get(key);
		}
		
		@SuppressWarnings("unchecked")
		Map<Object, Configurable> confGloabalInstances = conf.getContext();
		
		if(confGloabalInstances!=null && confGloabalInstances.containsKey(key)){
			return confGloabalInstances.get(key);
		}
		
		try {
			Class<?> class0 = Class.forName(className);
			Configurable confInstance = (Configurable)class0.newInstance();
			// init runs before caching, so a failing init leaves nothing cached.
			confInstance.init(conf);
			if(isGlobal(confInstance,conf)){
				gloabalInstances.put(key,confInstance);
			}else if(isThreadGlobal(confInstance, conf)) {
				
				// The context map must be non-null here; if it was null a context instance ends in
				// the generic catch as an ApiRTException.
				confGloabalInstances.put(key,confInstance);
			}
			return confInstance; 
		} catch (ClassNotFoundException ex) {
			Logger.severe("9010157", new Object[]{className,ex}, new Object[]{ex});
			throw new ApiRTException(ex);
		} catch (InstantiationException ex) {
			Logger.severe("9010158", new Object[]{className,ex}, new Object[]{ex});
			throw new ApiRTException(ex);
		} catch (IllegalAccessException ex) {
			Logger.severe("9010159", new Object[]{className,ex}, new Object[]{ex});
			throw new ApiRTException(ex);
		} catch(Exception ex) {
			throw new ApiRTException(ex);
		}
	}
	
	protected static boolean isGlobal(Configurable theInstance,Conf theConf) {
		return ((theInstance instanceof GlobalInstanceInterface) ||
		        (theConf.getString(GLOBAL_INSTANCE, FALSE).equalsIgnoreCase("true")));
	}
	
	protected static boolean isThreadGlobal(Configurable theInstance,Conf theConf) {
		return ((theInstance instanceof GlobalContextInstanceInterface) ||
		        (theConf.getString(GLOBAL_THREAD_INSTANCE, FALSE).equalsIgnoreCase("true")));
	}
	
	protected static Object getKey(String theClassName,Conf theConf){
		// Uses the configuration's hash code, so two equal-looking configurations can share or
		// split entries depending on Conf.hashCode.
		return theConf.hashCode() + ":" + theClassName + ":" + theConf.getHeader(); 
	}

}
