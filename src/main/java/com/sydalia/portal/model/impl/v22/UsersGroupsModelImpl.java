package com.sydalia.portal.model.impl.v22;

import java.sql.Types;

import com.sydalia.portal.model.impl.v22.primaryKeys.UsersGroupsPrimKey;
import com.sydalia.portal.model.v22.UsersGroupsModel;

/**
 * Row of the Users_Groups link table, keyed by the (userId, groupId) pair.
 * <p>
 * A SQL null in a text column reads as the empty string, so callers may compare it directly.
 */
public class UsersGroupsModelImpl extends V22ModelImpl implements UsersGroupsModel {

	public static final String TABLE_NAME = "Users_Groups";

	/**
	 * Column name and java.sql.Types code pairs, in the column order of the exported table.
	 */
	public static final Object[][] TABLE_COLUMNS = {
		{ "userId", new Integer(Types.VARCHAR) },
		{ "groupId", new Integer(Types.VARCHAR) }
	};

	private String _userId;
	private String _groupId;

	public String getUserId() {
		return (_userId == null) ? "" : _userId;
	}

	public void setUserId(String userId) {
		_userId = userId;
	}

	public String getGroupId() {
		return (_groupId == null) ? "" : _groupId;
	}

	public void setGroupId(String groupId) {
		_groupId = groupId;
	}

	@Override
	public UsersGroupsPrimKey getPrimaryKey() {
		return new UsersGroupsPrimKey(getUserId(), getGroupId());
	}

	/**
	 * Rows are equal when their primary keys are equal; null and objects of other types give false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		UsersGroupsModelImpl other = null;
		try {
			other = (UsersGroupsModelImpl)obj;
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
