/*
 * Base for technology manager roles. It grants full-control administrate and monitor permissions
 * in a new list on each call and sets the scope to "TECHNOLOGY". Name and resources are left to
 * subclasses.
 */
package com.sydalia.infra.roles.core.predefined;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;

import java.util.LinkedList;

/**
 * Predefined role manager.
 * 
 */
public abstract class PredefinedRoleManager extends PredefinedRole
{
	protected LinkedList<Permission> getPermissions() throws PssInternalException
    {
    	LinkedList<Permission> permissions = new LinkedList<Permission>();
    	permissions.add(UserPermissionsManager.ADMINISTRATE_FULL_CONTROL.getNewByKey());
    	permissions.add(UserPermissionsManager.MONITOR_FULL_CONTROL.getNewByKey());
    	return permissions;
    }
	
    protected String getScope()
    {
    	return "TECHNOLOGY";
    }
}
