/*
 * Defines the "Precise Viewer" role: only full-control monitor permission, over all resources,
 * with "TECHNOLOGY" scope. add() skips creation when a role with this name already exists, so
 * changes to these lists do not reach a role that was created earlier.
 */
package com.sydalia.infra.roles.core.predefined;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.resources.ResourceAll;

import java.util.LinkedList;

/**
 * Precise viewer predefined role.
 * 
 */
public class PredefinedRolePreciseViewer extends PredefinedRole
{
	protected String getName() throws PssInternalException
	{
		return "Precise Viewer";
	}
	
    protected LinkedList<Permission> getPermissions() throws PssInternalException
    {
    	LinkedList<Permission> permissions = new LinkedList<Permission>();    	
    	permissions.add(UserPermissionsManager.MONITOR_FULL_CONTROL.getNewByKey());
    	return permissions;
    }
    
    protected LinkedList<Resource<?>> getResources() throws PssInternalException
    {
    	LinkedList<Resource<?>> resources = new LinkedList<Resource<?>>();
    	resources.add(new ResourceAll());
    	return resources;
    }
    
    protected String getScope()
    {
    	return "TECHNOLOGY";
    }
}
