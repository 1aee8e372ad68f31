/*
 * Declares string accessors for a portlet id, a layout id, an owner id and the preferences, which
 * are held as one string. It declares no primary-key accessor.
 */
package com.sydalia.portal.model.v22;

import com.sydalia.portal.model.Model;

public interface PortletPreferencesModel extends Model {

	public String getPortletId();

	public void setPortletId(String portletId);
	
	public String getLayoutId();

	public void setLayoutId(String layoutId);

	public String getOwnerId();

	public void setOwnerId(String ownerId);

	public String getPreferences();

	public void setPreferences(String preferences);
	
}
