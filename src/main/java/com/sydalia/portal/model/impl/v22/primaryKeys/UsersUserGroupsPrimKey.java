package com.sydalia.portal.model.impl.v22.primaryKeys;

/**
 * Composite key of a user and a user group. Both ids determine equality and the hash.
 */
public class UsersUserGroupsPrimKey {
	
	private String userId;
	private String userGroupId;
	
	public String getUserId() {
		return userId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public String getUserGroupId() {
		return userGroupId;
	}
	
	public void setUserGroupId(String userGroupId) {
		this.userGroupId = userGroupId;
	}
	
	/**
	 * Returns false for null or for an object that is not a UsersUserGroupsPrimKey. Both ids must
	 * match; a key with a null id throws.
	 */
	public boolean equals(Object obj){
		if(obj == null){return false;}
		
		UsersUserGroupsPrimKey usersUserGroupsPrimKey = null;
		try {
			usersUserGroupsPrimKey = (UsersUserGroupsPrimKey)obj;
		} catch(ClassCastException cce) {return false;}
		
		if(usersUserGroupsPrimKey.getUserId().equals(this.userId) 
				&& usersUserGroupsPrimKey.getUserGroupId().equals(this.userGroupId)){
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
