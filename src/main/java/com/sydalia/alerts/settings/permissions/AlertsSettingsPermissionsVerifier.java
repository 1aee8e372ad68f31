/*
 * Checks whether a user holds one administrative permission on one resource. Each static method
 * builds a fresh UserPermissionsManager for the user id and asks it about a single permission,
 * either ADMINISTRATE_VIEW or ADMINISTRATE_EXECUTE, on a resource named by a resource type and an
 * id. The methods come in view and execute pairs for technology, instance and environment
 * resources. No state is shared between calls, and any PssInternalException from the manager
 * reaches the caller unchanged.
 */
package com.sydalia.alerts.settings.permissions;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeEnvironment;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeInstance;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;

/**
 * Stateless holder of static checks; nothing is cached, so each check reflects the permissions as
 * the manager loads them at call time.
 */
public class AlertsSettingsPermissionsVerifier {

	/**
	 * The resource id is fixed at "IN" rather than passed in. This gives the same result as
	 * userHasAdministrativeTechnologyViewPermission called with "IN".
	 */
	public static boolean userHasAdministrativeViewPermission(int userId) throws PssInternalException {
		// A new manager per call, so two checks for the same user load that user's permissions
		// twice.
		UserPermissionsManager permissionsManager = new UserPermissionsManager(userId);
		boolean hasPermission = permissionsManager.hasPermission(ResourceTypeTechnology.getInstance(),
																 "IN", 
																 new Permission[] { UserPermissionsManager.ADMINISTRATE_VIEW });
		return hasPermission;
	}
	
	/**
	 * Execute counterpart of the fixed "IN" technology check above.
	 */
	public static boolean userHasAdministrativeExecutePermission(int userId) throws PssInternalException {
		UserPermissionsManager permissionsManager = new UserPermissionsManager(userId);
		boolean hasPermission = permissionsManager.hasPermission(ResourceTypeTechnology.getInstance(),
				 												 "IN", 
				 												 new Permission[] { UserPermissionsManager.ADMINISTRATE_EXECUTE });
		return hasPermission;
	}
	
	/**
	 * The instance id is passed through as given, with no check for null or empty.
	 */
	public static boolean userHasAdministrativeInstanceViewPermission(int userId, String instanceId) throws PssInternalException {
		UserPermissionsManager permissionsManager = new UserPermissionsManager(userId);
		boolean hasPermission = permissionsManager.hasPermission(ResourceTypeInstance.getInstance(), 
																 instanceId, 
																 new Permission[] { UserPermissionsManager.ADMINISTRATE_VIEW });
		return hasPermission;
	}
	
	public static boolean userHasAdministrativeInstanceExecutePermission(int userId, String instanceId) throws PssInternalException {
		UserPermissionsManager permissionsManager = new UserPermissionsManager(userId);
		boolean hasPermission = permissionsManager.hasPermission(ResourceTypeInstance.getInstance(), 
																 instanceId, 
																 new Permission[] { UserPermissionsManager.ADMINISTRATE_EXECUTE });
		return hasPermission;
	}
	
	/**
	 * Same resource type as the fixed-id checks, but the caller supplies the technology id.
	 */
	public static boolean userHasAdministrativeTechnologyViewPermission(int userId, String technologyId) throws PssInternalException {
		UserPermissionsManager permissionsManager = new UserPermissionsManager(userId);
		boolean hasPermission = permissionsManager.hasPermission(ResourceTypeTechnology.getInstance(), 
																 technologyId, 
																 new Permission[] { UserPermissionsManager.ADMINISTRATE_VIEW });
		return hasPermission;
	}
	
	public static boolean userHasAdministrativeTechnologyExecutePermission(int userId, String technologyId) throws PssInternalException {
		UserPermissionsManager permissionsManager = new UserPermissionsManager(userId);
		boolean hasPermission = permissionsManager.hasPermission(ResourceTypeTechnology.getInstance(),
				 												 technologyId, 
				 												 new Permission[] { UserPermissionsManager.ADMINISTRATE_EXECUTE });
		return hasPermission;
		
	}
	
	/**
	 * Environment checks follow the instance pattern, using the environment resource type.
	 */
	public static boolean userHasAdministrativeEnvironmentViewPermission(int userId, String environmentId) throws PssInternalException {
		UserPermissionsManager permissionsManager = new UserPermissionsManager(userId);
		boolean hasPermission = permissionsManager.hasPermission(ResourceTypeEnvironment.getInstance(),
																 environmentId,
																 new Permission[] { UserPermissionsManager.ADMINISTRATE_VIEW });
		return hasPermission;
	}
	
	public static boolean userHasAdministrativeEnvironmentExecutePermission(int userId, String environmentId) throws PssInternalException {
		UserPermissionsManager permissionsManager = new UserPermissionsManager(userId);
		boolean hasPermission = permissionsManager.hasPermission(ResourceTypeEnvironment.getInstance(), 
																 environmentId, 
																 new Permission[] { UserPermissionsManager.ADMINISTRATE_EXECUTE });
		return hasPermission;
	}
}
