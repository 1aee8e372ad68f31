/*
 * Represents one row of the Roles_Permissions table with numeric role and permission ids, filled
 * from a v22 model that holds them as strings. copyChangedColumns maps the old permission id with
 * a PermissionIdGenerator first and the old role id with a CounterKeyGenerator second, each in its
 * own try block that logs and rethrows. Equality and hashing use the composite key from the
 * private getPrimaryKey, and compareTo sorts by role id, then permission id.
 */
package com.sydalia.portal.model.impl.v9;

import com.sydalia.portal.model.Model;
import com.sydalia.portal.model.impl.v9.primaryKeys.RolesPermissionsPrimKey;
import com.sydalia.portal.model.v9.RolesPermissionsModel;
import com.sydalia.portal.upgrade.util.ValueGenerator;
import com.sydalia.portal.upgrade.util.ValueMapper;
import com.sydalia.portal.upgrade.v9.util.AvailableMappersUtil;
import com.sydalia.portal.upgrade.v9.util.CounterKeyGenerator;
import com.sydalia.portal.upgrade.v9.util.PermissionIdGenerator;

import java.sql.Types;

import org.apache.log4j.Logger;

public class RolesPermissionsModelImpl
	extends V9ModelImpl
	implements RolesPermissionsModel
{
	private static final Logger m_logger = Logger.getLogger(RolesPermissionsModelImpl.class.getName());
	
	public final static String TABLE_NAME = "Roles_Permissions";
	/**
	 * Column names with their JDBC types, roleId then permissionId, both BIGINT to match the long
	 * fields.
	 */
	public final static Object[][] TABLE_COLUMNS = {
		{"roleId",new Integer(Types.BIGINT)},
		{"permissionId",new Integer(Types.BIGINT)},
	};
	
	private long _permissionId;
	private long _roleId;

	public long getPermissionId()
	{
		return _permissionId;
	}

	public long getRoleId()
	{
		return _roleId;
	}

	public void setPermissionId(long permissionId)
	{
		_permissionId = permissionId;
	}

	public void setRoleId(long roleId)
	{
		_roleId = roleId;
	}
	
	public Object clone() {
		RolesPermissionsModelImpl clone = new RolesPermissionsModelImpl();
		
		clone.setRoleId(getRoleId());
		clone.setPermissionId(getPermissionId());
		
		return clone;
	}

	/**
	 * Role id decides first, and permission id breaks ties: (5, 2) against (5, 8) ties on role 5
	 * and then gives a negative result from 2 < 8.
	 */
	public int compareTo(RolesPermissionsModelImpl rolesPermissions) {
		int value = 0;
		
		value = new Long(getRoleId()).compareTo(
			new Long(rolesPermissions.getRoleId()));

		if (value != 0) {
			return value;
		}

		return new Long(getPermissionId()).compareTo(
			new Long(rolesPermissions.getPermissionId()));
	}

	public boolean equals(Object obj) {
		if(obj == null)
			return false;
		RolesPermissionsModelImpl rolesPermissions = null;
		try {
			rolesPermissions = (RolesPermissionsModelImpl)obj;
		} catch (ClassCastException cce) {
			return false;
		}

		// Rows are equal exactly when their composite keys built from the current ids are equal.
		return this.getPrimaryKey().equals(rolesPermissions.getPrimaryKey());
	}
	
	/**
	 * getPrimaryKey method retuning composite primary key of roles permissions model
	 * 
	 * @return com.sydalia.portal.model.impl.v9.primaryKeys.RolesPermissionsPrimKey 
	 */
	private RolesPermissionsPrimKey getPrimaryKey()
	{
		RolesPermissionsPrimKey key = new RolesPermissionsPrimKey();
		key.setPermissionId(getPermissionId());
		key.setRoleId(getRoleId());
		return key;
	}
	
	/**
	 * 
	 * @return com.sydalia.portal.model.impl.v9.primaryKeys.RolesPermissionsPrimKey 
	 */
	public RolesPermissionsPrimKey getPrimaryKeyObj()
	{
		return getPrimaryKey();
	}
	
	public int hashCode() {
		return getPrimaryKey().hashCode();
	}

	@Override
	protected void copyChangedColumns(Model other) throws Exception
	{
		// The cast matches the type validateCompatibility accepts; other model types throw
		// ClassCastException here.
		com.sydalia.portal.model.v22.RolesPermissionsModel oldRolesPermissionsModel 
			= (com.sydalia.portal.model.v22.RolesPermissionsModel)other;
	
		try
		{
			//setting new permissionId
			ValueMapper permissionIdValueMapper     =
				AvailableMappersUtil.getPermissionIdMapper();
			// Permission ids use their own generator type, while the role id below uses a counter
			// generator.
			ValueGenerator permissionIdGenerator = new PermissionIdGenerator();
			String oldPermissionId = oldRolesPermissionsModel.getPermissionId();
			Long newPermissionId = (Long)permissionIdValueMapper.getNewValue(oldPermissionId,permissionIdGenerator);
			setPermissionId(newPermissionId.longValue());
		}
		catch (Exception e)
		{
			// Logs and rethrows, so the role id is never mapped when the permission id fails.
			m_logger.error("Failed to create permissiionId value",e);
			throw e;
		}
		
		
		//setting new roleId
		try
		{
			ValueMapper roleIdValueMapper     =
				AvailableMappersUtil.getRoleIdMapper();
			// A fresh counter generator is created for each row's role id and handed to the mapper
			// with the old id.
			ValueGenerator roleIdGenerator = new CounterKeyGenerator();
			String oldRoleId = oldRolesPermissionsModel.getRoleId();
			Long newRoleId = (Long)roleIdValueMapper.getNewValue(oldRoleId,roleIdGenerator);
			setRoleId(newRoleId.longValue());
		}
		catch (Exception e)
		{
			// The permission id is already set here, so a failure leaves the row with a new
			// permission id and its previous role id.
			m_logger.error("Failed to create roleId value",e);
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
		if(!(other instanceof com.sydalia.portal.model.v22.RolesPermissionsModel))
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
