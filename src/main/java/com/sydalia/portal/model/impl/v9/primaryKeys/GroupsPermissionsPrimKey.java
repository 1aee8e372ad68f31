/*
 * Holds a group id and a permission id together as one key with value equality. Two keys are equal
 * exactly when both ids match, and equal keys hash alike, so the pair can serve as a key in
 * hash-based collections.
 */
package com.sydalia.portal.model.impl.v9.primaryKeys;

public class GroupsPermissionsPrimKey {
	
	private long groupId;
	private long permissionId;
	public long getGroupId() {
		return groupId;
	}
	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}
	public long getPermissionId() {
		return permissionId;
	}
	public void setPermissionId(long permissionId) {
		this.permissionId = permissionId;
	}
	
	/**
	 * A null argument, or one of another type (through the caught ClassCastException), gives
	 * false. Otherwise both ids must be the same.
	 */
	public boolean equals(Object obj){
		if(obj == null){return false;}
		
		GroupsPermissionsPrimKey usersPermissionPrimKey = null;
		try {
			usersPermissionPrimKey = (GroupsPermissionsPrimKey)obj;
		} catch(ClassCastException cce) {return false;}
		
		if(usersPermissionPrimKey.getGroupId() == this.groupId &&
				usersPermissionPrimKey.getPermissionId() == this.permissionId){
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Builds the hash from a text form of both ids, so equal keys hash alike; group 3 with
	 * permission 9 hashes "{groupId=3, permissionId=9}".
	 */
	public int hashCode(){
		String pk = "{groupId=" + groupId + ", permissionId=" + permissionId + "}";
		return pk.hashCode();
	}
}
