package com.sydalia.portal.model.impl.v9;

import com.sydalia.portal.data.utility.Utils;
import com.sydalia.portal.model.Model;
import com.sydalia.portal.upgrade.v9.util.AvailableMappersUtil;
import com.sydalia.portal.upgrade.v9.util.CounterKeyGenerator;
import com.sydalia.portal.upgrade.v9.util.PortletPreferencesProcessor;

import java.sql.Types;

/**
 * Holds one PortletPreferences row after the upgrade. The old row named its page by layout id
 * and owner id; the new one names it by the plid mapped from the same text as the page's own
 * plid, and the preferences belong to the page itself (owner type layout, owner id 0).
 */
public class PortletPreferencesModelImpl
	extends V9ModelImpl
{
	public final static String TABLE_NAME = "PortletPreferences";
	/**
	 * Column names and java.sql.Types codes of the columns the insert statement fills.
	 */
	public final static Object[][] TABLE_COLUMNS = {
		{"portletPreferencesId",new Integer(Types.BIGINT)},
		{"ownerId",new Integer(Types.BIGINT)},
		{"ownerType",new Integer(Types.INTEGER)},
		{"plid",new Integer(Types.BIGINT)},
		{"portletId",new Integer(Types.VARCHAR)},
		{"preferences",new Integer(Types.VARCHAR)}
	};

	/**
	 * Owner id and owner type of preferences that belong to a page rather than to a user.
	 */
	public final static long OWNER_ID_DEFAULT = 0;
	public final static int OWNER_TYPE_LAYOUT = 3;

	private long _portletPreferencesId;
	private long _ownerId;
	private int _ownerType;
	private long _plid;
	private String _portletId;
	private String _preferences;

	public long getPortletPreferencesId()
	{
		return _portletPreferencesId;
	}

	public void setPortletPreferencesId(long portletPreferencesId)
	{
		_portletPreferencesId = portletPreferencesId;
	}

	public long getOwnerId()
	{
		return _ownerId;
	}

	public void setOwnerId(long ownerId)
	{
		_ownerId = ownerId;
	}

	public int getOwnerType()
	{
		return _ownerType;
	}

	public void setOwnerType(int ownerType)
	{
		_ownerType = ownerType;
	}

	public long getPlid()
	{
		return _plid;
	}

	public void setPlid(long plid)
	{
		_plid = plid;
	}

	public String getPortletId()
	{
		return _portletId;
	}

	public void setPortletId(String portletId)
	{
		_portletId = portletId;
	}

	public String getPreferences()
	{
		return _preferences;
	}

	public void setPreferences(String preferences)
	{
		_preferences = preferences;
	}

	public Long getPrimaryKeyObj()
	{
		return Long.valueOf(getPortletPreferencesId());
	}

	/**
	 * Rows are equal when their primary keys are equal; null and objects of other types give false.
	 */
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		PortletPreferencesModelImpl other = null;
		try {
			other = (PortletPreferencesModelImpl)obj;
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
		//no unchanged columns in this table
	}

	@Override
	protected void copyChangedColumns(Model other) throws Exception
	{
		com.sydalia.portal.model.v22.PortletPreferencesModel oldPreferences = (com.sydalia.portal.model.v22.PortletPreferencesModel)other;
		setPortletPreferencesId(((Long)new CounterKeyGenerator().generate()).longValue());
		String oldPlidValue = "{layoutId=" + oldPreferences.getLayoutId() + ", ownerId=" + oldPreferences.getOwnerId() + "}";
		setPlid(mapId("plid", AvailableMappersUtil.getLayoutPlidMapper(), oldPlidValue, new CounterKeyGenerator()));
		setPortletId(Utils.getNewValueForWarsNames(oldPreferences.getPortletId()));
		setPreferences(PortletPreferencesProcessor.process(oldPreferences.getPreferences()));
	}

	@Override
	protected void initializeNewColumns(Model other) throws Exception
	{
		setOwnerId(OWNER_ID_DEFAULT);
		setOwnerType(OWNER_TYPE_LAYOUT);
	}

	@Override
	protected boolean validateCompatibility(Model other)
	{
		// Only a row of the 2.2 PortletPreferences table can be copied into this row.
		return (other instanceof com.sydalia.portal.model.v22.PortletPreferencesModel);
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
