package com.sydalia.portal.model.v9;

import com.sydalia.portal.model.Model;

/**
 * Grant of one permission to one user, keyed by the two ids alone. (v9 schema: long ids)
 */
public interface UsersPermissionsModel extends Model {
	public long getUserId();

	public void setUserId(long userId);

	public long getPermissionId();

	public void setPermissionId(long permissionId);
}
