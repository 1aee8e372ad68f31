/*
 * Holds a group id and an organization id together as one key with value equality. Two keys are
 * equal exactly when both ids match, and equal keys hash alike, so the pair can be looked up in
 * hash-based collections.
 */
package com.sydalia.portal.model.impl.v9.primaryKeys;

public class GroupsOrgsPrimKey {
	
	private long groupId;
	private long orgId;
	
	public long getGroupId() {
		return groupId;
	}
	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}
	
	public long getOrganizationId() {
		return orgId;
	}
	public void setOrganizationId(long organizationId) {
		this.orgId = organizationId;
	}
	
	/**
	 * Any argument of another type makes the cast throw; that exception is caught and turns into
	 * false.
	 */
	public boolean equals(Object obj){
		if(obj == null){return false;}
		
		GroupsOrgsPrimKey groupsOrgsPrimKey = null;
		try {
			groupsOrgsPrimKey = (GroupsOrgsPrimKey)obj;
		}catch (ClassCastException cce) { return false;}
		
		if(groupsOrgsPrimKey.getGroupId() == this.groupId 
				&& groupsOrgsPrimKey.getOrganizationId() == this.orgId){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Hashes a text form of both ids, so equal keys hash alike; group 5 with organization 7 hashes
	 * the string "{groupId=5, organizationId=7}".
	 */
	public int hashCode(){
		String pk = "{groupId=" + groupId + ", organizationId=" + orgId + "}";
		return pk.hashCode();
	}
}
