/*
 * Represents one row of the Groups_Permissions table with numeric group and permission ids, filled
 * from a v22 model that holds them as strings. copyChangedColumns first maps the old permission id
 * through the permission id mapper with a PermissionIdGenerator, then the old group id through the
 * group id mapper with a CounterKeyGenerator, and logs and rethrows if either step fails. Equality
 * and hashing rest on the composite key from getPrimaryKey, which is public here, and compareTo
 * orders by group id, then permission id.
 */
package com.sydalia.portal.model.impl.v9;

import com.sydalia.portal.model.Model;
import com.sydalia.portal.model.impl.v9.primaryKeys.GroupsPermissionsPrimKey;
import com.sydalia.portal.model.v9.GroupsPermissionsModel;
import com.sydalia.portal.upgrade.util.ValueGenerator;
import com.sydalia.portal.upgrade.util.ValueMapper;
import com.sydalia.portal.upgrade.v9.util.AvailableMappersUtil;
import com.sydalia.portal.upgrade.v9.util.CounterKeyGenerator;
import com.sydalia.portal.upgrade.v9.util.PermissionIdGenerator;

import java.sql.Types;

import org.apache.log4j.Logger;

public class GroupsPermissionsModelImpl
	extends V9ModelImpl
	implements GroupsPermissionsModel
{
	private static final Logger m_logger = Logger.getLogger(GroupsPermissionsModelImpl.class.getName());
	
	public final static String TABLE_NAME = "Groups_Permissions";
	/**
	 * Column names with their JDBC types, groupId then permissionId, both BIGINT to match the long
	 * fields.
	 */
	public final static Object[][] TABLE_COLUMNS = {
		{"groupId",new Integer(Types.BIGINT)},
		{"permissionId",new Integer(Types.BIGINT)},
	};
	
	private long _permissionId;
	private long _groupId;

	public long getPermissionId()
	{
		return _permissionId;
	}

	public long getGroupId()
	{
		return _groupId;
	}

	public void setPermissionId(long permissionId)
	{
		_permissionId = permissionId;
	}

	public void setGroupId(long groupId)
	{
		_groupId = groupId;
	}
	
	public Object clone() {
		GroupsPermissionsModelImpl clone = new GroupsPermissionsModelImpl();
		
		clone.setGroupId(getGroupId());
		clone.setPermissionId(getPermissionId());
		
		return clone;
	}

	/**
	 * Group id decides first: comparing (2, 9) with (3, 1) gives a negative result from 2 < 3
	 * without looking at the permission ids.
	 */
	public int compareTo(GroupsPermissionsModelImpl groupsPermissions) {
		int value = 0;
		
		value = new Long(getGroupId()).compareTo(
			new Long(groupsPermissions.getGroupId()));

		if (value != 0) {
			return value;
		}

		return new Long(getPermissionId()).compareTo(
			new Long(groupsPermissions.getPermissionId()));
	}

	public boolean equals(Object obj) {
		if(obj == null)
			return false;
		GroupsPermissionsModelImpl groupsPermissions = null;
		try {
			groupsPermissions = (GroupsPermissionsModelImpl)obj;
		} catch (ClassCastException cce) {
			return false;
		}

		// Rows are equal exactly when their composite keys built from the current ids are equal.
		return this.getPrimaryKey().equals(groupsPermissions.getPrimaryKey());
	}
	
	/**
	 * getPrimaryKey method retuning composite primary key of groups permissions model
	 * 
	 * @return com.sydalia.portal.model.impl.v9.primaryKeys.GroupsPermissionsPrimKey 
	 */
	public GroupsPermissionsPrimKey getPrimaryKey()
	{
		GroupsPermissionsPrimKey key = new GroupsPermissionsPrimKey();
		key.setPermissionId(getPermissionId());
		key.setGroupId(getGroupId());
		return key;
	}
	
	/**
	 * 
	 * @return com.sydalia.portal.model.impl.v9.primaryKeys.GroupsPermissionsPrimKey 
	 */
	public GroupsPermissionsPrimKey getPrimaryKeyObj()
	{
		return getPrimaryKey();
	}
	
	public int hashCode() {
		// Uses the same composite key as equals, so equal rows hash alike.
		return getPrimaryKey().hashCode();
	}

	@Override
	protected void copyChangedColumns(Model other) throws Exception
	{
		// The cast matches the type validateCompatibility accepts; other model types fail here
		// with ClassCastException.
		com.sydalia.portal.model.v22.GroupsPermissionsModel oldUsersPermissionsModel  =
			(com.sydalia.portal.model.v22.GroupsPermissionsModel)other;

		try
		{
			//setting new permissionId
			ValueMapper permissionIdValueMapper     =
				AvailableMappersUtil.getPermissionIdMapper();
			// Permission ids use their own generator type, while the group id below uses a counter
			// generator.
			ValueGenerator permissionIdGenerator = new PermissionIdGenerator();
			String oldPermissionId = oldUsersPermissionsModel.getPermissionId();
			Long newPermissionId = (Long)permissionIdValueMapper.getNewValue(oldPermissionId,permissionIdGenerator);
			setPermissionId(newPermissionId.longValue());
		}
		catch (Exception e)
		{
			// Logs and rethrows, so the group id is left unmapped when the permission id cannot be
			// mapped.
			m_logger.error("Failed to create permissiionId value",e);
			throw e;
		}
		
		
		//setting new groupId
		try
		{
			ValueMapper groupIdValueMapper     =
				AvailableMappersUtil.getGroupIdMapper();
			ValueGenerator groupIdGenerator = new CounterKeyGenerator();
			String oldGroupId = oldUsersPermissionsModel.getGroupId();
			Long newGroupId = (Long)groupIdValueMapper.getNewValue(oldGroupId,groupIdGenerator);
			setGroupId(newGroupId.longValue());
		}
		catch (Exception e)
		{
			// By this point the permission id is already set, so a failure here leaves the row
			// with a new permission id and its previous group id.
			m_logger.error("Failed to create groupId value",e);
			throw e;
		}
	}

	@Override
	protected void copyUnchangedColumns(Model other) throws Exception
	{
		//no unchanged columns in this table
	}

	@Override
	protected void initializeNewColumns(Model other) throws Exception
	{
		//no new columns in this table
	}

	@Override
	protected boolean validateCompatibility(Model other)
	{
		if(!(other instanceof com.sydalia.portal.model.v22.GroupsPermissionsModel))
			return false;
		return true;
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
