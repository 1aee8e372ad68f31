package com.sydalia.portal.model.impl.v9.primaryKeys;

/**
 * Holds a user id and a permission id together as one key with value equality. Two keys are equal
 * exactly when both ids match, and equal keys hash alike, so the pair can be used as a key in
 * hash-based collections.
 */
public class UsersPermissionPrimKey {
	
	private long userId;
	private long permissionId;
	
	public long getUserId() {
		return userId;
	}
	
	public void setUserId(long usetId) {
		this.userId = usetId;
	}
	public long getPermissionId() {
		return permissionId;
	}
	
	public void setPermissionId(long permissionId) {
		this.permissionId = permissionId;
	}
	
	/**
	 * Null gives false, and so does an object of another type, whose failed cast is caught.
	 * Otherwise the result is true only when both ids are the same.
	 */
	public boolean equals(Object obj){
		if(obj == null){return false;}
		
		UsersPermissionPrimKey usersPermissionPrimKey = null;
		try {
			usersPermissionPrimKey = (UsersPermissionPrimKey)obj;
		} catch(ClassCastException cce) {return false;}
		
		if(usersPermissionPrimKey.getUserId() == this.userId &&
				usersPermissionPrimKey.getPermissionId() == this.permissionId){
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Builds the hash from a text form of both ids, so equal keys hash alike; user 6 with
	 * permission 12 hashes "{userId=6, permissionId=12}".
	 */
	public int hashCode(){
		String pk = "{userId=" + userId + ", permissionId=" + permissionId + "}";
		return pk.hashCode();
	}
}
