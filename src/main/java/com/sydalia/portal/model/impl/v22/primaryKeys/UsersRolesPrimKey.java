package com.sydalia.portal.model.impl.v22.primaryKeys;

/**
 * Composite key of a user and a role. Both ids determine equality and the hash.
 */
public class UsersRolesPrimKey {
	
	private String userId;
	private String roleId;
	
	public String getUserId() {
		return userId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public String getRoleId() {
		return roleId;
	}
	
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
	
	/**
	 * Returns false for null or for an object that is not a UsersRolesPrimKey. Both ids must
	 * match; a key with a null id throws.
	 */
	public boolean equals(Object obj){
		if(obj == null){return false;}
		
		UsersRolesPrimKey usersRolesPrimKey = null;
		try {
			usersRolesPrimKey = (UsersRolesPrimKey)obj;
		} catch(ClassCastException cce) {return false;}
		
		if(usersRolesPrimKey.getUserId().equals(this.userId) 
				&& usersRolesPrimKey.getRoleId().equals(this.roleId)){
			return true;
		}else {
			return false;
		}
	}
	
	public int hashCode(){
		String pk = "{userId=" + userId + ", roleId=" + roleId + "}";
		return pk.hashCode();
	}
}
