/*
 * Defines the "Precise Monitor" role: full-control monitor and full-control TUNE permissions on
 * all resources, with "TECHNOLOGY" scope. Because it extends PredefinedRole directly, add()
 * creates it only when no role with that name exists and never alters one that does.
 */
package com.sydalia.infra.roles.core.predefined;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.permissions.PermissionsFactory;
import com.sydalia.shared.util.roles.core.permissions.operations.PermissionOperations;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.resources.ResourceAll;

import java.util.LinkedList;

/**
 * Precise monitor predefined role.
 * 
 */
public class PredefinedRolePreciseMonitor extends PredefinedRole
{
	protected String getName() throws PssInternalException
	{
		return "Precise Monitor";
	}
	    	
    protected LinkedList<Permission> getPermissions() throws PssInternalException
    {    	
    	LinkedList<Permission> permissions = new LinkedList<Permission>();
    	permissions.add(UserPermissionsManager.MONITOR_FULL_CONTROL.getNewByKey());
    	// Reuses the TUNE constant from the DB technology manager, so both roles name the same
    	// permission type.
    	permissions.add(PermissionsFactory.produce(PredefinedRoleDbTechnologyManager.TUNE_PERMISSION_TYPE, 
    											   PermissionOperations.FULL_CONTROL.getValue()));
    	return permissions;
    }
    
    protected LinkedList<Resource<?>> getResources() throws PssInternalException
    {
    	LinkedList<Resource<?>> resources = new LinkedList<Resource<?>>();
    	// ResourceAll replaces per-technology resources, so the role is not tied to any one
    	// technology code.
    	resources.add(new ResourceAll());
    	return resources;
    }
    
    protected String getScope()
    {
    	return "TECHNOLOGY";
    }
}
