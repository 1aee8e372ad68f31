/*
 * Declares string get and set pairs for a permission record: a primary key, a permission id, a
 * company id, an action id and a resource id.
 */
package com.sydalia.portal.model.v22;

import com.sydalia.portal.model.Model;

public interface PermissionModel extends Model {
	public String getPrimaryKey();

	public void setPrimaryKey(String primaryKey);

	public String getPermissionId();

	public void setPermissionId(String permissionId);
	
	public String getCompanyId();

	public void setCompanyId(String companyId);

	public String getActionId();

	public void setActionId(String actionId);

	public String getResourceId();

	public void setResourceId(String resourceId);
}
