/*
 * Models one Users_Roles row that associates a user id with a role id. The base class uses
 * TABLE_NAME and TABLE_COLUMNS. Equality and hashing go through a UsersRolesPrimKey built from
 * both ids each time it is requested. compareTo orders rows by user id and then by role id,
 * parsing each id as a long.
 */
package com.sydalia.portal.model.impl.v22;

import java.sql.Types;

import com.sydalia.portal.model.impl.v22.primaryKeys.UsersRolesPrimKey;
import com.sydalia.portal.model.v22.UsersRolesModel;

public class UsersRolesModelImpl extends V22ModelImpl implements UsersRolesModel {

	public static final String TABLE_NAME = "Users_Roles";

	public static final Object[][] TABLE_COLUMNS = {
		{ "userId", new Integer(Types.VARCHAR) },
		{ "roleId", new Integer(Types.VARCHAR) }
	};

	private String _roleId;
	private String _userId;

	public String getRoleId() {
		return _roleId;
	}

	public String getUserId() {
		return _userId;
	}
	
	public void setRoleId(String roleId) {
		// Assigns only when roleId differs from the stored value, with null handled on either side
		// before equals is called.
		if (((roleId == null) && (_roleId != null)) || ((roleId != null) && (_roleId == null)) || ((roleId != null) && (_roleId != null) && (!roleId.equals(_roleId)))) {
			_roleId = roleId;
		}
	}
	
	public void setUserId(String userId) {
		if (((userId == null) && (_userId != null)) || ((userId != null) && (_userId == null)) || ((userId != null) && (_userId != null) && (!userId.equals(_userId)))) {
			_userId = userId;
		}
	}
	
	@Override
	public Object clone() {
		// A fresh instance receives both ids through the setters, so the clone is equal to the
		// original under equals.
		UsersRolesModelImpl usersRolesModelImpl = new UsersRolesModelImpl();
		usersRolesModelImpl.setUserId(getUserId());
		usersRolesModelImpl.setRoleId(getRoleId());
		return usersRolesModelImpl;
	}

	public int compareTo(UsersRolesModelImpl usersRoles) {
		// Numeric parsing makes "100" compare after "20" (100 > 20), and a blank or non-numeric id
		// raises NumberFormatException.
		int value = Long.valueOf(getUserId()).compareTo(Long.valueOf(usersRoles.getUserId()));
		if (value != 0) {
			return value;
		}
		return Long.valueOf(getRoleId()).compareTo(Long.valueOf(usersRoles.getRoleId()));
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == null) {
			return false;
		}

		UsersRolesModelImpl usersRoles = null;
		try {
			// An object of any other class, even another link-table model holding the same ids,
			// fails the cast, so equals returns false.
			usersRoles = (UsersRolesModelImpl)obj;
		}
		catch (ClassCastException cce) {
			return false;
		}
		return (getPrimaryKey().equals(usersRoles.getPrimaryKey()));
	}

	@Override
	public UsersRolesPrimKey getPrimaryKey() {
		UsersRolesPrimKey usersRolesPrimKey = new UsersRolesPrimKey();
		
		usersRolesPrimKey.setRoleId(getRoleId());
		usersRolesPrimKey.setUserId(getUserId());
		
		return usersRolesPrimKey;
	}

	@Override
	public Object[][] getTableColumns() {
		return TABLE_COLUMNS;
	}

	
	@Override
	public int hashCode() {
	    // Hashing the same key that equals compares keeps the two methods in agreement.
	    return getPrimaryKey().hashCode();
	}
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

}
