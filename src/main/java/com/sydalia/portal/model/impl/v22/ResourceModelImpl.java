package com.sydalia.portal.model.impl.v22;

import java.sql.Types;

import com.sydalia.portal.model.v22.ResourceModel;

/**
 * Row of the 2.2 Resource_ table, keyed by its String resourceId. The name is a model class or a
 * portlet id, and primKey names the individual row, group or company the resource stands for.
 * <p>
 * A SQL null in a text column reads as the empty string, so callers may compare it directly.
 */
public class ResourceModelImpl extends V22ModelImpl implements ResourceModel {

	public static final String TABLE_NAME = "Resource_";

	/**
	 * Column name and java.sql.Types code pairs, in the column order of the exported table.
	 */
	public static final Object[][] TABLE_COLUMNS = {
		{ "resourceId", new Integer(Types.VARCHAR) },
		{ "companyId", new Integer(Types.VARCHAR) },
		{ "name", new Integer(Types.VARCHAR) },
		{ "typeId", new Integer(Types.VARCHAR) },
		{ "scope", new Integer(Types.VARCHAR) },
		{ "primKey", new Integer(Types.VARCHAR) }
	};

	private String _resourceId;
	private String _companyId;
	private String _name;
	private String _typeId;
	private String _scope;
	private String _primKey;

	public String getResourceId() {
		return (_resourceId == null) ? "" : _resourceId;
	}

	public void setResourceId(String resourceId) {
		_resourceId = resourceId;
	}

	public String getCompanyId() {
		return (_companyId == null) ? "" : _companyId;
	}

	public void setCompanyId(String companyId) {
		_companyId = companyId;
	}

	public String getName() {
		return (_name == null) ? "" : _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getTypeId() {
		return (_typeId == null) ? "" : _typeId;
	}

	public void setTypeId(String typeId) {
		_typeId = typeId;
	}

	public String getScope() {
		return (_scope == null) ? "" : _scope;
	}

	public void setScope(String scope) {
		_scope = scope;
	}

	public String getPrimKey() {
		return (_primKey == null) ? "" : _primKey;
	}

	public void setPrimKey(String primKey) {
		_primKey = primKey;
	}

	@Override
	public String getPrimaryKey() {
		return getResourceId();
	}

	public void setPrimaryKey(String primaryKey) {
		setResourceId(primaryKey);
	}

	/**
	 * Rows are equal when their primary keys are equal; null and objects of other types give false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		ResourceModelImpl other = null;
		try {
			other = (ResourceModelImpl)obj;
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
