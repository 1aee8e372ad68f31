package com.sydalia.portal.model.impl.v22;

import java.sql.Types;

import com.sydalia.portal.model.v22.UserGroupModel;

/**
 * Row of the 2.2 UserGroup table, keyed by its String userGroupId.
 * <p>
 * A SQL null in a text column reads as the empty string, so callers may compare it directly.
 */
public class UserGroupModelImpl extends V22ModelImpl implements UserGroupModel {

	public static final String TABLE_NAME = "UserGroup";

	/**
	 * Column name and java.sql.Types code pairs, in the column order of the exported table.
	 */
	public static final Object[][] TABLE_COLUMNS = {
		{ "userGroupId", new Integer(Types.VARCHAR) },
		{ "companyId", new Integer(Types.VARCHAR) },
		{ "parentUserGroupId", new Integer(Types.VARCHAR) },
		{ "name", new Integer(Types.VARCHAR) },
		{ "description", new Integer(Types.CLOB) }
	};

	private String _userGroupId;
	private String _companyId;
	private String _parentUserGroupId;
	private String _name;
	private String _description;

	public String getUserGroupId() {
		return (_userGroupId == null) ? "" : _userGroupId;
	}

	public void setUserGroupId(String userGroupId) {
		_userGroupId = userGroupId;
	}

	public String getCompanyId() {
		return (_companyId == null) ? "" : _companyId;
	}

	public void setCompanyId(String companyId) {
		_companyId = companyId;
	}

	public String getParentUserGroupId() {
		return (_parentUserGroupId == null) ? "" : _parentUserGroupId;
	}

	public void setParentUserGroupId(String parentUserGroupId) {
		_parentUserGroupId = parentUserGroupId;
	}

	public String getName() {
		return (_name == null) ? "" : _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getDescription() {
		return (_description == null) ? "" : _description;
	}

	public void setDescription(String description) {
		_description = description;
	}

	@Override
	public String getPrimaryKey() {
		return getUserGroupId();
	}

	public void setPrimaryKey(String primaryKey) {
		setUserGroupId(primaryKey);
	}

	/**
	 * Rows are equal when their primary keys are equal; null and objects of other types give false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		UserGroupModelImpl other = null;
		try {
			other = (UserGroupModelImpl)obj;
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
