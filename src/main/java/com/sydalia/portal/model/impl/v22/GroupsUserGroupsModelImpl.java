package com.sydalia.portal.model.impl.v22;

import java.sql.Types;

import com.sydalia.portal.model.impl.v22.primaryKeys.GroupsUserGroupsPrimKey;
import com.sydalia.portal.model.v22.GroupsUserGroupsModel;

/**
 * Row of the Groups_UserGroups link table, keyed by the (groupId, userGroupId) pair.
 * <p>
 * A SQL null in a text column reads as the empty string, so callers may compare it directly.
 */
public class GroupsUserGroupsModelImpl extends V22ModelImpl implements GroupsUserGroupsModel {

	public static final String TABLE_NAME = "Groups_UserGroups";

	/**
	 * Column name and java.sql.Types code pairs, in the column order of the exported table.
	 */
	public static final Object[][] TABLE_COLUMNS = {
		{ "groupId", new Integer(Types.VARCHAR) },
		{ "userGroupId", new Integer(Types.VARCHAR) }
	};

	private String _groupId;
	private String _userGroupId;

	public String getGroupId() {
		return (_groupId == null) ? "" : _groupId;
	}

	public void setGroupId(String groupId) {
		_groupId = groupId;
	}

	public String getUserGroupId() {
		return (_userGroupId == null) ? "" : _userGroupId;
	}

	public void setUserGroupId(String userGroupId) {
		_userGroupId = userGroupId;
	}

	@Override
	public GroupsUserGroupsPrimKey getPrimaryKey() {
		return new GroupsUserGroupsPrimKey(getGroupId(), getUserGroupId());
	}

	/**
	 * Rows are equal when their primary keys are equal; null and objects of other types give false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		GroupsUserGroupsModelImpl other = null;
		try {
			other = (GroupsUserGroupsModelImpl)obj;
		}
		catch (ClassCastException cce) {
			return false;
		}
		Object primaryKey = getPrimaryKey();
		return (primaryKey == null) ? (other.getPrimaryKey() == null) : primaryKey.equals(other.getPrimaryKey());
	}

	@Override
	public int hashCode() {
		Object primaryKey = getPrimaryKey();
		return (primaryKey == null) ? 0 : primaryKey.hashCode();
	}

	@Override
	public Object[][] getTableColumns() {
		return TABLE_COLUMNS;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

}
