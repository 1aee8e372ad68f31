/*
 * Holds a user group id and a user id as strings, each with its own getter and setter.
 */
package com.sydalia.portal.model.v22;

import com.sydalia.portal.model.Model;

public interface UsersUserGroupsModel extends Model {
	public String getUserGroupId();

	public void setUserGroupId(String userGroupId);
	
	public String getUserId();

	public void setUserId(String userId);
}
