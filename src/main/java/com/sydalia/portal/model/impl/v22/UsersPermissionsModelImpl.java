/*
 * Represents a row of Users_Permissions, linking a user id to a permission id. The base class's
 * generic code uses its table name and column descriptor. Identity is the pair of ids wrapped in a
 * UsersPermissionPrimKey, and equals and hashCode both use that key, so the two stay consistent.
 * Rows sort by user id first and then by permission id, both compared as numbers.
 */
package com.sydalia.portal.model.impl.v22;

import java.sql.Types;

import com.sydalia.portal.model.impl.v22.primaryKeys.UsersPermissionPrimKey;
import com.sydalia.portal.model.v22.UsersPermissionsModel;

public class UsersPermissionsModelImpl extends V22ModelImpl implements UsersPermissionsModel {

	public static final String TABLE_NAME = "Users_Permissions";

	/**
	 * The columns are listed as userId then permissionId, the same two fields that make up the
	 * key.
	 */
	public static final Object[][] TABLE_COLUMNS = {
		{ "userId", new Integer(Types.VARCHAR) },
		{ "permissionId", new Integer(Types.VARCHAR) }
	};

	private String _permissionId;
	private String _userId;

	public String getPermissionId() {
		return _permissionId;
	}

	public String getUserId() {
		return _userId;
	}
	
	public void setPermissionId(String permissionId) {
		// A null-aware change check: going from null to a value, from a value to null, or to a
		// different string triggers the write, and an equal value leaves the field as it is.
		if (((permissionId == null) && (_permissionId != null)) || ((permissionId != null) && (_permissionId == null)) || ((permissionId != null) && (_permissionId != null) && (!permissionId.equals(_permissionId)))) {
			_permissionId = permissionId;
		}
	}
	
	public void setUserId(String userId) {
		if (((userId == null) && (_userId != null)) || ((userId != null) && (_userId == null)) || ((userId != null) && (_userId != null) && (!userId.equals(_userId)))) {
			_userId = userId;
		}
	}
	
	@Override
	public Object clone() {
		// The copy is made through the setters instead of super.clone, so only the two ids carry
		// over to the new instance.
		UsersPermissionsModelImpl usersPermissionsModelImpl = new UsersPermissionsModelImpl();
		usersPermissionsModelImpl.setUserId(getUserId());
		usersPermissionsModelImpl.setPermissionId(getPermissionId());
		return usersPermissionsModelImpl;
	}

	public int compareTo(UsersPermissionsModelImpl usersPermissions) {
		// Tie-break example: user "5" with permission "20" against user "5" with permission "3"
		// ties on user, then 20 > 3 gives a positive result.
		int value = Long.valueOf(getUserId()).compareTo(Long.valueOf(usersPermissions.getUserId()));
		if (value != 0) {
			return value;
		}
		return Long.valueOf(getPermissionId()).compareTo(Long.valueOf(usersPermissions.getPermissionId()));
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == null) {
			return false;
		}

		UsersPermissionsModelImpl usersPermissions = null;
		try {
			usersPermissions = (UsersPermissionsModelImpl)obj;
		}
		catch (ClassCastException cce) {
			return false;
		}
		// Whether rows with null ids match is left to the key class's equals.
		return (getPrimaryKey().equals(usersPermissions.getPrimaryKey()));
	}

	@Override
	public UsersPermissionPrimKey getPrimaryKey() {
		UsersPermissionPrimKey usersPermissionPrimKey = new UsersPermissionPrimKey();
		
		usersPermissionPrimKey.setPermissionId(getPermissionId());
		usersPermissionPrimKey.setUserId(getUserId());
		
		return usersPermissionPrimKey;
	}

	@Override
	public Object[][] getTableColumns() {
		return TABLE_COLUMNS;
	}

	
	@Override
	public int hashCode() {
	    return getPrimaryKey().hashCode();
	}
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

}
