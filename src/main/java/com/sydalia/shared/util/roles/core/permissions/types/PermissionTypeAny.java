/*
 * Wildcard permission type named "*" that equals every PermissionType and has a constant hash code
 * of 1.
 */
package com.sydalia.shared.util.roles.core.permissions.types;

public class PermissionTypeAny extends PermissionType
{
	protected PermissionTypeAny()
	{
		super("*", "");
	}

	@Override
	public boolean equals(Object object)
	{
		if (object instanceof PermissionType)
			return true;

		return false;
	}

	@Override
	public int hashCode()
	{
		return 1;
	}
}
