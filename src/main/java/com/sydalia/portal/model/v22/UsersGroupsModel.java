/*
 * Holds a group id and a user id as strings, each with its own getter and setter.
 */
package com.sydalia.portal.model.v22;

import com.sydalia.portal.model.Model;

public interface UsersGroupsModel extends Model {

	public String getGroupId();

	public void setGroupId(String groupId);
	
	public String getUserId();

	public void setUserId(String userId);
}
