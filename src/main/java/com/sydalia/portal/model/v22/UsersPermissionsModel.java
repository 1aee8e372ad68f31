/*
 * Holds a user id and a permission id as strings, each with its own getter and setter.
 */
package com.sydalia.portal.model.v22;

import com.sydalia.portal.model.Model;

public interface UsersPermissionsModel extends Model {
	public String getUserId();

	public void setUserId(String userId);
	
	public String getPermissionId();

	public void setPermissionId(String permissionId);
}
