package com.sydalia.portal.model.v9;

import com.sydalia.portal.model.Model;

/**
 * Join of one group to one organization, keyed by the two ids alone. (v9 schema: long ids)
 */
public interface GroupsOrgsModel extends Model {
	public long getGroupId();

	public void setGroupId(long groupId);

	public long getOrganizationId();

	public void setOrganizationId(long organizationId);
}
