package com.sydalia.portal.model.impl.v9.primaryKeys;

/**
 * Composite key of a user and a group. Both ids determine equality and the hash.
 */
public class UsersGroupsPrimKey {
	
	private long userId;
	private long groupId;
	
	public long getUserId() {
		return userId;
	}
	
	public void setUserId(long userId) {
		this.userId = userId;
	}
	
	public long getGroupId() {
		return groupId;
	}
	
	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}
	
	/**
	 * Returns false for null or for an object that is not a UsersGroupsPrimKey. Both ids must
	 * match.
	 */
	public boolean equals(Object obj){
		if(obj == null){return false;}
		
		UsersGroupsPrimKey usersGroupsPrimKey = null;
		try {
			usersGroupsPrimKey = (UsersGroupsPrimKey)obj;
		} catch(ClassCastException cce) {return false;}
		
		if(usersGroupsPrimKey.getUserId() == this.userId 
				&& usersGroupsPrimKey.getGroupId() == this.groupId){
			return true;
		}else {
			return false;
		}
	}
	
	public int hashCode(){
		String pk = "{userId=" + userId + ", groupId=" + groupId + "}";
		return pk.hashCode();
	}
}
