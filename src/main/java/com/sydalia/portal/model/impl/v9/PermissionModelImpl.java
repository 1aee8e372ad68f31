package com.sydalia.portal.model.impl.v9;

import com.sydalia.portal.model.Model;
import com.sydalia.portal.upgrade.v9.util.AvailableMappersUtil;
import com.sydalia.portal.upgrade.v9.util.CounterKeyGenerator;
import com.sydalia.portal.upgrade.v9.util.PermissionIdGenerator;
import com.sydalia.portal.upgrade.v9.util.ResourceIdGenerator;

import java.sql.Types;

/**
 * Holds one Permission_ row after the upgrade: one action on one resource. Rows come from the v22
 * table or are created by the importers, one per action of the lists below.
 */
public class PermissionModelImpl
	extends V9ModelImpl
{
	public final static String TABLE_NAME = "Permission_";
	/**
	 * Column names and java.sql.Types codes of the columns the insert statement fills.
	 */
	public final static Object[][] TABLE_COLUMNS = {
		{"permissionId",new Integer(Types.BIGINT)},
		{"companyId",new Integer(Types.BIGINT)},
		{"actionId",new Integer(Types.VARCHAR)},
		{"resourceId",new Integer(Types.BIGINT)}
	};

	/**
	 * Actions given to a community (group) resource; all of them go to the Owner role.
	 */
	public final static String[] GROUP_PERMISSION_ACTIONS = {
		"ASSIGN_MEMBERS", "ASSIGN_USER_ROLES", "DELETE", "MANAGE_LAYOUTS", "PERMISSIONS", "UPDATE"
	};

	/**
	 * Actions given to a page resource, as granted by CommunityImporter: VIEW, ADD_DISCUSSION and
	 * UPDATE.
	 */
	public final static String[] LAYOUT_PERMISSION_ACTIONS = {
		"VIEW", "ADD_DISCUSSION", "UPDATE"
	};

	/**
	 * Actions given to a portlet resource on a page, as granted by CommunityImporter.
	 */
	public final static String[] PORTLET_PERMISSION_ACTIONS = {
		"VIEW", "CONFIGURATION", "PREFERENCES", "HELP"
	};

	/**
	 * Actions given to an organization resource; all of them go to the Owner role.
	 */
	public final static String[] ORG_PERMISSION_ACTIONS = {
		"ADD_ORGANIZATION", "ADD_USER", "ASSIGN_MEMBERS", "ASSIGN_USER_ROLES", "DELETE", "MANAGE_LAYOUTS",
		"MANAGE_USERS", "PERMISSIONS", "UPDATE", "VIEW"
	};

	/**
	 * Actions given to a user group resource; all of them go to the Owner role.
	 */
	public final static String[] USERGROUP_PERMISSION_ACTIONS = {
		"ASSIGN_MEMBERS", "DELETE", "MANAGE_LAYOUTS", "PERMISSIONS", "UPDATE", "VIEW"
	};

	private long _permissionId;
	private long _companyId;
	private String _actionId;
	private long _resourceId;

	public long getPermissionId()
	{
		return _permissionId;
	}

	public void setPermissionId(long permissionId)
	{
		_permissionId = permissionId;
	}

	public long getCompanyId()
	{
		return _companyId;
	}

	public void setCompanyId(long companyId)
	{
		_companyId = companyId;
	}

	public String getActionId()
	{
		return _actionId;
	}

	public void setActionId(String actionId)
	{
		_actionId = actionId;
	}

	public long getResourceId()
	{
		return _resourceId;
	}

	public void setResourceId(long resourceId)
	{
		_resourceId = resourceId;
	}

	public Long getPrimaryKeyObj()
	{
		return Long.valueOf(getPermissionId());
	}

	/**
	 * Rows are equal when their primary keys are equal; null and objects of other types give false.
	 */
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		PermissionModelImpl other = null;
		try {
			other = (PermissionModelImpl)obj;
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
		com.sydalia.portal.model.v22.PermissionModel oldPermission = (com.sydalia.portal.model.v22.PermissionModel)other;
		setActionId(oldPermission.getActionId());
	}

	@Override
	protected void copyChangedColumns(Model other) throws Exception
	{
		com.sydalia.portal.model.v22.PermissionModel oldPermission = (com.sydalia.portal.model.v22.PermissionModel)other;
		// The same mappers as the link tables and the importers, so one old id gives one new id
		// everywhere.
		setPermissionId(mapId("permissionId", AvailableMappersUtil.getPermissionIdMapper(), oldPermission.getPermissionId(), new PermissionIdGenerator()));
		setCompanyId(mapCompanyId(oldPermission.getCompanyId()));
		setResourceId(mapId("resourceId", AvailableMappersUtil.getResourceIdMapper(), oldPermission.getResourceId(), new ResourceIdGenerator()));
	}

	@Override
	protected void initializeNewColumns(Model other) throws Exception
	{
		//no new columns in this table
	}

	@Override
	protected boolean validateCompatibility(Model other)
	{
		// Only a row of the 2.2 Permission_ table can be copied into this row.
		return (other instanceof com.sydalia.portal.model.v22.PermissionModel);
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
