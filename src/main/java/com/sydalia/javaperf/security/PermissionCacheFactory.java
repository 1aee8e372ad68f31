/*
 * Keeps one PermissionCache per user name in a static table shared by all callers, and works out
 * the current user of an HTTP request. The static initializer obtains the HTTP security provider
 * once; if that fails the error is logged and the provider stays null, which skips the token step
 * of getUser. Caches are created on demand from a user and password, or from the request's
 * authentication token, and nothing here removes them, so each keeps refreshing on its own timer.
 */
package com.sydalia.javaperf.security;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class PermissionCacheFactory
{
	/**
	 * User name to PermissionCache; a Hashtable, so each single get or put is synchronized.
	 */
	private static Hashtable permissionCacheMap = new Hashtable();
	private static HttpSecurityProvider securityProvider = null;


	private static final Trace trace = Trace.getInstance(PermissionCacheFactory.class);

	static {
		try {
			securityProvider = SecurityProviderFactory.newInstance().getHttpSecurityProvider();
		} catch(Exception e) {
			trace.log(TraceLevel.ERROR, "Failed to initialize HttpSecurityProvider:", e);
			Security.log("Failed to initialize HttpSecurityProvider:", e);
		}
	}

	public static void createPermissionCache(String userName, String password)
	{
		// Without both credentials no cache is made, and getPermissionCache for that user keeps
		// returning null.
		if (userName == null || password == null) {
			return;
		}

		trace.log(TraceLevel.VERBOSE, "in createPermissionCache() for user "+userName);
		// An existing cache is kept as is, even if the password given now differs.
		if(!permissionCacheMap.containsKey(userName)){
			// The constructor logs in and runs the queries synchronously, so this call blocks
			// until the first refresh is done.
			PermissionCache cache = new PermissionCache(userName, password);
			permissionCacheMap.put(userName, cache);
			trace.log(TraceLevel.VERBOSE, "PermissionCache is created for user:"+userName);
		}else{
			trace.log(TraceLevel.VERBOSE, "PermissionCache already exists for user "+userName);
		}
	}

	public static PermissionCache createAndReturnPermissionCache(String userName, HttpServletRequest request) throws SecurityException
	{
		PermissionCache resultPermissionCache = null;
		if (userName != null) {
			trace.log(TraceLevel.VERBOSE, "in createPermissionCache() for user " + userName);
			if (!permissionCacheMap.containsKey(userName)) {
				// The password comes from the request's token, while the cache is keyed by the
				// userName argument rather than the token's user name.
				AuthenticationToken authenticationToken = securityProvider.getAuthenticationToken(request);
				String password = authenticationToken.getPassword();
				resultPermissionCache = new PermissionCache(userName, password);
				permissionCacheMap.put(userName, resultPermissionCache);
				trace.log(TraceLevel.VERBOSE, "PermissionCache is created for user:" + userName);
			} else {
				trace.log(TraceLevel.VERBOSE, "PermissionCache already exists for user " + userName);
				resultPermissionCache = (PermissionCache) permissionCacheMap.get(userName);
			}
		}
		// Null when userName is null.
		return resultPermissionCache;
	}


	public static PermissionCache getPermissionCache(String userName)
	{
		if(userName!=null){
			Object permissionCache = permissionCacheMap.get(userName);
			// A missing cache is only warned about, not created; the caller gets null.
			if(permissionCache==null){
				trace.log(TraceLevel.WARNING, "No PermissionCache object found for user: "+userName+". It should be created.");
			}
			return (PermissionCache)permissionCache;
		}else{
			trace.log(TraceLevel.WARNING, "User name is null in PermissionCacheFactory.getPermissionCache()");
			return null;
		}
	}

	public static PermissionCache getPermissionCache(HttpServletRequest request)
	{
		String user = getUser(request);
		return getPermissionCache(user);
	}

	public static String getUser(HttpServletRequest request)
	{
		if(request==null){
			return null;
		}

		/*
		 * The user is taken from the container's remote user first, then from the
		 * session attribute and finally the authentication token. A user name given
		 * as a request parameter is not used as the caller's identity.
		 */
		String user = request.getRemoteUser();
		if(trace.isTraceLevelEnabled(TraceLevel.DEBUG)){
			trace.log(TraceLevel.VERBOSE, "user from request.getRemoteUser(): "+user);
		}

		if(user==null || user.length()==0){
			// getSession(true) creates a session if the request has none.
			HttpSession session = request.getSession(true);
			user = (String) session.getAttribute("USER_ID");
			if(trace.isTraceLevelEnabled(TraceLevel.VERBOSE)){
				trace.log(TraceLevel.VERBOSE, "user from attribute USER_ID: "+user);
			}
		}

		// The "user" parameter is only logged; it never becomes the returned user.
		if(user==null || user.length()==0){
			String requestedUser = request.getParameter("user");
			if(trace.isTraceLevelEnabled(TraceLevel.VERBOSE)){
				trace.log(TraceLevel.VERBOSE, "user from request.getParameter('user') not used as identity: "+requestedUser);
			}
		}

		if(user == null || user.length() == 0) {
			// Look for client authentication...
			if(securityProvider != null) {
				try {
					// getAuthenticationToken can return null when no matching cookie exists,
					// making getUserName throw the NullPointerException caught below.
					AuthenticationToken token = securityProvider.getAuthenticationToken(request);
					user = token.getUserName();
					if(trace.isTraceLevelEnabled(TraceLevel.VERBOSE)){
						trace.log(TraceLevel.VERBOSE, "user from AuthenticationToken: "+user);
					}
				} catch (SecurityException e) {
					Security.log("Error in getAuthenticationToken", e);
					trace.log(TraceLevel.ERROR, "Error in getAuthenticationToken", e);
				} catch(NullPointerException e){
					// No token was found, most likely because no cookies were sent.
					trace.log(TraceLevel.DEBUG,
						"User name was not found in cookies while getting it to get the AuthenticationToken."
						+" Assuming cookies were not found", e);
				} catch (Exception e) {
					trace.log(TraceLevel.ERROR, "Error when gettting user name from AuthenticationToken", e);
				}
			}
		}

		// Null when every source was empty or failed; an empty session value with no provider can
		// come back as the empty string.
		return user;
	}

	public static boolean isPermissionCacheInitialized(String user)
	{
		// A null user makes getPermissionCache log a warning and return null, so this reports
		// false.
		PermissionCache cache = getPermissionCache(user);
		return cache != null;
	}

}
