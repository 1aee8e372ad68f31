/*
 * Wildcard operation named "*" that equals every PermissionOperation and every string value, with
 * a constant hash code of 1.
 */
package com.sydalia.shared.util.roles.core.permissions.operations;

public class PermissionOperationAny extends PermissionOperation
{
	protected PermissionOperationAny()
	{
		super("*", "");
	}

	@Override
	public boolean equals(Object object)
	{
		if (object instanceof PermissionOperation)
			return true;

		return false;
	}

	@Override
	public boolean equals(String value)
	{
		return true;
	}

	@Override
	public int hashCode()
	{
		return 1;
	}
}
