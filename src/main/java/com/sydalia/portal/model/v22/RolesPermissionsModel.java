/*
 * Holds a role id and a permission id as strings, each with its own getter and setter.
 */
package com.sydalia.portal.model.v22;

import com.sydalia.portal.model.Model;

public interface RolesPermissionsModel extends Model {

	public String getRoleId();

	public void setRoleId(String roleId);

	public String getPermissionId();

	public void setPermissionId(String permissionId);

}
