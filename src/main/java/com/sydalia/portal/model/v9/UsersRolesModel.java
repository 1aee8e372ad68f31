package com.sydalia.portal.model.v9;

import com.sydalia.portal.model.Model;

/**
 * Assignment of one role to one user, keyed by the two ids alone. (v9 schema: long ids)
 */
public interface UsersRolesModel extends Model {
	public long getUserId();

	public void setUserId(long userId);

	public long getRoleId();

	public void setRoleId(long roleId);
}
