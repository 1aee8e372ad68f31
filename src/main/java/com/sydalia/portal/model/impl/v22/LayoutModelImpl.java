package com.sydalia.portal.model.impl.v22;

import java.sql.Types;

import com.sydalia.portal.model.impl.v22.primaryKeys.LayoutPrimKey;

/**
 * Row of the 2.2 Layout table (a page), keyed by the (layoutId, ownerId) pair. The owner id is
 * "PUB." or "PRI." followed by the id of the group whose public or private page it is.
 * <p>
 * A SQL null in a text column reads as the empty string, so callers may compare it directly.
 */
public class LayoutModelImpl extends V22ModelImpl {

	public static final String TABLE_NAME = "Layout";

	/**
	 * Column name and java.sql.Types code pairs, in the column order of the exported table.
	 */
	public static final Object[][] TABLE_COLUMNS = {
		{ "layoutId", new Integer(Types.VARCHAR) },
		{ "ownerId", new Integer(Types.VARCHAR) },
		{ "companyId", new Integer(Types.VARCHAR) },
		{ "parentLayoutId", new Integer(Types.VARCHAR) },
		{ "name", new Integer(Types.CLOB) },
		{ "title", new Integer(Types.CLOB) },
		{ "type_", new Integer(Types.VARCHAR) },
		{ "typeSettings", new Integer(Types.CLOB) },
		{ "hidden_", new Integer(Types.BOOLEAN) },
		{ "friendlyURL", new Integer(Types.VARCHAR) },
		{ "themeId", new Integer(Types.VARCHAR) },
		{ "colorSchemeId", new Integer(Types.VARCHAR) },
		{ "priority", new Integer(Types.INTEGER) }
	};

	private String _layoutId;
	private String _ownerId;
	private String _companyId;
	private String _parentLayoutId;
	private String _name;
	private String _title;
	private String _type;
	private String _typeSettings;
	private boolean _hidden;
	private String _friendlyURL;
	private String _themeId;
	private String _colorSchemeId;
	private int _priority;

	public String getLayoutId() {
		return (_layoutId == null) ? "" : _layoutId;
	}

	public void setLayoutId(String layoutId) {
		_layoutId = layoutId;
	}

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

	public String getParentLayoutId() {
		return (_parentLayoutId == null) ? "" : _parentLayoutId;
	}

	public void setParentLayoutId(String parentLayoutId) {
		_parentLayoutId = parentLayoutId;
	}

	public String getName() {
		return (_name == null) ? "" : _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getTitle() {
		return (_title == null) ? "" : _title;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public String getType() {
		return (_type == null) ? "" : _type;
	}

	public void setType(String type) {
		_type = type;
	}

	public String getTypeSettings() {
		return (_typeSettings == null) ? "" : _typeSettings;
	}

	public void setTypeSettings(String typeSettings) {
		_typeSettings = typeSettings;
	}

	public boolean getHidden() {
		return _hidden;
	}

	public boolean isHidden() {
		return _hidden;
	}

	public void setHidden(boolean hidden) {
		_hidden = hidden;
	}

	public String getFriendlyURL() {
		return (_friendlyURL == null) ? "" : _friendlyURL;
	}

	public void setFriendlyURL(String friendlyURL) {
		_friendlyURL = friendlyURL;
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

	public int getPriority() {
		return _priority;
	}

	public void setPriority(int priority) {
		_priority = priority;
	}

	@Override
	public LayoutPrimKey getPrimaryKey() {
		return new LayoutPrimKey(getLayoutId(), getOwnerId());
	}

	/**
	 * Rows are equal when their primary keys are equal; null and objects of other types give false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		LayoutModelImpl other = null;
		try {
			other = (LayoutModelImpl)obj;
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
