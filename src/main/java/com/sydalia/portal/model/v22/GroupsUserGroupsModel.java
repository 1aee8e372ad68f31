/*
 * Holds a user group id and a group id as strings, each with its own getter and setter.
 */
package com.sydalia.portal.model.v22;

import com.sydalia.portal.model.Model;

public interface GroupsUserGroupsModel extends Model {
	public String getUserGroupId();

	public void setUserGroupId(String userGroupId);

	public String getGroupId();

	public void setGroupId(String groupId);
}
