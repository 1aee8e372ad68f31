package com.sydalia.portal.model.v9;

import com.sydalia.portal.model.Model;

/**
 * Join of one group to one user group, keyed by the two ids alone. (v9 schema: long ids)
 */
public interface GroupsUserGroupsModel extends Model {
	public long getGroupId();

	public void setGroupId(long groupId);

	public long getUserGroupId();

	public void setUserGroupId(long userGroupId);
}
