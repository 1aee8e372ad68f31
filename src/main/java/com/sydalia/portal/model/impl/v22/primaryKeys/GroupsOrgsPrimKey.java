/*
 * Pairs a group id with an organization id, both held as strings, so the pair can act as a
 * composite key: equals needs both ids to match, and hashCode hashes a text built from both.
 */
package com.sydalia.portal.model.impl.v22.primaryKeys;

public class GroupsOrgsPrimKey
{
	private String groupId;
	private String orgId;
	public String getGroupId()
	{
		return groupId;
	}
	public void setGroupId(String groupId)
	{
		this.groupId = groupId;
	}
	public String getOrganizationId()
	{
		return orgId;
	}
	public void setOrganizationId(String organizationId)
	{
		this.orgId = organizationId;
	}
	
	public boolean equals(Object obj) {
		if(obj == null)
			return false;
		GroupsOrgsPrimKey groupsOrgsPrimKey = null;
		try {
			groupsOrgsPrimKey = (GroupsOrgsPrimKey) obj;
		} catch (ClassCastException cce) {
			return false;
		}
		if(groupsOrgsPrimKey.getGroupId().equals(groupId) &&
		   groupsOrgsPrimKey.getOrganizationId().equals(orgId))
			
			return true;
		else 
			return false;
	}

	public int hashCode() {
		// Both ids go into one string, so two keys that are equal on both ids also get the same
		// text and the same hash.
		String pk = "{groupId=" + groupId + ", organizationId=" + orgId + "}";
		
		return pk.hashCode();
	}
}
