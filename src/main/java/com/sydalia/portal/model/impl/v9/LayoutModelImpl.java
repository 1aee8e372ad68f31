package com.sydalia.portal.model.impl.v9;

import com.sydalia.portal.data.utility.Utils;
import com.sydalia.portal.model.Model;
import com.sydalia.portal.upgrade.v9.util.AvailableMappersUtil;
import com.sydalia.portal.upgrade.v9.util.CounterKeyGenerator;
import com.sydalia.portal.upgrade.v9.util.LayoutIdGenerator;

import java.sql.Types;

/**
 * Holds one Layout row (a page) after the upgrade. The old page was keyed by its layout id and
 * owner id ("PUB." or "PRI." and the group id); the new one gets a plid mapped from the text
 * "{layoutId=..., ownerId=...}", the same text the resource primKey mapping uses, and the owner
 * id is split into the group and the private flag.
 */
public class LayoutModelImpl
	extends V9ModelImpl
{
	public final static String TABLE_NAME = "Layout";
	/**
	 * Column names and java.sql.Types codes of the columns the insert statement fills.
	 */
	public final static Object[][] TABLE_COLUMNS = {
		{"plid",new Integer(Types.BIGINT)},
		{"groupId",new Integer(Types.BIGINT)},
		{"companyId",new Integer(Types.BIGINT)},
		{"privateLayout",new Integer(Types.BOOLEAN)},
		{"layoutId",new Integer(Types.BIGINT)},
		{"parentLayoutId",new Integer(Types.BIGINT)},
		{"name",new Integer(Types.VARCHAR)},
		{"title",new Integer(Types.VARCHAR)},
		{"description",new Integer(Types.VARCHAR)},
		{"type_",new Integer(Types.VARCHAR)},
		{"typeSettings",new Integer(Types.VARCHAR)},
		{"hidden_",new Integer(Types.BOOLEAN)},
		{"friendlyURL",new Integer(Types.VARCHAR)},
		{"iconImage",new Integer(Types.BOOLEAN)},
		{"iconImageId",new Integer(Types.BIGINT)},
		{"themeId",new Integer(Types.VARCHAR)},
		{"colorSchemeId",new Integer(Types.VARCHAR)},
		{"wapThemeId",new Integer(Types.VARCHAR)},
		{"wapColorSchemeId",new Integer(Types.VARCHAR)},
		{"css",new Integer(Types.VARCHAR)},
		{"priority",new Integer(Types.INTEGER)},
		{"dlFolderId",new Integer(Types.BIGINT)}
	};

	private long _plid;
	private long _groupId;
	private long _companyId;
	private boolean _privateLayout;
	private long _layoutId;
	private long _parentLayoutId;
	private String _name;
	private String _title;
	private String _description;
	private String _type;
	private String _typeSettings;
	private boolean _hidden;
	private String _friendlyURL;
	private boolean _iconImage;
	private long _iconImageId;
	private String _themeId;
	private String _colorSchemeId;
	private String _wapThemeId;
	private String _wapColorSchemeId;
	private String _css;
	private int _priority;
	private long _dlFolderId;

	public long getPlid()
	{
		return _plid;
	}

	public void setPlid(long plid)
	{
		_plid = plid;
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

	public long getLayoutId()
	{
		return _layoutId;
	}

	public void setLayoutId(long layoutId)
	{
		_layoutId = layoutId;
	}

	public long getParentLayoutId()
	{
		return _parentLayoutId;
	}

	public void setParentLayoutId(long parentLayoutId)
	{
		_parentLayoutId = parentLayoutId;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public String getTitle()
	{
		return _title;
	}

	public void setTitle(String title)
	{
		_title = title;
	}

	public String getDescription()
	{
		return _description;
	}

	public void setDescription(String description)
	{
		_description = description;
	}

	public String getType()
	{
		return _type;
	}

	public void setType(String type)
	{
		_type = type;
	}

	public String getTypeSettings()
	{
		return _typeSettings;
	}

	public void setTypeSettings(String typeSettings)
	{
		_typeSettings = typeSettings;
	}

	public boolean getHidden()
	{
		return _hidden;
	}

	public void setHidden(boolean hidden)
	{
		_hidden = hidden;
	}

	public String getFriendlyURL()
	{
		return _friendlyURL;
	}

	public void setFriendlyURL(String friendlyURL)
	{
		_friendlyURL = friendlyURL;
	}

	public boolean getIconImage()
	{
		return _iconImage;
	}

	public void setIconImage(boolean iconImage)
	{
		_iconImage = iconImage;
	}

	public long getIconImageId()
	{
		return _iconImageId;
	}

	public void setIconImageId(long iconImageId)
	{
		_iconImageId = iconImageId;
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

	public int getPriority()
	{
		return _priority;
	}

	public void setPriority(int priority)
	{
		_priority = priority;
	}

	public long getDlFolderId()
	{
		return _dlFolderId;
	}

	public void setDlFolderId(long dlFolderId)
	{
		_dlFolderId = dlFolderId;
	}

	public Long getPrimaryKeyObj()
	{
		return Long.valueOf(getPlid());
	}

	/**
	 * Rows are equal when their primary keys are equal; null and objects of other types give false.
	 */
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		LayoutModelImpl other = null;
		try {
			other = (LayoutModelImpl)obj;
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
		com.sydalia.portal.model.impl.v22.LayoutModelImpl oldLayout = (com.sydalia.portal.model.impl.v22.LayoutModelImpl)other;
		setName(oldLayout.getName());
		setTitle(oldLayout.getTitle());
		setType(oldLayout.getType());
		setHidden(oldLayout.isHidden());
		setFriendlyURL(oldLayout.getFriendlyURL());
		setThemeId(oldLayout.getThemeId());
		setColorSchemeId(oldLayout.getColorSchemeId());
		setPriority(oldLayout.getPriority());
	}

	@Override
	protected void copyChangedColumns(Model other) throws Exception
	{
		com.sydalia.portal.model.impl.v22.LayoutModelImpl oldLayout = (com.sydalia.portal.model.impl.v22.LayoutModelImpl)other;
		String oldOwnerId = oldLayout.getOwnerId();
		String oldPlidValue = "{layoutId=" + oldLayout.getLayoutId() + ", ownerId=" + oldOwnerId + "}";
		setPlid(mapId("plid", AvailableMappersUtil.getLayoutPlidMapper(), oldPlidValue, new CounterKeyGenerator()));
		// The owner id is "PUB." or "PRI." followed by the group id.
		setPrivateLayout(oldOwnerId.startsWith("PRI."));
		setGroupId(mapId("groupId", AvailableMappersUtil.getGroupIdMapper(), oldOwnerId.substring(4), new CounterKeyGenerator()));
		setCompanyId(mapCompanyId(oldLayout.getCompanyId()));
		// Layout ids stay as they were so that parent references keep pointing at the same
		// pages; an id that is not a number gets a new one.
		try {
			setLayoutId(Long.parseLong(oldLayout.getLayoutId().trim()));
		} catch (NumberFormatException nfe) {
			setLayoutId(((Long)new LayoutIdGenerator().generate()).longValue());
		}
		if (isDefaultParentId(oldLayout.getParentLayoutId())) {
			setParentLayoutId(0);
		} else {
			setParentLayoutId(toInt(oldLayout.getParentLayoutId(), 0));
		}
		// The type settings list the portlets of each column, whose ids carry the old war names.
		String typeSettings = oldLayout.getTypeSettings();
		setTypeSettings((typeSettings == null) ? null : Utils.getNewValueForWarsNames(typeSettings));
	}

	@Override
	protected void initializeNewColumns(Model other) throws Exception
	{
		setDescription("");
		setIconImage(false);
		setIconImageId(0);
		setDlFolderId(0);
	}

	@Override
	protected boolean validateCompatibility(Model other)
	{
		// Only a row of the 2.2 Layout table can be copied into this row.
		return (other instanceof com.sydalia.portal.model.impl.v22.LayoutModelImpl);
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
