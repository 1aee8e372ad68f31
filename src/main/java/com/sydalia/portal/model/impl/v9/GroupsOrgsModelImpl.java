/*
 * Represents one row of the Groups_Orgs table with numeric group and organization ids and fills it
 * from a v22 model whose ids are strings. copyChangedColumns maps each old string id to a new long
 * through the shared mappers, while the other two copy hooks do nothing because the table has only
 * these two key columns. Equality and hashing both go through the composite key that getPrimaryKey
 * builds from the current ids, so the ids should be set before a row goes into a hash-based
 * collection; compareTo sorts by group id and then organization id.
 */
package com.sydalia.portal.model.impl.v9;

import com.sydalia.portal.model.Model;
import com.sydalia.portal.model.impl.v9.primaryKeys.GroupsOrgsPrimKey;
import com.sydalia.portal.model.v9.GroupsOrgsModel;
import com.sydalia.portal.upgrade.util.ValueGenerator;
import com.sydalia.portal.upgrade.util.ValueMapper;
import com.sydalia.portal.upgrade.v9.util.AvailableMappersUtil;
import com.sydalia.portal.upgrade.v9.util.CounterKeyGenerator;

import java.sql.Types;

import org.apache.log4j.Logger;

public class GroupsOrgsModelImpl
	extends V9ModelImpl
	implements GroupsOrgsModel
{
	private static final Logger m_logger = Logger.getLogger(GroupsOrgsModelImpl.class.getName());
	
	public final static String TABLE_NAME = "Groups_Orgs";
	/**
	 * Column names paired with their JDBC types in the order groupId, organizationId; both are
	 * BIGINT, matching the long fields below.
	 */
	public final static Object[][] TABLE_COLUMNS = {
		{"groupId",new Integer(Types.BIGINT)},
		{"organizationId",new Integer(Types.BIGINT)},
	};
	
	private long _orgId;
	private long _groupId;

	public long getOrganizationId()
	{
		return _orgId;
	}

	public long getGroupId()
	{
		return _groupId;
	}

	public void setOrganizationId(long organizationId)
	{
		_orgId = organizationId;
	}

	public void setGroupId(long groupId)
	{
		_groupId = groupId;
	}
	
	public Object clone() {
		GroupsOrgsModelImpl clone = new GroupsOrgsModelImpl();
		
		clone.setGroupId(getGroupId());
		clone.setOrganizationId(getOrganizationId());
		
		return clone;
	}

	/**
	 * Orders by group id first and uses organization id only to break ties: rows (1, 5) and (1, 7)
	 * tie on group 1 and then compare 5 against 7, giving a negative result.
	 */
	public int compareTo(GroupsOrgsModelImpl groupsOrgs) {
		int value = 0;
		
		value = new Long(getGroupId()).compareTo(
			new Long(groupsOrgs.getGroupId()));

		if (value != 0) {
			return value;
		}

		return new Long(getOrganizationId()).compareTo(
			new Long(groupsOrgs.getOrganizationId()));
	}

	public boolean equals(Object obj) {
		if(obj == null)
			return false;
		GroupsOrgsModelImpl groupsOrgs = null;
		try {
			groupsOrgs = (GroupsOrgsModelImpl)obj;
		} catch (ClassCastException cce) {
			return false;
		}

		// Rows compare equal exactly when the composite keys built from their current ids are
		// equal.
		return this.getPrimaryKey().equals(groupsOrgs.getPrimaryKey());
	}
	
	/**
	 * getPrimaryKey method retuning composite primary key of groups orgs model
	 * 
	 * @return com.sydalia.portal.model.impl.v9.primaryKeys.GroupsOrgsPrimKey 
	 */
	private GroupsOrgsPrimKey getPrimaryKey()
	{
		GroupsOrgsPrimKey key = new GroupsOrgsPrimKey();
		key.setOrganizationId(getOrganizationId());
		key.setGroupId(getGroupId());
		return key;
	}
	
	/**
	 * 
	 * @return com.sydalia.portal.model.impl.v9.primaryKeys.GroupsOrgsPrimKey 
	 */
	public GroupsOrgsPrimKey getPrimaryKeyObj()
	{
		return getPrimaryKey();
	}
	
	public int hashCode() {
		// Hashes the same composite key that equals compares, so the two stay consistent.
		return getPrimaryKey().hashCode();
	}

	@Override
	protected void copyChangedColumns(Model other) throws Exception
	{
		// The cast matches the only type validateCompatibility accepts; any other model type
		// throws ClassCastException here.
		com.sydalia.portal.model.v22.GroupsOrgsModel oldGroupsOrgsModel =
			(com.sydalia.portal.model.v22.GroupsOrgsModel)other;

		try
		{
			ValueMapper orgIdValueMapper     =
				AvailableMappersUtil.getOrganizationIdValueMapper();
			ValueGenerator orgIdGenerator = new CounterKeyGenerator();
			String oldOrgId = oldGroupsOrgsModel.getOrganizationId();
			// The mapper returns the new id for the old string id, given a fresh generator, and
			// the result is cast to Long before unboxing.
			Long newOrgId = (Long)orgIdValueMapper.getNewValue(oldOrgId,orgIdGenerator);
			setOrganizationId(newOrgId.longValue());
		}
		catch (Exception e)
		{
			// The failure is logged and rethrown, so the group id below is never mapped when the
			// organization id fails.
			m_logger.error("Failed to create orgId value",e);
			throw e;
		}
		
		
		try
		{
			ValueMapper groupIdValueMapper     =
				AvailableMappersUtil.getGroupIdMapper();
			ValueGenerator groupIdGenerator = new CounterKeyGenerator();
			String oldGroupId = oldGroupsOrgsModel.getGroupId();
			Long newGroupId = (Long)groupIdValueMapper.getNewValue(oldGroupId,groupIdGenerator);
			setGroupId(newGroupId.longValue());
		}
		catch (Exception e)
		{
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
		if(!(other instanceof com.sydalia.portal.model.v22.GroupsOrgsModel))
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
