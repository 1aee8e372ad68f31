/*
 * Ties the shared upgrade steps in Portlet to portlets from the TPM_portlet_pack war. Portlets
 * picks rows whose PORTLETID contains I3V85_PORTLET_WAR_NAME and builds instances reflectively, so
 * the constructor's ten-parameter order must not change.
 */
package com.sydalia.portal.portlets.upgrade.v85tov9;

import com.sydalia.portal.portlets.upgrade.Preferences;

import org.jdom.Element;

public class PortletsTPM extends Portlet {
	
    public static final String I3V85_PORTLET_WAR_NAME = "WAR_TPM_portlet_pack";

    /**
     * This equals the v8.5 name, so an upgraded row keeps its original portlet id.
     */
    private static final String I3V9_PORTLET_WAR_NAME = "WAR_TPM_portlet_pack";

    public PortletsTPM(String oldPortletId, String sourceAdapterName, Element sourceDataSource, 
			   String destinationAdapterName, Element destinationDataSource,
			   Preferences preferences, String portletPreferencesId,
			   String plid, String ownerType, String ownerId)
    {
        super(oldPortletId, sourceAdapterName, sourceDataSource, 
   			   destinationAdapterName, destinationDataSource,
   			   preferences, portletPreferencesId, plid, ownerType, ownerId);
    }

	
    @Override
    public String getI3v85WarName()
    {
        return I3V85_PORTLET_WAR_NAME;
    }
    
    @Override
    public String getI3v9WarName()
    {
        return I3V9_PORTLET_WAR_NAME;
    }

	/**
	 * This is the webapps directory name, without the WAR_ prefix used in portlet ids.
	 */
	@Override
	protected String getPortletWarExtention() {
		return "TPM_portlet_pack";
	}
}
