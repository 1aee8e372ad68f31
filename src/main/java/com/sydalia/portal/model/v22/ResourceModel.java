/*
 * Declares string get and set pairs for a resource record: a primary key, a resource id, a company
 * id, a name, a type id, a scope and a prim key.
 */
package com.sydalia.portal.model.v22;

import com.sydalia.portal.model.Model;

public interface ResourceModel extends Model {
	public String getPrimaryKey();

	public void setPrimaryKey(String primaryKey);

	public String getResourceId();

	public void setResourceId(String resourceId);
	
	public String getCompanyId();

	public void setCompanyId(String companyId);

	public String getName();

	public void setName(String name);

	public String getTypeId();

	public void setTypeId(String typeId);	
	
	public String getScope();

	public void setScope(String scope);

	/**
	 * PrimKey is a property separate from PrimaryKey above, and each has its own setter.
	 */
	public String getPrimKey();

	public void setPrimKey(String primKey);
}
