package com.sydalia.portal.model.impl.v22;

import java.sql.Types;

import com.sydalia.portal.model.impl.v22.primaryKeys.GroupsPermissionsPrimKey;
import com.sydalia.portal.model.v22.GroupsPermissionsModel;

/**
 * Row of the Groups_Permissions link table, keyed by the (groupId, permissionId) pair.
 * <p>
 * A SQL null in a text column reads as the empty string, so callers may compare it directly.
 */
public class GroupsPermissionsModelImpl extends V22ModelImpl implements GroupsPermissionsModel {

	public static final String TABLE_NAME = "Groups_Permissions";

	/**
	 * Column name and java.sql.Types code pairs, in the column order of the exported table.
	 */
	public static final Object[][] TABLE_COLUMNS = {
		{ "groupId", new Integer(Types.VARCHAR) },
		{ "permissionId", new Integer(Types.VARCHAR) }
	};

	private String _groupId;
	private String _permissionId;

	public String getGroupId() {
		return (_groupId == null) ? "" : _groupId;
	}

	public void setGroupId(String groupId) {
		_groupId = groupId;
	}

	public String getPermissionId() {
		return (_permissionId == null) ? "" : _permissionId;
	}

	public void setPermissionId(String permissionId) {
		_permissionId = permissionId;
	}

	@Override
	public GroupsPermissionsPrimKey getPrimaryKey() {
		return new GroupsPermissionsPrimKey(getGroupId(), getPermissionId());
	}

	/**
	 * Rows are equal when their primary keys are equal; null and objects of other types give false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		GroupsPermissionsModelImpl other = null;
		try {
			other = (GroupsPermissionsModelImpl)obj;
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
