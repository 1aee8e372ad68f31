package com.sydalia.shared.util.roles.core.cache;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.requestors.PermissionCheckRequest;

import java.io.File;

/**
 A manager for saving permission check responses into a local cache and
 loading them back.<br>
 The cache manager creates the local permission cache directory when needed.
 <br><br>
 <b>See also:</b> {@link PermissionsCacheFile}
 */
public class PermissionsCacheManager{

	/** The name of the local roles directory */
	public static final String LOCAL_ROLES_DIRECTORY = "infra/roles/";
	
	/** The name of the local permissions cache directory, which is created within the local roles directory */
	public static final String PERMISSIONS_CACHE_DIRECTORY = LOCAL_ROLES_DIRECTORY + "cache";
	
	/**
	 Saves the result of the input permission check to the permission cache.<br>
	 The cache folder is first validated, and then the cached result is saved into a file.
	 
	 @param userId The user id to check
	 @param resourceType The resource type to check 
	 @param resourceId The resource it to check
	 @param permissionType The requested permission type (operation type)
	 @param permissionOperation the requested permission operation
	 @param mandatory If true is set, the permission check will throw an exception
	 If the check result is that the user is not allowed the requested permission
	 @param complete If true the requested resource must match the resource
	 defined in the permission. If false is set, a resource with higher level
	 is considered as a match, too.
	 @param proxyId If the request is being called by a proxy, the id of the proxy
	 @param result The result of the check operation
	 @throws PssInternalException In case of failing to save the result to the cache
	*/
	public static void saveResult(int userId, String resourceType,
		String resourceId, String permissionType, String permissionOperation,
		boolean mandatory, boolean complete, boolean result, Integer proxyId) throws PssInternalException{
		
		// The directory must exist before save, because the XML printer writes straight into it.
		createCacheDirectory();
		
		PermissionsCacheFile cacheFile = new PermissionsCacheFile(userId, resourceType,
			resourceId, permissionType, permissionOperation, mandatory, complete, result, proxyId);
		
		cacheFile.save();
	}
	
	/**
	 Creates the directory for storing the cache files if it doesn't exist yet.
	 @see #PERMISSIONS_CACHE_DIRECTORY
	*/
	private static void createCacheDirectory() throws PssInternalException{
		File cacheDirectory = new File(PERMISSIONS_CACHE_DIRECTORY);
		
		// A plain file with the directory's name makes mkdirs fail, so this case throws instead of
		// writing into a file.
		if (cacheDirectory.exists() && cacheDirectory.isDirectory()){
			return;
		}
		
		if (!cacheDirectory.mkdirs()){
			throw new InfraException(null, "failed creating permissions cache directory");
		}
	}
	
	/**
	 Loads the cached result for the defined permission check.
	 
	 @param userId The user id to check
	 @param resourceType The resource type to check 
	 @param resourceId The resource it to check
	 @param permissionType The requested permission type (operation type)
	 @param permissionOperation the requested permission operation
	 @param mandatory If true is set, the permission check will throw an exception
	 If the check result is that the user is not allowed the requested permission
	 @param complete If true the requested resource must match the resource
	 defined in the permission. If false is set, a resource with higher level
	 is considered as a match, too.
	 @param originalException The original exception of the permission check.
	 It is thrown here if no valid cached response was found.
	 @param proxyId If the request is being called by a proxy, the id of the proxy
	 
	 @throws PssInternalException Either the original exception or an exception, stating that the user
	 is restricted from performing the requested operation (if mandatory is set and
	 the cached result is set to false).
	 
	 @return The cached result for the defined permission check.
	*/
	public static boolean getResult(int userId, String resourceType,
		String resourceId, String permissionType, String permissionOperation,
		boolean mandatory, boolean complete, PssInternalException originalException, Integer proxyId) throws PssInternalException{

		PermissionsCacheFile cacheFile = new PermissionsCacheFile(userId, resourceType,
			resourceId, permissionType, permissionOperation, mandatory, complete, null, proxyId);

		boolean permitted = cacheFile.loadResult(originalException);

		// A cached denial is turned into an error only for mandatory checks; otherwise false is
		// returned to the caller.
		if (mandatory && ! permitted) {
			InfraException ie = new InfraException(null, "you do not have permission to perform this operation.");
			// 17859 is the error number callers see for a permission denied from the cache.
			ie.setErrorNumber(PermissionCheckRequest.PERMISSION_DENIED_ERROR_CODE);
			throw ie;
		}

		return permitted;
	}
}
