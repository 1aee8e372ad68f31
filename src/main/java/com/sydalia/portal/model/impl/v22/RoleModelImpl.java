package com.sydalia.portal.model.impl.v22;

import java.sql.Types;

import com.sydalia.portal.model.v22.RoleModel;

/**
 * Row of the 2.2 Role_ table, keyed by its String roleId.
 * <p>
 * A SQL null in a text column reads as the empty string, so callers may compare it directly.
 */
public class RoleModelImpl extends V22ModelImpl implements RoleModel {

	public static final String TABLE_NAME = "Role_";

	/**
	 * Column name and java.sql.Types code pairs, in the column order of the exported table.
	 */
	public static final Object[][] TABLE_COLUMNS = {
		{ "roleId", new Integer(Types.VARCHAR) },
		{ "companyId", new Integer(Types.VARCHAR) },
		{ "className", new Integer(Types.VARCHAR) },
		{ "classPK", new Integer(Types.VARCHAR) },
		{ "name", new Integer(Types.VARCHAR) },
		{ "description", new Integer(Types.VARCHAR) }
	};

	private String _roleId;
	private String _companyId;
	private String _className;
	private String _classPK;
	private String _name;
	private String _description;

	public String getRoleId() {
		return (_roleId == null) ? "" : _roleId;
	}

	public void setRoleId(String roleId) {
		_roleId = roleId;
	}

	public String getCompanyId() {
		return (_companyId == null) ? "" : _companyId;
	}

	public void setCompanyId(String companyId) {
		_companyId = companyId;
	}

	public String getClassName() {
		return (_className == null) ? "" : _className;
	}

	public void setClassName(String className) {
		_className = className;
	}

	public String getClassPK() {
		return (_classPK == null) ? "" : _classPK;
	}

	public void setClassPK(String classPK) {
		_classPK = classPK;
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
		return getRoleId();
	}

	public void setPrimaryKey(String primaryKey) {
		setRoleId(primaryKey);
	}

	/**
	 * Rows are equal when their primary keys are equal; null and objects of other types give false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		RoleModelImpl other = null;
		try {
			other = (RoleModelImpl)obj;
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
