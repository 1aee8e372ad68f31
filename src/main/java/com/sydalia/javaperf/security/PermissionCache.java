/*
 * Caches, for one user, which JVMs, environments and application tiers that user may see, and
 * which JVMs they may edit or view settings on, and refreshes that snapshot on a daemon timer.
 * update() logs in with the stored credentials, runs the instance, environment and apptier
 * queries, then rebuilds every map under one lock. The accessibility checks read those maps under
 * the same lock and, for a key they do not find, call update() once more before answering false.
 * The constructor runs update() synchronously before scheduling itself, so the first snapshot is
 * in place when construction returns.
 */
package com.sydalia.javaperf.security;

import com.sydalia.javaperf.analysis.query.ApptierQuery;
import com.sydalia.javaperf.analysis.query.EnvironmentQuery;
import com.sydalia.javaperf.bootstrap.BootstrapProperties;
import com.sydalia.javaperf.integration.query.InstanceIdByUserQuery;
import com.sydalia.javaperf.integration.query.QueryParameter;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.RolesManager;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.login.ExternalLogin;
import com.sydalia.shared.util.roles.core.permissions.Permission;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class PermissionCache extends TimerTask 
{
    /**
     * Maps each JavaVirtualMachine key to a Boolean saying whether the login contains its
     * instance; rebuilt on every successful update.
     */
    private Hashtable jvmPermissionMap = new Hashtable();
    /**
     * Maps a JavaVirtualMachine to its instance id as a string; unlike the other maps it is never
     * cleared, so its entries persist across refreshes.
     */
    private Hashtable jvmToInstanceIdMap = new Hashtable();
	/**
	 * Environment id to Boolean; after update it also holds false for each environment the
	 * environment query returned but the loop never stored.
	 */
	private Hashtable envPermissionMap = new Hashtable();
	/**
	 * Apptier id to Boolean, filled the same way as envPermissionMap.
	 */
	private Hashtable apptierPermissionMap = new Hashtable();
	/**
	 * Kept for the life of the cache, because every update() logs in again with them.
	 */
	private String user = null;
	private String pswd = null;
	/**
	 * Monitor held while update() rebuilds the maps and while the lookup methods read them.
	 */
	private Object lock = new Object();
	private final long DEFAULT_CACHE_INTERVAL = 300000L; // default interval is 5 min
    public static final String ANALYSIS_AGENT_POOL = "Analysis Agent";
	private static final Trace trace = Trace.getInstance(PermissionCache.class);
	
	
	/**
	 * JVM key to "EXECUTE" or "VIEW"; a JVM with neither settings right has no entry.
	 */
	private HashMap permittedInstancesForSetting = new HashMap();
	private boolean isTechnologyPermittedForSetting = false;
	private boolean isTechnologyPermittedForViewSetting = false;

	
	
    /**
     * Creates a PermissionCache.
     */
	public PermissionCache(String userName, String password)
	{
		this.user = userName;
		this.pswd = password;
		
		// Runs before scheduling so callers get a filled cache at once; the timer's first run only
		// comes one interval later.
		update();//init
		// Daemon thread, so the timer does not keep the process alive on its own.
		Timer timer = new Timer(true);
		String cacheDuration = BootstrapProperties.getInstance().getProperty("indepth.j2ee.roles.cache.duration");
		long interval = DEFAULT_CACHE_INTERVAL;
		if(cacheDuration!=null && cacheDuration.length()>0){
			try{
				// The property is in seconds: "60" gives 60000 ms. An unparsable value falls back
				// to the five minute default, while zero or a negative number passes through and
				// Timer.schedule rejects a non-positive period with IllegalArgumentException.
				interval = Long.parseLong(cacheDuration)*1000L;
			}catch(NumberFormatException e){
				Security.log("Error when parsing roles caching interval set by indepth.j2ee.roles.cache.duration", e);
				trace.log(TraceLevel.WARNING, "Error when parsing roles caching interval set by indepth.j2ee.roles.cache.duration", e);
				interval = DEFAULT_CACHE_INTERVAL;
			}
		}
		
		// Repeats run(), and so update(), every interval after a first delay of one interval; a
		// TimerTask can be scheduled only once, so this instance cannot go to another timer.
		timer.schedule(this, interval, interval);
	}

	/**
	 * Updates manager with latest data
	 * when it detects change in user's
	 * permissions.
	 *
	 */
	public void update()
	{
		trace.log(TraceLevel.VERBOSE, "Updating PermissionCache for user: "+user);
		try {
			// Logs in again on each refresh; a null login leaves all maps as they were, and any
			// exception is logged and swallowed below.
			ExternalLogin externLogin = RolesManager.login (user, pswd, false);
			if (externLogin != null)
			{
				externLogin.filterInstancesByTechnology ("JE");
				InstanceIdByUserQuery idQuery = new InstanceIdByUserQuery(externLogin.getUserId());
				idQuery.invokeQuery(new QueryParameter[] {new QueryParameter("user_id", String.valueOf(externLogin.getUserId()))});
				// All three queries run before the lock is taken, so a timer refresh holds the
				// lock only while the maps are rebuilt.
				Iterator i = idQuery.getInstances();
				EnvironmentQuery envQuery = new EnvironmentQuery();
				envQuery.invokeQuery(new QueryParameter[] {new QueryParameter("technology", "JE")});
				EnvironmentQuery.Environment[] environments = envQuery.getEnvironments();
				ApptierQuery apptierQuery = new ApptierQuery();
				apptierQuery.invokeQuery(new QueryParameter[]{new QueryParameter("technology", "JE")});
				ApptierQuery.Apptier apptiers[] = apptierQuery.getApptiers();
				
				if(trace.isTraceLevelEnabled(TraceLevel.VERBOSE)){
					trace.log(TraceLevel.VERBOSE, "Thread "+Thread.currentThread().getName() + " is about to enter Synchronized statement in update()");
				}
				
				// lock up shared data...
				synchronized(lock){
									
					// Readers never see the emptied maps because they wait on the same lock; if an
					// exception escapes the loop, the maps stay partly rebuilt until the next
					// update.
					jvmPermissionMap.clear();
					permittedInstancesForSetting.clear();
					envPermissionMap.clear();
					apptierPermissionMap.clear();
			        String userId=String.valueOf(externLogin.getUserId());
			        UserPermissionsManager manager = new UserPermissionsManager(userId);
			        // MONITOR_VIEW decides environment and apptier access; ADMINISTRATE_EXECUTE
			        // and ADMINISTRATE_VIEW decide the per-JVM settings entries.
			        Permission [] permissions = { UserPermissionsManager.MONITOR_VIEW };
		        
			        Permission [] settingPermissions = { UserPermissionsManager.ADMINISTRATE_EXECUTE };
			        Permission [] viewSettingPermissions = { UserPermissionsManager.ADMINISTRATE_VIEW };
			        
					while(i.hasNext()){
						InstanceIdByUserQuery.Instance instance = (InstanceIdByUserQuery.Instance)i.next();
						String hostName = instance.getHostName();
						String jvmId = instance.getJvmId();
						// Ids are turned into strings, so the environment and apptier entries
						// written by this loop are keyed by the decimal text of the id.
						String envId = String.valueOf(instance.getEnvId());
						String apptierId = String.valueOf(instance.getApptierId());
						String envUserId = String.valueOf(instance.getEnvUserId());
						String instanceId = null;
						JavaVirtualMachine jvm = new JavaVirtualMachine(hostName, jvmId);

						if ( jvmToInstanceIdMap.contains(jvm))
                        {
						  instanceId = (String) jvmToInstanceIdMap.get(jvm);	
                        }
                        else
                        {
						  // Resolves the instance id from the query results by host and JVM id and
						  // stores it as a string.
						  int id = idQuery.getInstanceId(hostName, jvmId);
						  instanceId = String.valueOf(id);
						  jvmToInstanceIdMap.put(jvm, instanceId);
                        }
						// Whether the login's instance list, already filtered by technology,
						// includes this instance decides JVM visibility.
						boolean contained = externLogin.containsInstance(instanceId);
						
						trace.log(TraceLevel.VERBOSE, "Jvm id: " +jvmId+ " is available: "+contained);
						// Autoboxed to Boolean; the lookup methods unbox it.
						jvmPermissionMap.put(jvm, contained);
						
			        		// Only contained instances write environment and apptier entries;
			        		// later instances overwrite earlier ones for the same id, so the last
			        		// contained instance in an environment decides its value.
			        		if (contained == true)
			        		{
							// An env user id other than "-1" grants the environment and apptier
							// outright; with "-1" the permission manager is asked for each
							// resource.
							if(!envUserId.equals("-1")){
								envPermissionMap.put(envId, true);
								apptierPermissionMap.put(apptierId, true);
							}
			        			else
							{
									boolean hasPermission = manager.hasPermission (UserPermissionsManager.RESOURCE_TYPE_ENVIRONMENT, envId, permissions);
									envPermissionMap.put(envId, hasPermission);
									// get the apptier information.
		        		        	hasPermission = manager.hasPermission (UserPermissionsManager.RESOURCE_TYPE_APPTIER, apptierId, permissions);
									apptierPermissionMap.put(apptierId, hasPermission);
							}
						}
						
						// check if JVM has setting edit permissions
						boolean jvmSettingsPermission  = manager.hasPermission (UserPermissionsManager.RESOURCE_TYPE_INSTANCE, instanceId, settingPermissions);

						// Both settings rights are checked for every instance, whether or not the
						// login contains it.
						boolean jvmviewSettingsPermission  = manager.hasPermission (UserPermissionsManager.RESOURCE_TYPE_INSTANCE,  instanceId, viewSettingPermissions);
						// EXECUTE takes precedence, so a JVM holding both rights is stored as
						// "EXECUTE", which hasViewSettingPermission also accepts.
						if(jvmSettingsPermission == true)
						{
						    permittedInstancesForSetting.put(jvm,"EXECUTE");  
						}
						// check if this is view settings  permissions
						else if(jvmviewSettingsPermission == true)
						{
						    permittedInstancesForSetting.put(jvm,"VIEW");
						}
					}
					
					// if there are some environments which user does not have permission on
					// such environments will not be put into envPermissionMap in above loop
					// so we explicitly set such environments with permission false.
					for(int j=0; j<environments.length;j++){
						// containsKey before put keeps any true or false the loop already stored;
						// only ids the loop never touched become false.
						if(!envPermissionMap.containsKey(environments[j].getID())){
							envPermissionMap.put(environments[j].getID(), false);
						}
					}					
					// if there are some apptiers which user does not have permission on
					// such apptiers will not be put into apptierPermissionMap in above loop
					// so we explicitly set such apptiers with permission false.
					for(int j=0; j<apptiers.length;j++){
						if(!apptierPermissionMap.containsKey(apptiers[j].getID())){
							apptierPermissionMap.put(apptiers[j].getID(), false);
						}
					}					
					
					// cache technology permissions
						
					isTechnologyPermittedForSetting  = manager.hasPermission (UserPermissionsManager.RESOURCE_TYPE_TECHNOLOGY,"JE", settingPermissions);
					isTechnologyPermittedForViewSetting  = manager.hasPermission (UserPermissionsManager.RESOURCE_TYPE_TECHNOLOGY,"JE", viewSettingPermissions);
				}//sync
				if(trace.isTraceLevelEnabled(TraceLevel.VERBOSE)){
					trace.log(TraceLevel.VERBOSE, "Thread "+Thread.currentThread().getName() + " just exits Synchronized statement in update()");
				}
				
				if(trace.isTraceLevelEnabled(TraceLevel.VERBOSE)){
					trace.log(TraceLevel.VERBOSE, "Thread "+Thread.currentThread().getName() + " just exits Synchronized statement in update()");
				}
				
			}
		}catch(PssInternalException e){
			// Failures are logged, not thrown, so the constructor, the timer and the lookups go on
			// with whatever the maps hold.
			Security.debug("authenticate: raised PssInternalException: " + e.toString());
			trace.log(TraceLevel.ERROR, "authenticate: raised PssInternalException: ", e);
		}catch(Exception e){
			Security.log("Error when Updating PermissionCache:", e);
			trace.log(TraceLevel.ERROR, "Error when Updating PermissionCache:", e);
		}			
	}
	
	/**
     * Access is defined by user having permissions on the JVM.
     *
     * @return true if jvm is accessible, false otherwise
     */
	public boolean isJVMAccessible(String host, String jvmId)
	{
		// Stays false when the JVM is still unknown after a refresh, so unknown JVMs are denied.
		boolean accessible = false;
		
		if(trace.isTraceLevelEnabled(TraceLevel.VERBOSE)){
			trace.log(TraceLevel.VERBOSE, "Thread "+Thread.currentThread().getName() + " is about to enter Synchronized statement in isJVMAccessible()");
		}
		
		synchronized(lock){
			JavaVirtualMachine jvm = new JavaVirtualMachine(host, jvmId);			
			if(jvmPermissionMap.containsKey(jvm)){
				Boolean value = (Boolean)jvmPermissionMap.get(jvm);
				accessible = value.booleanValue();
			}else{
				// A miss triggers a full synchronous refresh while the lock is held; Java monitors
				// are reentrant, so update() entering synchronized(lock) again on this thread does
				// not block, but other readers wait through the whole login and queries.
				update();//refresh
				if(jvmPermissionMap.containsKey(jvm)){
					Boolean value = (Boolean)jvmPermissionMap.get(jvm);
					accessible = value.booleanValue();
				}else{
					trace.log(TraceLevel.WARNING, "Dont have PermissionCache for jvm: "+host+":"+jvm);
					Security.log("Dont have PermissionCache for jvm: "+host+":"+jvm);
				}
			}
		}
		
		if(trace.isTraceLevelEnabled(TraceLevel.VERBOSE)){
			trace.log(TraceLevel.VERBOSE, "Thread "+Thread.currentThread().getName() + " just exits Synchronized statement in isJVMAccessible()");
			trace.log(TraceLevel.VERBOSE, "JVM "+host + ":" + jvmId +" is accessible: "+accessible);
		}
		
		return accessible;
	}

	
    /**
     * Access is defined by user having permissions on the environment.
     *
     * @return true if environment id is accessible, false otherwise
     */
	public boolean isEnvAccessible(String envId)
	{
		boolean accessible = false;
		
		if(trace.isTraceLevelEnabled(TraceLevel.VERBOSE)){
			trace.log(TraceLevel.VERBOSE, "Thread "+Thread.currentThread().getName() + " is about to enter Synchronized statement in isEnvAccessible()");
		}
		
		synchronized(lock){
			// A miss refreshes once and, if the id is still missing, denies with a warning, as
			// isJVMAccessible does.
			if(envPermissionMap.containsKey(envId)){
				Boolean value = (Boolean)envPermissionMap.get(envId);
				accessible = value.booleanValue();
			}else{
				update();//refresh
				if(envPermissionMap.containsKey(envId)){
					Boolean value = (Boolean)envPermissionMap.get(envId);
					accessible = value.booleanValue();
				}else{
					trace.log(TraceLevel.WARNING, "Dont have PermissionCache for environment: "+envId);
					Security.log("Dont have PermissionCache for environment: "+envId);
				}
			}
		}
		
		if(trace.isTraceLevelEnabled(TraceLevel.VERBOSE)){
			trace.log(TraceLevel.VERBOSE, "Thread "+Thread.currentThread().getName() + " just exits Synchronized statement in isEnvAccessible()");
			trace.log(TraceLevel.VERBOSE, "Enviornment " +envId+ " is accessible: "+accessible);
		}
		
		return accessible;
	}

    /**
     * Access is defined by user having permissions on the appliction tier.
     *
     * @return true if application tier id is accessible, false otherwise
     */
	public boolean isApptierAccessible(String apptierId)
	{
		boolean accessible = false;
		
		if(trace.isTraceLevelEnabled(TraceLevel.VERBOSE)){
			trace.log(TraceLevel.VERBOSE, "Thread "+Thread.currentThread().getName() + " is about to enter Synchronized statement in isApptierAccessible()");
		}
		
		synchronized(lock){
			// Same hit, refresh-once, then deny sequence as for environments.
			if(apptierPermissionMap.containsKey(apptierId)){
				Boolean value = (Boolean)apptierPermissionMap.get(apptierId);
				accessible = value.booleanValue();
			}else{
				update();//refresh
				if(apptierPermissionMap.containsKey(apptierId)){
					Boolean value = (Boolean)apptierPermissionMap.get(apptierId);
					accessible = value.booleanValue();
				}else{
					trace.log(TraceLevel.WARNING, "Dont have PermissionCache for apptier: "+apptierId);
					Security.log("Dont have PermissionCache for apptier: "+apptierId);
				}
			}
		}
		
		if(trace.isTraceLevelEnabled(TraceLevel.VERBOSE)){
			trace.log(TraceLevel.VERBOSE, "Thread "+Thread.currentThread().getName() + " just exits Synchronized statement in isApptierAccessible()");
			trace.log(TraceLevel.VERBOSE, "apptier " +apptierId+ " is accessible: "+accessible);
		}
		
		return accessible;
	}
	
	
	/**
	 * Hashtable key for one JVM, equal when host and JVM id are equal; as an inner class each
	 * instance holds a reference to its PermissionCache, which equals and hashCode ignore.
	 */
	public class JavaVirtualMachine
	{
		private String host;
		private String jvmID;
		
		/**
		 * Leaves both fields null; such an instance throws NullPointerException from equals or
		 * hashCode, so it cannot serve as a map key.
		 */
		public JavaVirtualMachine()
		{
		}
		
		public JavaVirtualMachine(String host, String jvmID)
		{
			this.host = host;
			this.jvmID = jvmID;
		}
		
		public String getHost()
		{
			return host;
		}
		
		public String getJvmId()
		{
			return jvmID;
		}
		
		public boolean equals (Object obj)
		{
			if (this == obj)
				return true;

			if(obj instanceof JavaVirtualMachine ){
	        		JavaVirtualMachine another = (JavaVirtualMachine) obj;
	        		// Both fields are dereferenced here, so they must be non-null.
	        		return host.equals(another.getHost()) && jvmID.equals(another.getJvmId());
			}else{
				return false;
			}
		}
		
		public int hashCode()
		{
			int result = 37;
	
			// For host "a" (hash 97) and id "b" (hash 98): 37*37+97 = 1466, then 37*1466+98 =
			// 54340.
			result = 37 * result + host.hashCode ();
			result = 37 * result + jvmID.hashCode ();
	
			return result;
		}
		
		public String toString ()
		{
			StringBuffer buf = new StringBuffer ();
	
			// There is no separator, so host h1 and id j1 print as "HOST: h1JVMID: j1".
			buf.append ("HOST: ");
			buf.append (host);
	
			buf.append ("JVMID: ");
			buf.append (jvmID);
	
			return buf.toString ();
		}

	}


	/**
     * A TimerTask implementation intended for updating PermissionCache.
     * The default implementation of run () method calls the update ()
     * method on the associated object.
     */
	public void run()
	{
		// Runs on the timer thread every interval; since update() catches Exception, a refresh
		// failing that way does not end the timer.
		update();
	}

	public boolean hasSettingPermission(JavaVirtualMachine jvm)
	{
	    synchronized(lock){
	    // True only for "EXECUTE"; a JVM with only view rights or with no entry gets false.
	    if (permittedInstancesForSetting.get(jvm) != null )
	    {
		if (permittedInstancesForSetting.get(jvm).equals("EXECUTE"))
    		    return true;
	    }		
   	    return false;
	    }
	}

	public boolean hasViewSettingPermission(JavaVirtualMachine jvm)
	{
	    synchronized(lock){
	    // Any entry counts, since both "EXECUTE" and "VIEW" allow viewing settings.
	    if (permittedInstancesForSetting.containsKey(jvm) )
	    {
		return true;
	    }		
   	    return false;
	    }
	}
	
	public boolean hasTechnologyPermission()
	{
		// Reflects the last update() that reached the technology check; false before then.
		return isTechnologyPermittedForSetting;
	}
	
	public boolean hasTechnologyViewPermission()
	{
		return isTechnologyPermittedForViewSetting;
	}
	
	
}
