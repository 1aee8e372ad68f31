package com.sydalia.portal.model.impl.v22;

import java.sql.Types;

import com.sydalia.portal.model.impl.v22.primaryKeys.RolesPermissionsPrimKey;
import com.sydalia.portal.model.v22.RolesPermissionsModel;

/**
 * Row of the Roles_Permissions link table, keyed by the (roleId, permissionId) pair.
 * <p>
 * A SQL null in a text column reads as the empty string, so callers may compare it directly.
 */
public class RolesPermissionsModelImpl extends V22ModelImpl implements RolesPermissionsModel {

	public static final String TABLE_NAME = "Roles_Permissions";

	/**
	 * Column name and java.sql.Types code pairs, in the column order of the exported table.
	 */
	public static final Object[][] TABLE_COLUMNS = {
		{ "roleId", new Integer(Types.VARCHAR) },
		{ "permissionId", new Integer(Types.VARCHAR) }
	};

	private String _roleId;
	private String _permissionId;

	public String getRoleId() {
		return (_roleId == null) ? "" : _roleId;
	}

	public void setRoleId(String roleId) {
		_roleId = roleId;
	}

	public String getPermissionId() {
		return (_permissionId == null) ? "" : _permissionId;
	}

	public void setPermissionId(String permissionId) {
		_permissionId = permissionId;
	}

	@Override
	public RolesPermissionsPrimKey getPrimaryKey() {
		RolesPermissionsPrimKey primKey = new RolesPermissionsPrimKey();
		primKey.setRoleId(getRoleId());
		primKey.setPermissionId(getPermissionId());
		return primKey;
	}

	/**
	 * Rows are equal when their primary keys are equal; null and objects of other types give false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		RolesPermissionsModelImpl other = null;
		try {
			other = (RolesPermissionsModelImpl)obj;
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
