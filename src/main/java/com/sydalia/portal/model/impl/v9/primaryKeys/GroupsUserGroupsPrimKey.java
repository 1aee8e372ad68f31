package com.sydalia.portal.model.impl.v9.primaryKeys;

/**
 * Composite key of a group and a user group. Both ids determine equality and the hash.
 */
public class GroupsUserGroupsPrimKey {
	
	private long groupId;
	private long userGroupId;
	
	public long getGroupId() {
		return groupId;
	}
	
	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}
	
	public long getUserGroupId() {
		return userGroupId;
	}
	
	public void setUserGroupId(long userGroupId) {
		this.userGroupId = userGroupId;
	}
	
	/**
	 * Returns false for null or for an object that is not a GroupsUserGroupsPrimKey. Both ids must
	 * match.
	 */
	public boolean equals(Object obj){
		if(obj == null){return false;}
		
		GroupsUserGroupsPrimKey groupsUserGroupsPrimKey = null;
		try {
			groupsUserGroupsPrimKey = (GroupsUserGroupsPrimKey)obj;
		} catch(ClassCastException cce) {return false;}
		
		if(groupsUserGroupsPrimKey.getGroupId() == this.groupId 
				&& groupsUserGroupsPrimKey.getUserGroupId() == this.userGroupId){
			return true;
		}else {
			return false;
		}
	}
	
	public int hashCode(){
		String pk = "{groupId=" + groupId + ", userGroupId=" + userGroupId + "}";
		return pk.hashCode();
	}
}
