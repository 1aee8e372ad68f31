package com.sydalia.portal.model.impl.v9;

import com.sydalia.portal.model.Model;
import com.sydalia.portal.upgrade.v9.util.AvailableMappersUtil;
import com.sydalia.portal.upgrade.v9.util.CounterKeyGenerator;

import java.sql.Types;

/**
 * Holds one LayoutSet row after the upgrade. The old set was keyed by its owner id ("PUB." or
 * "PRI." and the group id); the new one gets a long layoutSetId mapped from that owner id.
 */
public class LayoutSetModelImpl
	extends V9ModelImpl
{
	public final static String TABLE_NAME = "LayoutSet";
	/**
	 * Column names and java.sql.Types codes of the columns the insert statement fills.
	 */
	public final static Object[][] TABLE_COLUMNS = {
		{"layoutSetId",new Integer(Types.BIGINT)},
		{"groupId",new Integer(Types.BIGINT)},
		{"companyId",new Integer(Types.BIGINT)},
		{"privateLayout",new Integer(Types.BOOLEAN)},
		{"logo",new Integer(Types.BOOLEAN)},
		{"logoId",new Integer(Types.BIGINT)},
		{"themeId",new Integer(Types.VARCHAR)},
		{"colorSchemeId",new Integer(Types.VARCHAR)},
		{"wapThemeId",new Integer(Types.VARCHAR)},
		{"wapColorSchemeId",new Integer(Types.VARCHAR)},
		{"css",new Integer(Types.VARCHAR)},
		{"pageCount",new Integer(Types.INTEGER)},
		{"virtualHost",new Integer(Types.VARCHAR)}
	};

	private long _layoutSetId;
	private long _groupId;
	private long _companyId;
	private boolean _privateLayout;
	private boolean _logo;
	private long _logoId;
	private String _themeId;
	private String _colorSchemeId;
	private String _wapThemeId;
	private String _wapColorSchemeId;
	private String _css;
	private int _pageCount;
	private String _virtualHost;

	public long getLayoutSetId()
	{
		return _layoutSetId;
	}

	public void setLayoutSetId(long layoutSetId)
	{
		_layoutSetId = layoutSetId;
	}

	public long getGroupId()
	{
		return _groupId;
	}

	public void setGroupId(long groupId)
	{
		_groupId = groupId;
	}

	public long getCompanyId()
	{
		return _companyId;
	}

	public void setCompanyId(long companyId)
	{
		_companyId = companyId;
	}

	public boolean getPrivateLayout()
	{
		return _privateLayout;
	}

	public void setPrivateLayout(boolean privateLayout)
	{
		_privateLayout = privateLayout;
	}

	public boolean getLogo()
	{
		return _logo;
	}

	public void setLogo(boolean logo)
	{
		_logo = logo;
	}

	public long getLogoId()
	{
		return _logoId;
	}

	public void setLogoId(long logoId)
	{
		_logoId = logoId;
	}

	public String getThemeId()
	{
		return _themeId;
	}

	public void setThemeId(String themeId)
	{
		_themeId = themeId;
	}

	public String getColorSchemeId()
	{
		return _colorSchemeId;
	}

	public void setColorSchemeId(String colorSchemeId)
	{
		_colorSchemeId = colorSchemeId;
	}

	public String getWapThemeId()
	{
		return _wapThemeId;
	}

	public void setWapThemeId(String wapThemeId)
	{
		_wapThemeId = wapThemeId;
	}

	public String getWapColorSchemeId()
	{
		return _wapColorSchemeId;
	}

	public void setWapColorSchemeId(String wapColorSchemeId)
	{
		_wapColorSchemeId = wapColorSchemeId;
	}

	public String getCss()
	{
		return _css;
	}

	public void setCss(String css)
	{
		_css = css;
	}

	public int getPageCount()
	{
		return _pageCount;
	}

	public void setPageCount(int pageCount)
	{
		_pageCount = pageCount;
	}

	public String getVirtualHost()
	{
		return _virtualHost;
	}

	public void setVirtualHost(String virtualHost)
	{
		_virtualHost = virtualHost;
	}

	public Long getPrimaryKeyObj()
	{
		return Long.valueOf(getLayoutSetId());
	}

	/**
	 * Rows are equal when their primary keys are equal; null and objects of other types give false.
	 */
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		LayoutSetModelImpl other = null;
		try {
			other = (LayoutSetModelImpl)obj;
		} catch (ClassCastException cce) {
			return false;
		}
		return getPrimaryKeyObj().equals(other.getPrimaryKeyObj());
	}

	public int hashCode()
	{
		return getPrimaryKeyObj().hashCode();
	}

	@Override
	protected void copyUnchangedColumns(Model other) throws Exception
	{
		com.sydalia.portal.model.impl.v22.LayoutSetModelImpl oldLayoutSet = (com.sydalia.portal.model.impl.v22.LayoutSetModelImpl)other;
		setPrivateLayout(oldLayoutSet.isPrivateLayout());
		setThemeId(oldLayoutSet.getThemeId());
		setColorSchemeId(oldLayoutSet.getColorSchemeId());
		setPageCount(oldLayoutSet.getPageCount());
		setVirtualHost(oldLayoutSet.getVirtualHost());
	}

	@Override
	protected void copyChangedColumns(Model other) throws Exception
	{
		com.sydalia.portal.model.impl.v22.LayoutSetModelImpl oldLayoutSet = (com.sydalia.portal.model.impl.v22.LayoutSetModelImpl)other;
		setLayoutSetId(mapId("layoutSetId", AvailableMappersUtil.getLayoutSetIdMapper(), oldLayoutSet.getOwnerId(), new CounterKeyGenerator()));
		setGroupId(mapId("groupId", AvailableMappersUtil.getGroupIdMapper(), oldLayoutSet.getGroupId(), new CounterKeyGenerator()));
		setCompanyId(mapCompanyId(oldLayoutSet.getCompanyId()));
	}

	@Override
	protected void initializeNewColumns(Model other) throws Exception
	{
		setLogo(false);
		setLogoId(0);
	}

	@Override
	protected boolean validateCompatibility(Model other)
	{
		// Only a row of the 2.2 LayoutSet table can be copied into this row.
		return (other instanceof com.sydalia.portal.model.impl.v22.LayoutSetModelImpl);
	}

	public Object[][] getTableColumns()
	{
		return TABLE_COLUMNS;
	}

	public String getTableName()
	{
		return TABLE_NAME;
	}
}
