/*
 * Declares string get and set pairs for a company record: a primary key, a company id, a key, a
 * portal URL, a home URL and an Mx value.
 */
package com.sydalia.portal.model.v22;

import com.sydalia.portal.model.Model;

public interface CompanyModel extends Model {
	public String getPrimaryKey();

	public void setPrimaryKey(String primaryKey);

	public String getCompanyId();

	public void setCompanyId(String companyId);

	public String getKey();

	public void setKey(String key);

	public String getPortalURL();

	public void setPortalURL(String portalURL);

	public String getHomeURL();

	public void setHomeURL(String homeURL);

	public String getMx();

	public void setMx(String mx);
}
