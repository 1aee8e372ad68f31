package com.sydalia.portal.model.v9;

import com.sydalia.portal.model.Model;

/**
 * Membership of one user in one organization, keyed by the two ids alone. (v9 schema: long ids)
 */
public interface UsersOrgsModel extends Model {
	public long getUserId();

	public void setUserId(long userId);

	public long getOrganizationId();

	public void setOrganizationId(long organizationId);
}
