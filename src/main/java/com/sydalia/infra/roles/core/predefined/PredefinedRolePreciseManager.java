/*
 * Defines the "Precise Manager" role: full control over every registered permission type on all
 * resources. Unlike the base class, it refreshes an existing role instead of skipping it. When no
 * role of that name exists, add() takes the normal creation path. Otherwise it force-replaces the
 * role's permissions and resources and then calls update().
 */
package com.sydalia.infra.roles.core.predefined;

import com.sydalia.infra.roles.core.Roles;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.permissions.operations.PermissionOperations;
import com.sydalia.shared.util.roles.core.permissions.types.PermissionType;
import com.sydalia.shared.util.roles.core.permissions.types.PermissionTypes;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.resources.ResourceAll;
import com.sydalia.shared.util.roles.core.roles.Role;

import java.util.LinkedList;

/**
 * Precise manager predefined role manager.
 * 
 */
public class PredefinedRolePreciseManager extends PredefinedRoleManager
{
	protected String getName()
	{
		return "Precise Manager";
	}
	    	
    protected LinkedList<Permission> getPermissions() throws PssInternalException
    {
    	LinkedList<Permission> permissions = new LinkedList<Permission>();
    	// The whole PermissionTypes list is read on each call, so a type registered later is
    	// granted the next time add() runs.
    	for (PermissionType permissionType : PermissionTypes.getInstance().getList())
    	{
    		permissions.add(new Permission(permissionType, PermissionOperations.FULL_CONTROL));
    	}

    	return permissions;
    }
    
    protected LinkedList<Resource<?>> getResources() throws PssInternalException
    {
    	LinkedList<Resource<?>> resources = new LinkedList<Resource<?>>();
    	resources.add(new ResourceAll());
    	return resources;
    }

	public void add() throws PssInternalException
	{		
		// Looked up again here because the base add() returns silently for an existing role and
		// would never update it.
		Role i3Manager = Roles.getInstance().getRoleByName(getName(), false);
		if (i3Manager == null)
		{
			super.add();
 			return;
		}
		
		// Permissions and resources are rebuilt from the overridden getters, so the stored role
		// ends up matching them. update() follows the change to the in-memory role.
		i3Manager.updatePermissionsForce(getPermissions(), getResources(), new LinkedList<>(), true);
		i3Manager.update();
	}
}
