/*
 * Declares string get and set pairs for a role record: a primary key, a role id, a company id, a
 * class name with a class PK, a name and a description.
 */
package com.sydalia.portal.model.v22;

import com.sydalia.portal.model.Model;

public interface RoleModel extends Model {
	public String getPrimaryKey();

	public void setPrimaryKey(String primaryKey);

	public String getRoleId();

	public void setRoleId(String roleId);
	
	public String getCompanyId();

	public void setCompanyId(String companyId);

	public String getClassName();

	public void setClassName(String className);
	
	public String getClassPK();

	public void setClassPK(String classPK);

	public String getName();

	public void setName(String name);
	
	public String getDescription();

	public void setDescription(String description);
}
