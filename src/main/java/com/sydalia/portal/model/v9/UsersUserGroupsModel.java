package com.sydalia.portal.model.v9;

import com.sydalia.portal.model.Model;

/**
 * Membership of one user in one user group, keyed by the two ids alone. (v9 schema: long ids)
 */
public interface UsersUserGroupsModel extends Model {
	public long getUserId();

	public void setUserId(long userId);

	public long getUserGroupId();

	public void setUserGroupId(long userGroupId);
}
