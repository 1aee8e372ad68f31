package com.sydalia.portal.model.impl.v9.primaryKeys;

/**
 * Holds a user id and an organization id together as one key with value equality. Two keys are
 * equal exactly when both ids match, and equal keys hash alike, so the pair works as a key in
 * hash-based collections.
 */
public class UsersOrgsPrimKey {
	
	private long orgId;
	private long userId;
	public long getOrganizationId() {
		return orgId;
	}
	public void setOrganizationId(long organizationId) {
		this.orgId = organizationId;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	
	/**
	 * Null, or an object of another type (its failed cast is caught), is never equal. Otherwise
	 * both ids must match.
	 */
	public boolean equals(Object obj){
		if(obj == null){return false;}
		
		UsersOrgsPrimKey usersOrgsPrimKey = null;
		try {
			usersOrgsPrimKey =  (UsersOrgsPrimKey)obj;
		}catch (ClassCastException cce){ return false;}
		
		if(usersOrgsPrimKey.getOrganizationId() == this.orgId
				&& usersOrgsPrimKey.getUserId() == this.userId){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Hashes a text form of both ids; user 8 with organization 1 hashes "{userId=8,
	 * organizationId=1}", so equal keys always hash alike.
	 */
	public int hashCode(){
		String pk = "{userId=" + userId + ", organizationId=" + orgId + "}";
		return pk.hashCode();
	}
}
