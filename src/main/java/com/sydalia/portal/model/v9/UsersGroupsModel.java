package com.sydalia.portal.model.v9;

import com.sydalia.portal.model.Model;

/**
 * Membership of one user in one group, keyed by the two ids alone. (v9 schema: long ids)
 */
public interface UsersGroupsModel extends Model {
	public long getUserId();

	public void setUserId(long userId);

	public long getGroupId();

	public void setGroupId(long groupId);
}
