package com.sydalia.portal.model.impl.v9;

import com.sydalia.portal.model.Model;
import com.sydalia.portal.upgrade.v9.util.AvailableMappersUtil;
import com.sydalia.portal.upgrade.v9.util.CounterKeyGenerator;

import java.sql.Types;

/**
 * Holds one Group_ row after the upgrade. The old className and classPK pair becomes a
 * classNameId and the new key of the owning user, organization or user group, and the old type
 * name becomes the numeric group type.
 */
public class GroupModelImpl
	extends V9ModelImpl
{
	public final static String TABLE_NAME = "Group_";
	/**
	 * Column names and java.sql.Types codes of the columns the insert statement fills.
	 */
	public final static Object[][] TABLE_COLUMNS = {
		{"groupId",new Integer(Types.BIGINT)},
		{"companyId",new Integer(Types.BIGINT)},
		{"creatorUserId",new Integer(Types.BIGINT)},
		{"classNameId",new Integer(Types.BIGINT)},
		{"classPK",new Integer(Types.BIGINT)},
		{"parentGroupId",new Integer(Types.BIGINT)},
		{"liveGroupId",new Integer(Types.BIGINT)},
		{"name",new Integer(Types.VARCHAR)},
		{"description",new Integer(Types.VARCHAR)},
		{"type_",new Integer(Types.INTEGER)},
		{"typeSettings",new Integer(Types.VARCHAR)},
		{"friendlyURL",new Integer(Types.VARCHAR)},
		{"active_",new Integer(Types.BOOLEAN)}
	};

	private long _groupId;
	private long _companyId;
	private long _creatorUserId;
	private long _classNameId;
	private long _classPK;
	private long _parentGroupId;
	private long _liveGroupId;
	private String _name;
	private String _description;
	private int _type;
	private String _typeSettings;
	private String _friendlyURL;
	private boolean _active;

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

	public long getCreatorUserId()
	{
		return _creatorUserId;
	}

	public void setCreatorUserId(long creatorUserId)
	{
		_creatorUserId = creatorUserId;
	}

	public long getClassNameId()
	{
		return _classNameId;
	}

	public void setClassNameId(long classNameId)
	{
		_classNameId = classNameId;
	}

	public long getClassPK()
	{
		return _classPK;
	}

	public void setClassPK(long classPK)
	{
		_classPK = classPK;
	}

	public long getParentGroupId()
	{
		return _parentGroupId;
	}

	public void setParentGroupId(long parentGroupId)
	{
		_parentGroupId = parentGroupId;
	}

	public long getLiveGroupId()
	{
		return _liveGroupId;
	}

	public void setLiveGroupId(long liveGroupId)
	{
		_liveGroupId = liveGroupId;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public String getDescription()
	{
		return _description;
	}

	public void setDescription(String description)
	{
		_description = description;
	}

	public int getType()
	{
		return _type;
	}

	public void setType(int type)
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

	public String getFriendlyURL()
	{
		return _friendlyURL;
	}

	public void setFriendlyURL(String friendlyURL)
	{
		_friendlyURL = friendlyURL;
	}

	public boolean getActive()
	{
		return _active;
	}

	public void setActive(boolean active)
	{
		_active = active;
	}

	public Long getPrimaryKeyObj()
	{
		return Long.valueOf(getGroupId());
	}

	/**
	 * Rows are equal when their primary keys are equal; null and objects of other types give false.
	 */
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		GroupModelImpl other = null;
		try {
			other = (GroupModelImpl)obj;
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
		com.sydalia.portal.model.v22.GroupModel oldGroup = (com.sydalia.portal.model.v22.GroupModel)other;
		setName(oldGroup.getName());
		setDescription(oldGroup.getDescription());
		setFriendlyURL(oldGroup.getFriendlyURL());
	}

	@Override
	protected void copyChangedColumns(Model other) throws Exception
	{
		com.sydalia.portal.model.v22.GroupModel oldGroup = (com.sydalia.portal.model.v22.GroupModel)other;
		String className = oldGroup.getClassName();
		setGroupId(mapId("groupId", AvailableMappersUtil.getGroupIdMapper(), oldGroup.getGroupId(), new CounterKeyGenerator()));
		setCompanyId(mapCompanyId(oldGroup.getCompanyId()));
		setClassNameId(mapClassNameId(className));
		setClassPK(mapClassPK(className, oldGroup.getClassPK()));
		setParentGroupId(mapParentId("parentGroupId", AvailableMappersUtil.getGroupIdMapper(), oldGroup.getParentGroupId()));
		setType(((Number)AvailableMappersUtil.getGroupTypeMapper().getNewValue(oldGroup.getType())).intValue());
		// A group that belongs to a user, organization or user group is named after the new key
		// of its owner, as the old one was named after the old key.
		if (getClassNameId() != 0) {
			setName(String.valueOf(getClassPK()));
		}
		// A user's own group was created by that user; every other group by the administrator.
		if ("com.liferay.portal.model.User".equals(className)) {
			setCreatorUserId(getClassPK());
		} else {
			setCreatorUserId(mapId("creatorUserId", AvailableMappersUtil.getUserIdMapper(), "admin", new CounterKeyGenerator()));
		}
	}

	@Override
	protected void initializeNewColumns(Model other) throws Exception
	{
		setLiveGroupId(0);
		setTypeSettings("");
		setActive(true);
	}

	@Override
	protected boolean validateCompatibility(Model other)
	{
		// Only a row of the 2.2 Group_ table can be copied into this row.
		return (other instanceof com.sydalia.portal.model.v22.GroupModel);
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
