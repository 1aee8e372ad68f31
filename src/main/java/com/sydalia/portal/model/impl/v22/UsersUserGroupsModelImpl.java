/*
 * Represents one Users_UserGroups row joining a user id to a user group id. It gives the base
 * model class its table name and column descriptor. equals and hashCode rest on a
 * UsersUserGroupsPrimKey rebuilt from both ids on each call. compareTo sorts by user group id
 * first and by user id second, comparing both as parsed longs.
 */
package com.sydalia.portal.model.impl.v22;

import java.sql.Types;

import com.sydalia.portal.model.impl.v22.primaryKeys.UsersUserGroupsPrimKey;
import com.sydalia.portal.model.v22.UsersUserGroupsModel;

public class UsersUserGroupsModelImpl extends V22ModelImpl implements UsersUserGroupsModel {

	public static final String TABLE_NAME = "Users_UserGroups";

	/**
	 * Column names and their java.sql.Types codes; the ids are stored and declared as strings even
	 * though compareTo treats them as numbers.
	 */
	public static final Object[][] TABLE_COLUMNS = {
		{ "userId", new Integer(Types.VARCHAR) },
		{ "userGroupId", new Integer(Types.VARCHAR) }
	};

	private String _userId;
	private String _userGroupId;

	public String getUserId() {
		return _userId;
	}

	public String getUserGroupId() {
		return _userGroupId;
	}
	
	public void setUserId(String userId) {
		if (((userId == null) && (_userId != null)) || ((userId != null) && (_userId == null)) || ((userId != null) && (_userId != null) && (!userId.equals(_userId)))) {
			_userId = userId;
		}
	}
	
	public void setUserGroupId(String userGroupId) {
		// Skips the write when userGroupId equals the current value, and treats null against null
		// as unchanged.
		if (((userGroupId == null) && (_userGroupId != null)) || ((userGroupId != null) && (_userGroupId == null)) || ((userGroupId != null) && (_userGroupId != null) && (!userGroupId.equals(_userGroupId)))) {
			_userGroupId = userGroupId;
		}
	}
	
	@Override
	public Object clone() {
		UsersUserGroupsModelImpl usersUserGroupsModelImpl = new UsersUserGroupsModelImpl();
		usersUserGroupsModelImpl.setUserGroupId(getUserGroupId());
		usersUserGroupsModelImpl.setUserId(getUserId());
		return usersUserGroupsModelImpl;
	}

	public int compareTo(UsersUserGroupsModelImpl usersUserGroups) {
		// The group id is compared first, so (user "1", group "7") sorts after (user "9", group
		// "3") because 7 > 3 decides before the user ids are looked at.
		int value = Long.valueOf(getUserGroupId()).compareTo(Long.valueOf(usersUserGroups.getUserGroupId()));
		if (value != 0) {
			return value;
		}
		return Long.valueOf(getUserId()).compareTo(Long.valueOf(usersUserGroups.getUserId()));
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == null) {
			return false;
		}

		UsersUserGroupsModelImpl usersUserGgroups = null;
		try {
			// A failed cast is caught and turned into false instead of propagating the exception.
			usersUserGgroups = (UsersUserGroupsModelImpl)obj;
		}
		catch (ClassCastException cce) {
			return false;
		}
		return (getPrimaryKey().equals(usersUserGgroups.getPrimaryKey()));
	}

	@Override
	public UsersUserGroupsPrimKey getPrimaryKey() {
		// The key is filled from the current field values, so a later setter call changes the
		// result of the next equals or hashCode.
		UsersUserGroupsPrimKey usersUserGroupsPrimKey = new UsersUserGroupsPrimKey();
		
		usersUserGroupsPrimKey.setUserId(getUserId());
		usersUserGroupsPrimKey.setUserGroupId(getUserGroupId());
		
		return usersUserGroupsPrimKey;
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
