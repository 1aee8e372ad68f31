package com.sydalia.portal.model.v9;

import com.sydalia.portal.model.Model;

/**
 * Grant of one permission to one group, keyed by the two ids alone. (v9 schema: long ids)
 */
public interface GroupsPermissionsModel extends Model {
	public long getGroupId();

	public void setGroupId(long groupId);

	public long getPermissionId();

	public void setPermissionId(long permissionId);
}
