package com.sydalia.portal.model.impl.v22;

import java.sql.Types;

import com.sydalia.portal.model.v22.CompanyModel;

/**
 * Row of the 2.2 Company table, keyed by its String companyId (for example "liferay.com").
 * <p>
 * A SQL null in a text column reads as the empty string, so callers may compare it directly.
 */
public class CompanyModelImpl extends V22ModelImpl implements CompanyModel {

	public static final String TABLE_NAME = "Company";

	/**
	 * Column name and java.sql.Types code pairs, in the column order of the exported table.
	 */
	public static final Object[][] TABLE_COLUMNS = {
		{ "companyId", new Integer(Types.VARCHAR) },
		{ "key_", new Integer(Types.CLOB) },
		{ "portalURL", new Integer(Types.VARCHAR) },
		{ "homeURL", new Integer(Types.VARCHAR) },
		{ "mx", new Integer(Types.VARCHAR) }
	};

	private String _companyId;
	private String _key;
	private String _portalURL;
	private String _homeURL;
	private String _mx;

	public String getCompanyId() {
		return (_companyId == null) ? "" : _companyId;
	}

	public void setCompanyId(String companyId) {
		_companyId = companyId;
	}

	public String getKey() {
		return (_key == null) ? "" : _key;
	}

	public void setKey(String key) {
		_key = key;
	}

	public String getPortalURL() {
		return (_portalURL == null) ? "" : _portalURL;
	}

	public void setPortalURL(String portalURL) {
		_portalURL = portalURL;
	}

	public String getHomeURL() {
		return (_homeURL == null) ? "" : _homeURL;
	}

	public void setHomeURL(String homeURL) {
		_homeURL = homeURL;
	}

	public String getMx() {
		return (_mx == null) ? "" : _mx;
	}

	public void setMx(String mx) {
		_mx = mx;
	}

	@Override
	public String getPrimaryKey() {
		return getCompanyId();
	}

	public void setPrimaryKey(String primaryKey) {
		setCompanyId(primaryKey);
	}

	/**
	 * Rows are equal when their primary keys are equal; null and objects of other types give false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		CompanyModelImpl other = null;
		try {
			other = (CompanyModelImpl)obj;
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
