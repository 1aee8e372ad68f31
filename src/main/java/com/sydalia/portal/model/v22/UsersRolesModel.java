/*
 * Holds a user id and a role id as strings, each with its own getter and setter.
 */
package com.sydalia.portal.model.v22;

import com.sydalia.portal.model.Model;

public interface UsersRolesModel extends Model {
	public String getUserId();

	public void setUserId(String userId);
	
	public String getRoleId();

	public void setRoleId(String roleId);
}
