package com.sydalia.portal.model.impl.v22;

import java.sql.Types;

import com.sydalia.portal.model.v22.OrganizationModel;

/**
 * Row of the 2.2 Organization_ table, keyed by its String organizationId. A location is an
 * organization that has a parent organization.
 * <p>
 * A SQL null in a text column reads as the empty string, so callers may compare it directly.
 */
public class OrganizationModelImpl extends V22ModelImpl implements OrganizationModel {

	public static final String TABLE_NAME = "Organization_";

	/**
	 * Column name and java.sql.Types code pairs, in the column order of the exported table.
	 */
	public static final Object[][] TABLE_COLUMNS = {
		{ "organizationId", new Integer(Types.VARCHAR) },
		{ "companyId", new Integer(Types.VARCHAR) },
		{ "parentOrganizationId", new Integer(Types.VARCHAR) },
		{ "name", new Integer(Types.VARCHAR) },
		{ "recursable", new Integer(Types.BOOLEAN) },
		{ "regionId", new Integer(Types.VARCHAR) },
		{ "countryId", new Integer(Types.VARCHAR) },
		{ "statusId", new Integer(Types.VARCHAR) },
		{ "comments", new Integer(Types.CLOB) }
	};

	private String _organizationId;
	private String _companyId;
	private String _parentOrganizationId;
	private String _name;
	private boolean _recursable;
	private String _regionId;
	private String _countryId;
	private String _statusId;
	private String _comments;

	public String getOrganizationId() {
		return (_organizationId == null) ? "" : _organizationId;
	}

	public void setOrganizationId(String organizationId) {
		_organizationId = organizationId;
	}

	public String getCompanyId() {
		return (_companyId == null) ? "" : _companyId;
	}

	public void setCompanyId(String companyId) {
		_companyId = companyId;
	}

	public String getParentOrganizationId() {
		return (_parentOrganizationId == null) ? "" : _parentOrganizationId;
	}

	public void setParentOrganizationId(String parentOrganizationId) {
		_parentOrganizationId = parentOrganizationId;
	}

	public String getName() {
		return (_name == null) ? "" : _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public boolean getRecursable() {
		return _recursable;
	}

	public boolean isRecursable() {
		return _recursable;
	}

	public void setRecursable(boolean recursable) {
		_recursable = recursable;
	}

	public String getRegionId() {
		return (_regionId == null) ? "" : _regionId;
	}

	public void setRegionId(String regionId) {
		_regionId = regionId;
	}

	public String getCountryId() {
		return (_countryId == null) ? "" : _countryId;
	}

	public void setCountryId(String countryId) {
		_countryId = countryId;
	}

	public String getStatusId() {
		return (_statusId == null) ? "" : _statusId;
	}

	public void setStatusId(String statusId) {
		_statusId = statusId;
	}

	public String getComments() {
		return (_comments == null) ? "" : _comments;
	}

	public void setComments(String comments) {
		_comments = comments;
	}

	@Override
	public String getPrimaryKey() {
		return getOrganizationId();
	}

	public void setPrimaryKey(String primaryKey) {
		setOrganizationId(primaryKey);
	}

	/**
	 * Rows are equal when their primary keys are equal; null and objects of other types give false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		OrganizationModelImpl other = null;
		try {
			other = (OrganizationModelImpl)obj;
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
