package com.sydalia.portal.model.impl.v9;

import com.sydalia.portal.model.Model;
import com.sydalia.portal.upgrade.v9.util.AvailableMappersUtil;
import com.sydalia.portal.upgrade.v9.util.CounterKeyGenerator;

import java.sql.Types;

/**
 * Holds one UserGroup row after the upgrade, filled from a v22 user group whose String ids are
 * mapped to long ids.
 */
public class UserGroupModelImpl
	extends V9ModelImpl
{
	public final static String TABLE_NAME = "UserGroup";
	/**
	 * Column names and java.sql.Types codes of the columns the insert statement fills.
	 */
	public final static Object[][] TABLE_COLUMNS = {
		{"userGroupId",new Integer(Types.BIGINT)},
		{"companyId",new Integer(Types.BIGINT)},
		{"parentUserGroupId",new Integer(Types.BIGINT)},
		{"name",new Integer(Types.VARCHAR)},
		{"description",new Integer(Types.VARCHAR)}
	};

	private long _userGroupId;
	private long _companyId;
	private long _parentUserGroupId;
	private String _name;
	private String _description;

	public long getUserGroupId()
	{
		return _userGroupId;
	}

	public void setUserGroupId(long userGroupId)
	{
		_userGroupId = userGroupId;
	}

	public long getCompanyId()
	{
		return _companyId;
	}

	public void setCompanyId(long companyId)
	{
		_companyId = companyId;
	}

	public long getParentUserGroupId()
	{
		return _parentUserGroupId;
	}

	public void setParentUserGroupId(long parentUserGroupId)
	{
		_parentUserGroupId = parentUserGroupId;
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

	public Long getPrimaryKeyObj()
	{
		return Long.valueOf(getUserGroupId());
	}

	/**
	 * Rows are equal when their primary keys are equal; null and objects of other types give false.
	 */
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		UserGroupModelImpl other = null;
		try {
			other = (UserGroupModelImpl)obj;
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
		com.sydalia.portal.model.v22.UserGroupModel oldUserGroup = (com.sydalia.portal.model.v22.UserGroupModel)other;
		setName(oldUserGroup.getName());
		setDescription(oldUserGroup.getDescription());
	}

	@Override
	protected void copyChangedColumns(Model other) throws Exception
	{
		com.sydalia.portal.model.v22.UserGroupModel oldUserGroup = (com.sydalia.portal.model.v22.UserGroupModel)other;
		// The same mapper as the user group link tables, so memberships point at this row.
		setUserGroupId(mapId("userGroupId", AvailableMappersUtil.getUserGroupIdMapper(), oldUserGroup.getUserGroupId(), new CounterKeyGenerator()));
		setCompanyId(mapCompanyId(oldUserGroup.getCompanyId()));
		setParentUserGroupId(mapParentId("parentUserGroupId", AvailableMappersUtil.getUserGroupIdMapper(), oldUserGroup.getParentUserGroupId()));
	}

	@Override
	protected void initializeNewColumns(Model other) throws Exception
	{
		//no new columns in this table
	}

	@Override
	protected boolean validateCompatibility(Model other)
	{
		// Only a row of the 2.2 UserGroup table can be copied into this row.
		return (other instanceof com.sydalia.portal.model.v22.UserGroupModel);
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
