/*
 * Holds an organization id and a user id as strings, each with its own getter and setter.
 */
package com.sydalia.portal.model.v22;

import com.sydalia.portal.model.Model;

public interface UsersOrgsModel extends Model {

	public String getOrganizationId();

	public void setOrganizationId(String organizationId);
	
	public String getUserId();

	public void setUserId(String userId);
}
