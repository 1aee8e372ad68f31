/*
 * Declares get and set pairs for a group record: its own ids, an owning company id, a class name
 * with a class PK, and a parent group id. It also covers a name, description, type and friendly
 * URL. Every value is a string.
 */
package com.sydalia.portal.model.v22;

import com.sydalia.portal.model.Model;

public interface GroupModel extends Model {
	public String getPrimaryKey();

	public void setPrimaryKey(String primaryKey);

	public String getGroupId();

	public void setGroupId(String groupId);
	
	public String getCompanyId();

	public void setCompanyId(String companyId);

	public String getClassName();

	public void setClassName(String className);
	
	public String getClassPK();

	public void setClassPK(String classPK);

	/**
	 * A parent is referenced by its group id string, not by a GroupModel object.
	 */
	public String getParentGroupId();

	public void setParentGroupId(String parentGroupId);

	public String getName();

	public void setName(String name);
	
	public String getDescription();

	public void setDescription(String description);

	public String getType();

	public void setType(String type);

	public String getFriendlyURL();

	public void setFriendlyURL(String friendlyURL);
}
