/*
 * Pairs a permission id with a role id as a composite string key; equals needs both ids to match,
 * and hashCode hashes a text holding both.
 */
package com.sydalia.portal.model.impl.v22.primaryKeys;

public class RolesPermissionsPrimKey
{
	private String permissionsId;
	private String roleId;
	public String getPermissionId()
	{
		return permissionsId;
	}
	public void setPermissionId(String permissionId)
	{
		this.permissionsId = permissionId;
	}
	public String getRoleId()
	{
		return roleId;
	}
	public void setRoleId(String roleId)
	{
		this.roleId = roleId;
	}
	public boolean equals(Object obj) {
		if(obj == null)
			return false;
		RolesPermissionsPrimKey rolesPermissionsPrimKey = null;
		try {
			rolesPermissionsPrimKey = (RolesPermissionsPrimKey) obj;
		} catch (ClassCastException cce) {
			return false;
		}
		if(rolesPermissionsPrimKey.getPermissionId().equals(permissionsId) &&
				rolesPermissionsPrimKey.getRoleId().equals(roleId))
			return true;
		else 
			return false;
	}

	public int hashCode() {
		// The role id comes first in the hashed text, but equals checks both ids regardless of
		// order, so keys with the same two ids still share a hash.
		String pk = "{roleId=" + roleId + ", permissionId=" + permissionsId + "}";
		
		return pk.hashCode();
	}
}
