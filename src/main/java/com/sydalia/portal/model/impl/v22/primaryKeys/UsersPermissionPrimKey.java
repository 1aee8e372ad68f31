package com.sydalia.portal.model.impl.v22.primaryKeys;

/**
 * Composite key of a user and a permission. Both ids determine equality and the hash.
 */
public class UsersPermissionPrimKey {
	
	private String userId;
	private String permissionId;
	
	public String getUserId() {
		return userId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public String getPermissionId() {
		return permissionId;
	}
	
	public void setPermissionId(String permissionId) {
		this.permissionId = permissionId;
	}
	
	/**
	 * Returns false for null or for an object that is not a UsersPermissionPrimKey. Both ids must
	 * match; a key with a null id throws.
	 */
	public boolean equals(Object obj){
		if(obj == null){return false;}
		
		UsersPermissionPrimKey usersPermissionPrimKey = null;
		try {
			usersPermissionPrimKey = (UsersPermissionPrimKey)obj;
		} catch(ClassCastException cce) {return false;}
		
		if(usersPermissionPrimKey.getUserId().equals(this.userId) 
				&& usersPermissionPrimKey.getPermissionId().equals(this.permissionId)){
			return true;
		}else {
			return false;
		}
	}
	
	public int hashCode(){
		String pk = "{userId=" + userId + ", permissionId=" + permissionId + "}";
		return pk.hashCode();
	}
}
