/*
 * Declares string get and set pairs for a user group record: a primary key, ids, a company id, a
 * name and a description.
 */
package com.sydalia.portal.model.v22;

import com.sydalia.portal.model.Model;

public interface UserGroupModel extends Model {
	public String getPrimaryKey();

	public void setPrimaryKey(String primaryKey);

	public String getUserGroupId();

	public void setUserGroupId(String userGroupId);
	
	public String getCompanyId();

	public void setCompanyId(String companyId);

	/**
	 * The parent is referenced by its user group id string, not by a UserGroupModel object.
	 */
	public String getParentUserGroupId();

	public void setParentUserGroupId(String parentUserGroupId);

	public String getName();

	public void setName(String name);	
	
	public String getDescription();

	public void setDescription(String description);

	
}
