package com.sydalia.portal.model.impl.v9.primaryKeys;

/**
 * Composite key of a user, a group and a role. All three ids determine equality and the hash.
 */
public class UserGroupRolePrimKey {
	
	private long userId;
	private long groupId;
	private long roleId;
	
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
	
	public long getRoleId() {
		return roleId;
	}
	
	public void setRoleId(long roleId) {
		this.roleId = roleId;
	}
	
	/**
	 * Returns false for null or for an object that is not a UserGroupRolePrimKey. All ids must
	 * match.
	 */
	public boolean equals(Object obj){
		if(obj == null){return false;}
		
		UserGroupRolePrimKey key = null;
		try {
			key = (UserGroupRolePrimKey)obj;
		} catch(ClassCastException cce) {return false;}
		
		return key.getUserId() == this.userId && key.getGroupId() == this.groupId && key.getRoleId() == this.roleId;
	}
	
	public int hashCode(){
		String pk = "{userId=" + userId + ", groupId=" + groupId + ", roleId=" + roleId + "}";
		return pk.hashCode();
	}
}
