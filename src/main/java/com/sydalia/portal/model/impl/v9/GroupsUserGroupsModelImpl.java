/*
 * Represents one row of the Groups_UserGroups table, linking a numeric group id to a numeric user
 * group id, and fills both from a v22 model that holds them as strings. copyChangedColumns maps
 * the group id and then the user group id inside one try block, each through its own mapper and a
 * fresh CounterKeyGenerator, and logs one message and rethrows if either fails. Equality and
 * hashing use the composite key from the private getPrimaryKey, and compareTo sorts by user group
 * id before group id, the reverse of the column order.
 */
package com.sydalia.portal.model.impl.v9;

import com.sydalia.portal.model.Model;
import com.sydalia.portal.model.impl.v9.primaryKeys.GroupsUserGroupsPrimKey;
import com.sydalia.portal.model.v9.GroupsUserGroupsModel;
import com.sydalia.portal.upgrade.util.ValueGenerator;
import com.sydalia.portal.upgrade.util.ValueMapper;
import com.sydalia.portal.upgrade.v9.util.AvailableMappersUtil;
import com.sydalia.portal.upgrade.v9.util.CounterKeyGenerator;

import java.sql.Types;

import org.apache.log4j.Logger;

public class GroupsUserGroupsModelImpl
	extends V9ModelImpl
	implements GroupsUserGroupsModel
{
	private static final Logger m_logger = Logger.getLogger(GroupsUserGroupsModelImpl.class.getName());
	
	public final static String TABLE_NAME = "Groups_UserGroups";
	/**
	 * Column names with their JDBC types, groupId then userGroupId, both BIGINT to match the long
	 * fields.
	 */
	public final static Object[][] TABLE_COLUMNS = {
		{"groupId",new Integer(Types.BIGINT)},
		{"userGroupId",new Integer(Types.BIGINT)},
	};
	
	private long _groupId;
	private long _userGroupId;
	
	public Object[][] getTableColumns()
	{
		return TABLE_COLUMNS;
	}

	public String getTableName()
	{
		return TABLE_NAME;
	}

	public long getGroupId()
	{
		return _groupId;
	}

	public long getUserGroupId()
	{
		return _userGroupId;
	}

	public void setGroupId(long groupId)
	{
		_groupId = groupId;
	}

	public void setUserGroupId(long userGroupId)
	{
		_userGroupId = userGroupId;
	}
	
	public Object clone()
	{
		GroupsUserGroupsModelImpl clone = new GroupsUserGroupsModelImpl();
	
		clone.setUserGroupId(getUserGroupId());
		clone.setGroupId(getGroupId());
	
		return clone;
	}
	
	/**
	 * Orders by user group id first and only then by group id: (group 4, user group 1) sorts
	 * before (group 2, user group 3) because 1 < 3.
	 */
	public int compareTo(GroupsUserGroupsModelImpl groupsUserGroups)
	{
		int value = 0;
	
		value = new Long(getUserGroupId()).compareTo(
		new Long(groupsUserGroups.getUserGroupId()));
	
		if (value != 0) {
			return value;
		}
	
		return new Long(getGroupId()).compareTo(
		new Long(groupsUserGroups.getGroupId()));
	}
	
	public boolean equals(Object obj)
	{
		if(obj == null)
			return false;
		GroupsUserGroupsModelImpl groupsUserGroups = null;
		try
		{
			groupsUserGroups = (GroupsUserGroupsModelImpl)obj;
		}
		catch (ClassCastException cce)
		{
			return false;
		}
	
		// Rows are equal exactly when their composite keys built from the current ids are equal.
		return this.getPrimaryKey().equals(groupsUserGroups.getPrimaryKey());
	}
	
	/**
	* getPrimaryKey method retuning composite primary key of groups user groups model
	*
	* @return com.sydalia.portal.model.impl.v9.primaryKeys.GroupsUserGroupsPrimKey
	*/
	private GroupsUserGroupsPrimKey getPrimaryKey()
	{
		GroupsUserGroupsPrimKey key = new GroupsUserGroupsPrimKey();
		key.setGroupId(getGroupId());
		key.setUserGroupId(getUserGroupId());
		return key;
	}
	
	/**
	*
	* @return com.sydalia.portal.model.impl.v9.primaryKeys.GroupsUserGroupsPrimKey
	*/
	public GroupsUserGroupsPrimKey getPrimaryKeyObj()
	{
		return getPrimaryKey();
	}
	
	public int hashCode()
	{
		// Hashes the same key equals compares, keeping both consistent.
		return getPrimaryKey().hashCode();
	}

	
	@Override
	protected void copyChangedColumns(Model other) throws Exception
	{
		// The cast matches the type validateCompatibility accepts; another model type throws
		// ClassCastException here.
		com.sydalia.portal.model.v22.GroupsUserGroupsModel oldGroupsUserGroupsModel =
			(com.sydalia.portal.model.v22.GroupsUserGroupsModel)other;
		try
		{
			//setting new groupId
			ValueMapper groupIdValueMapper     =
				AvailableMappersUtil.getGroupIdMapper();
			ValueGenerator groupIdGenerator = new CounterKeyGenerator();
			String oldGroupId = oldGroupsUserGroupsModel.getGroupId();
			Long newGroupId = (Long)groupIdValueMapper.getNewValue(oldGroupId,groupIdGenerator);
			// The group id is set before the user group mapping runs, so a failure there leaves
			// this row with a new group id and its previous user group id.
			setGroupId(newGroupId.longValue());
			
			//setting new userGroupId
			ValueMapper userGroupIdValueMapper = AvailableMappersUtil.getUserGroupIdMapper();
			ValueGenerator userGroupIdGenerator = 
				new CounterKeyGenerator();
			String oldUserGroupId = 	oldGroupsUserGroupsModel.getUserGroupId(); 
			// Casts and unboxes in one step, so the user group id ends up as a primitive long like
			// the group id above.
			long newUserGroupId = 
				((Long)userGroupIdValueMapper.getNewValue(
				oldUserGroupId,userGroupIdGenerator)).longValue();
			setUserGroupId(newUserGroupId);
		}
		catch(Exception e)
		{
			// One message covers both ids, so the logged exception is the only way to tell which
			// mapping failed.
			m_logger.error("Failed to create GroupsUserGroups column values.",e);
			throw e;
		}
		
	}
	
	@Override
	protected void copyUnchangedColumns(Model other) throws Exception {
		//no need to change this
	}
	
	@Override
	protected void initializeNewColumns(Model other) throws Exception {
		//no new columns in this table
	}

	@Override
	protected boolean validateCompatibility(Model other)
	{
		if(!(other instanceof com.sydalia.portal.model.v22.GroupsUserGroupsModel))
			return false;
		return true;
	}

}
