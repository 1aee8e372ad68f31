package com.sydalia.portal.model.impl.v22;

import java.sql.Types;

/**
 * Row of the 2.2 LayoutSet table (the public or private pages of a group), keyed by its owner id,
 * "PUB." or "PRI." followed by the group id.
 * <p>
 * A SQL null in a text column reads as the empty string, so callers may compare it directly.
 */
public class LayoutSetModelImpl extends V22ModelImpl {

	public static final String TABLE_NAME = "LayoutSet";

	/**
	 * Column name and java.sql.Types code pairs, in the column order of the exported table.
	 */
	public static final Object[][] TABLE_COLUMNS = {
		{ "ownerId", new Integer(Types.VARCHAR) },
		{ "companyId", new Integer(Types.VARCHAR) },
		{ "groupId", new Integer(Types.VARCHAR) },
		{ "userId", new Integer(Types.VARCHAR) },
		{ "privateLayout", new Integer(Types.BOOLEAN) },
		{ "themeId", new Integer(Types.VARCHAR) },
		{ "colorSchemeId", new Integer(Types.VARCHAR) },
		{ "pageCount", new Integer(Types.INTEGER) },
		{ "virtualHost", new Integer(Types.VARCHAR) }
	};

	private String _ownerId;
	private String _companyId;
	private String _groupId;
	private String _userId;
	private boolean _privateLayout;
	private String _themeId;
	private String _colorSchemeId;
	private int _pageCount;
	private String _virtualHost;

	public String getOwnerId() {
		return (_ownerId == null) ? "" : _ownerId;
	}

	public void setOwnerId(String ownerId) {
		_ownerId = ownerId;
	}

	public String getCompanyId() {
		return (_companyId == null) ? "" : _companyId;
	}

	public void setCompanyId(String companyId) {
		_companyId = companyId;
	}

	public String getGroupId() {
		return (_groupId == null) ? "" : _groupId;
	}

	public void setGroupId(String groupId) {
		_groupId = groupId;
	}

	public String getUserId() {
		return (_userId == null) ? "" : _userId;
	}

	public void setUserId(String userId) {
		_userId = userId;
	}

	public boolean getPrivateLayout() {
		return _privateLayout;
	}

	public boolean isPrivateLayout() {
		return _privateLayout;
	}

	public void setPrivateLayout(boolean privateLayout) {
		_privateLayout = privateLayout;
	}

	public String getThemeId() {
		return (_themeId == null) ? "" : _themeId;
	}

	public void setThemeId(String themeId) {
		_themeId = themeId;
	}

	public String getColorSchemeId() {
		return (_colorSchemeId == null) ? "" : _colorSchemeId;
	}

	public void setColorSchemeId(String colorSchemeId) {
		_colorSchemeId = colorSchemeId;
	}

	public int getPageCount() {
		return _pageCount;
	}

	public void setPageCount(int pageCount) {
		_pageCount = pageCount;
	}

	public String getVirtualHost() {
		return (_virtualHost == null) ? "" : _virtualHost;
	}

	public void setVirtualHost(String virtualHost) {
		_virtualHost = virtualHost;
	}

	@Override
	public String getPrimaryKey() {
		return getOwnerId();
	}

	/**
	 * Rows are equal when their primary keys are equal; null and objects of other types give false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		LayoutSetModelImpl other = null;
		try {
			other = (LayoutSetModelImpl)obj;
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
