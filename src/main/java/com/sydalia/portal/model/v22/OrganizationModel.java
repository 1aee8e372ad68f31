/*
 * Declares accessors for an organization record: ids, a company id, a parent organization id, a
 * name, a region, a country, a status and comments. Every field is a string except the recursable
 * flag.
 */
package com.sydalia.portal.model.v22;

import com.sydalia.portal.model.Model;

public interface OrganizationModel extends Model {
	public String getPrimaryKey();

	public void setPrimaryKey(String primaryKey);

	public String getOrganizationId();

	public void setOrganizationId(String organizationId);
	
	public String getCompanyId();

	public void setCompanyId(String companyId);

	/**
	 * The parent is referenced by its organization id string, not by an OrganizationModel object.
	 */
	public String getParentOrganizationId();

	public void setParentOrganizationId(String parentOrganizationId);

	public String getName();

	public void setName(String name);	
	
	/**
	 * Two readers, getRecursable and isRecursable, are declared for the one boolean written by
	 * setRecursable, so an implementation must supply both.
	 */
	public boolean getRecursable();
	
	public boolean isRecursable();

	public void setRecursable(boolean recursable);	
	
	public String getRegionId();

	public void setRegionId(String regionId);

	public String getCountryId();

	public void setCountryId(String countryId);
	
	public String getStatusId();
	
	public void setStatusId(String statusId);

	public String getComments();

	public void setComments(String comments);
}
