/*
 * Holds a group id and a permission id as strings, each with its own getter and setter.
 */
package com.sydalia.portal.model.v22;

import com.sydalia.portal.model.Model;

public interface GroupsPermissionsModel extends Model {
	public String getGroupId();

	public void setGroupId(String groupId);

	public String getPermissionId();

	public void setPermissionId(String permissionId);
}
