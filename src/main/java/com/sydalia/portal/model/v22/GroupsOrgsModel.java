/*
 * Holds a group id and an organization id as strings, each with its own getter and setter.
 */
package com.sydalia.portal.model.v22;

import com.sydalia.portal.model.Model;

public interface GroupsOrgsModel extends Model {
	public String getGroupId();

	public void setGroupId(String groupId);

	public String getOrganizationId();

	public void setOrganizationId(String organizationId);
}
