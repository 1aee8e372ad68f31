package com.sydalia.portal.model.impl.v9.primaryKeys;

/**
 * Holds a user id and a role id together as one key with value equality. Two keys are equal
 * exactly when both ids match, and equal keys hash alike, so the pair fits hash-based collections.
 */
public class UsersRolesPrimKey {
	
	private long userId;
	private long roleId;
	
	public long getUserId() {
		return userId;
	}
	
	public void setUserId(long usetId) {
		this.userId = usetId;
	}
	
	public long getRoleId() {
		return roleId;
	}
	
	public void setRoleId(long roleId) {
		this.roleId = roleId;
	}
	
	/**
	 * Null, or another type whose cast throws and is caught, gives false. Otherwise both ids must
	 * match.
	 */
	public boolean equals(Object obj){
		if(obj == null){return false;}
		
		UsersRolesPrimKey usersRolesPrimKey = null;
		try {
			usersRolesPrimKey = (UsersRolesPrimKey)obj;
		} catch(ClassCastException cce) {return false;}
		
		if(usersRolesPrimKey.getUserId() == this.userId 
				&& usersRolesPrimKey.getRoleId() == this.roleId){
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Hashes a text form of both ids; user 4 with role 10 hashes "{userId=4, roleId=10}", so equal
	 * keys hash alike.
	 */
	public int hashCode(){
		String pk = "{userId=" + userId + ", roleId=" + roleId + "}";
		return pk.hashCode();
	}
}
