package com.sydalia.portal.model.impl.v22;

import java.sql.Types;

import com.sydalia.portal.model.v22.PermissionModel;

/**
 * Row of the 2.2 Permission_ table: one action on one resource, keyed by its String permissionId.
 * <p>
 * A SQL null in a text column reads as the empty string, so callers may compare it directly.
 */
public class PermissionModelImpl extends V22ModelImpl implements PermissionModel {

	public static final String TABLE_NAME = "Permission_";

	/**
	 * Column name and java.sql.Types code pairs, in the column order of the exported table.
	 */
	public static final Object[][] TABLE_COLUMNS = {
		{ "permissionId", new Integer(Types.VARCHAR) },
		{ "companyId", new Integer(Types.VARCHAR) },
		{ "actionId", new Integer(Types.VARCHAR) },
		{ "resourceId", new Integer(Types.VARCHAR) }
	};

	private String _permissionId;
	private String _companyId;
	private String _actionId;
	private String _resourceId;

	public String getPermissionId() {
		return (_permissionId == null) ? "" : _permissionId;
	}

	public void setPermissionId(String permissionId) {
		_permissionId = permissionId;
	}

	public String getCompanyId() {
		return (_companyId == null) ? "" : _companyId;
	}

	public void setCompanyId(String companyId) {
		_companyId = companyId;
	}

	public String getActionId() {
		return (_actionId == null) ? "" : _actionId;
	}

	public void setActionId(String actionId) {
		_actionId = actionId;
	}

	public String getResourceId() {
		return (_resourceId == null) ? "" : _resourceId;
	}

	public void setResourceId(String resourceId) {
		_resourceId = resourceId;
	}

	@Override
	public String getPrimaryKey() {
		return getPermissionId();
	}

	public void setPrimaryKey(String primaryKey) {
		setPermissionId(primaryKey);
	}

	/**
	 * Rows are equal when their primary keys are equal; null and objects of other types give false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		PermissionModelImpl other = null;
		try {
			other = (PermissionModelImpl)obj;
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
