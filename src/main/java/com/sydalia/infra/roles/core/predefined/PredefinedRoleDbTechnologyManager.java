/*
 * Extends the technology manager's permission list with one full-control permission of type TUNE,
 * so subclasses only supply a technology code.
 */
package com.sydalia.infra.roles.core.predefined;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.permissions.PermissionsFactory;
import com.sydalia.shared.util.roles.core.permissions.operations.PermissionOperations;

import java.util.LinkedList;

/**
 * Predefined role DB technology manager.
 * 
 */
public abstract class PredefinedRoleDbTechnologyManager extends PredefinedRoleTechologyManager
{
	/**
	 * Public so other roles, such as the Precise Monitor role, grant the same permission type.
	 */
	public final static String TUNE_PERMISSION_TYPE = "TUNE";
	
	protected LinkedList<Permission> getPermissions() throws PssInternalException
    {
    	// The parent builds a new list on each call, so appending here does not affect other
    	// callers.
    	LinkedList<Permission> permissions = super.getPermissions();
    	permissions.add(PermissionsFactory.produce(TUNE_PERMISSION_TYPE, PermissionOperations.FULL_CONTROL.getValue()));
    	return permissions;
    }
}
