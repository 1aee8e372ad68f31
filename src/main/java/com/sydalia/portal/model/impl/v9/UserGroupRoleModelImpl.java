package com.sydalia.portal.model.impl.v9;

import com.sydalia.portal.model.Model;
import com.sydalia.portal.model.impl.v9.primaryKeys.UserGroupRolePrimKey;

import java.sql.Types;

/**
 * Holds one UserGroupRole row: a role a user has within one group. The 2.2 database has no such
 * table; the importers add a row for each community, organization and group membership.
 */
public class UserGroupRoleModelImpl
	extends V9ModelImpl
{
	public final static String TABLE_NAME = "UserGroupRole";
	/**
	 * Column names and java.sql.Types codes of the columns the insert statement fills.
	 */
	public final static Object[][] TABLE_COLUMNS = {
		{"userId",new Integer(Types.BIGINT)},
		{"groupId",new Integer(Types.BIGINT)},
		{"roleId",new Integer(Types.BIGINT)}
	};

	private long _userId;
	private long _groupId;
	private long _roleId;

	public long getUserId()
	{
		return _userId;
	}

	public void setUserId(long userId)
	{
		_userId = userId;
	}

	public long getGroupId()
	{
		return _groupId;
	}

	public void setGroupId(long groupId)
	{
		_groupId = groupId;
	}

	public long getRoleId()
	{
		return _roleId;
	}

	public void setRoleId(long roleId)
	{
		_roleId = roleId;
	}

	/**
	 * Composite primary key built from the current column values.
	 */
	public UserGroupRolePrimKey getPrimaryKey()
	{
		UserGroupRolePrimKey key = new UserGroupRolePrimKey();
		key.setUserId(getUserId());
		key.setGroupId(getGroupId());
		key.setRoleId(getRoleId());
		return key;
	}

	public UserGroupRolePrimKey getPrimaryKeyObj()
	{
		return getPrimaryKey();
	}

	/**
	 * Rows are equal when their primary keys are equal; null and objects of other types give false.
	 */
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		UserGroupRoleModelImpl other = null;
		try {
			other = (UserGroupRoleModelImpl)obj;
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
		//no changed columns in this table
	}

	@Override
	protected void initializeNewColumns(Model other) throws Exception
	{
		//no new columns in this table
	}

	@Override
	protected boolean validateCompatibility(Model other)
	{
		// The 2.2 database has no UserGroupRole table; these rows are only created by the importers.
		return false;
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
