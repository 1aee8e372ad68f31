/*
 * Template for creating a built-in role once. Subclasses supply the name, scope, permissions and
 * resources. add() first looks the name up in Roles and returns if a role by that name exists.
 * Otherwise it builds the Role, calls its add() and then registers it in the Roles list.
 */
package com.sydalia.infra.roles.core.predefined;

import com.sydalia.infra.roles.core.Roles;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.permissions.PermissionsSet;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.resources.ResourcesFactory;
import com.sydalia.shared.util.roles.core.roles.Role;

import java.util.LinkedList;

/**
 * Predefined role
 */
public abstract class PredefinedRole 
{
	protected abstract String getName() throws PssInternalException;
	protected abstract String getScope();
	protected abstract LinkedList<Permission> getPermissions() throws PssInternalException;
	protected abstract LinkedList<Resource<?>> getResources() throws PssInternalException;
		
	public void add() throws PssInternalException
	{
		String name = getName();
		Role role = Roles.getInstance().getRoleByName(name, false);
		if (role != null)
		{
			return;
		}

		// The scope string is turned into a resource by ResourcesFactory, and the third
		// PermissionsSet argument is an empty list.
		role = new Role(name, ResourcesFactory.produce(getScope()),
						new PermissionsSet(getPermissions(), getResources(), new LinkedList()));
		role.add();
		
		// The role is registered only after role.add() returns, so an exception there leaves the
		// list unchanged.
		Roles.getInstance().addToList(role);
	}
}
