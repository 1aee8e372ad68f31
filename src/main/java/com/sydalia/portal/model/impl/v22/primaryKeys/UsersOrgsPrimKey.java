/*
 * Pairs an organization id with a user id as a composite string key; equals compares both ids, and
 * hashCode hashes a text holding both, so equal keys share a hash.
 */
package com.sydalia.portal.model.impl.v22.primaryKeys;

public class UsersOrgsPrimKey
{
	private String orgId;
	private String userId;
	public String getOrganizationId()
	{
		return orgId;
	}
	public void setOrganizationId(String organizationId)
	{
		this.orgId = organizationId;
	}
	public String getUserId()
	{
		return userId;
	}
	public void setUserId(String userId)
	{
		this.userId = userId;
	}
	public boolean equals(Object obj) {
		if(obj == null)
			return false;
		UsersOrgsPrimKey usersOrgsPrimKey = null;
		try {
			usersOrgsPrimKey = (UsersOrgsPrimKey) obj;
		} catch (ClassCastException cce) {
			return false;
		}
		if(usersOrgsPrimKey.getOrganizationId().equals(orgId) &&
				usersOrgsPrimKey.getUserId().equals(userId))
			return true;
		else 
			return false;
	}

	public int hashCode() {
		// Equal keys produce the same text and therefore the same hash.
		String pk = "{userId=" + userId + ", organizationId=" + orgId + "}";
		
		return pk.hashCode();
	}

}
