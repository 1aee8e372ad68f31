package com.sydalia.portal.model.v9;

import com.sydalia.portal.model.Model;

/**
 * Grant of one permission to one role, keyed by the two ids alone. (v9 schema: long ids)
 */
public interface RolesPermissionsModel extends Model {
	public long getRoleId();

	public void setRoleId(long roleId);

	public long getPermissionId();

	public void setPermissionId(long permissionId);
}
