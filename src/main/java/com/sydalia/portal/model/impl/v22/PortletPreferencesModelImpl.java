package com.sydalia.portal.model.impl.v22;

import java.sql.Types;

import com.sydalia.portal.model.impl.v22.primaryKeys.PortletPreferencesPrimKey;
import com.sydalia.portal.model.v22.PortletPreferencesModel;

/**
 * Row of the 2.2 PortletPreferences table, keyed by the (portletId, layoutId, ownerId) triple; the
 * layout id and owner id together name the page the portlet is on.
 * <p>
 * A SQL null in a text column reads as the empty string, so callers may compare it directly.
 */
public class PortletPreferencesModelImpl extends V22ModelImpl implements PortletPreferencesModel {

	public static final String TABLE_NAME = "PortletPreferences";

	/**
	 * Column name and java.sql.Types code pairs, in the column order of the exported table.
	 */
	public static final Object[][] TABLE_COLUMNS = {
		{ "portletId", new Integer(Types.VARCHAR) },
		{ "layoutId", new Integer(Types.VARCHAR) },
		{ "ownerId", new Integer(Types.VARCHAR) },
		{ "preferences", new Integer(Types.CLOB) }
	};

	private String _portletId;
	private String _layoutId;
	private String _ownerId;
	private String _preferences;

	public String getPortletId() {
		return (_portletId == null) ? "" : _portletId;
	}

	public void setPortletId(String portletId) {
		_portletId = portletId;
	}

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

	public String getPreferences() {
		return (_preferences == null) ? "" : _preferences;
	}

	public void setPreferences(String preferences) {
		_preferences = preferences;
	}

	@Override
	public PortletPreferencesPrimKey getPrimaryKey() {
		return new PortletPreferencesPrimKey(getPortletId(), getLayoutId(), getOwnerId());
	}

	/**
	 * Rows are equal when their primary keys are equal; null and objects of other types give false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		PortletPreferencesModelImpl other = null;
		try {
			other = (PortletPreferencesModelImpl)obj;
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
