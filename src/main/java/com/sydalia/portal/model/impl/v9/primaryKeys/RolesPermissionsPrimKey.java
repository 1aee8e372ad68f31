package com.sydalia.portal.model.impl.v9.primaryKeys;

/**
 * Holds a role id and a permission id together as one key with value equality. Two keys are equal
 * exactly when both ids match, and equal keys hash alike, so the pair can act as a key in
 * hash-based collections.
 */
public class RolesPermissionsPrimKey {
	
	private long permissionId;
	private long roleId;
	
	public long getPermissionId() {
		return permissionId;
	}
	
	public void setPermissionId(long usetId) {
		this.permissionId = usetId;
	}
	
	public long getRoleId() {
		return roleId;
	}
	
	public void setRoleId(long roleId) {
		this.roleId = roleId;
	}
	
	/**
	 * Returns false for null or for another type, which makes the cast throw and is caught.
	 * Otherwise both ids are compared.
	 */
	public boolean equals(Object obj){
		if(obj == null){return false;}
		
		RolesPermissionsPrimKey rolesPermissionsPrimKey = null;
		try {
			rolesPermissionsPrimKey = (RolesPermissionsPrimKey)obj;
		} catch(ClassCastException cce) {return false;}
		
		if(rolesPermissionsPrimKey.getPermissionId() == this.permissionId 
				&& rolesPermissionsPrimKey.getRoleId() == this.roleId){
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * The string lists roleId before permissionId, which is harmless because only the same two
	 * fields feed both equals and hashCode; role 2 with permission 4 hashes "{roleId=2,
	 * permissionId=4}".
	 */
	public int hashCode(){
		String pk = "{roleId=" + roleId + ", permissionId=" + permissionId + "}";
		return pk.hashCode();
	}
}
