package com.sydalia.portal.model.impl.v9.primaryKeys;

/**
 * Composite key of a user and a user group. Both ids determine equality and the hash.
 */
public class UsersUserGroupsPrimKey {
	
	private long userId;
	private long userGroupId;
	
	public long getUserId() {
		return userId;
	}
	
	public void setUserId(long userId) {
		this.userId = userId;
	}
	
	public long getUserGroupId() {
		return userGroupId;
	}
	
	public void setUserGroupId(long userGroupId) {
		this.userGroupId = userGroupId;
	}
	
	/**
	 * Returns false for null or for an object that is not a UsersUserGroupsPrimKey. Both ids must
	 * match.
	 */
	public boolean equals(Object obj){
		if(obj == null){return false;}
		
		UsersUserGroupsPrimKey usersUserGroupsPrimKey = null;
		try {
			usersUserGroupsPrimKey = (UsersUserGroupsPrimKey)obj;
		} catch(ClassCastException cce) {return false;}
		
		if(usersUserGroupsPrimKey.getUserId() == this.userId 
				&& usersUserGroupsPrimKey.getUserGroupId() == this.userGroupId){
			return true;
		}else {
			return false;
		}
	}
	
	public int hashCode(){
		String pk = "{userId=" + userId + ", userGroupId=" + userGroupId + "}";
		return pk.hashCode();
	}
}
