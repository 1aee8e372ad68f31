/*
 * Ties the shared upgrade steps in Portlet to portlets from the precise_Base war.
 * Portlets.getPortletListForUpgrade picks database rows by I3V85_PORTLET_WAR_NAME and builds
 * instances by reflection, so the constructor must keep its ten-parameter order.
 */
package com.sydalia.portal.portlets.upgrade.v85tov9;

import com.sydalia.portal.portlets.upgrade.Preferences;

import org.jdom.Element;

public class PortletsBase extends Portlet
{
    public static final String I3V85_PORTLET_WAR_NAME = "WAR_precise_Base";

    /**
     * This equals the v8.5 name, so the replace in Portlet's constructor leaves the portlet id
     * unchanged.
     */
    private static final String I3V9_PORTLET_WAR_NAME = "WAR_precise_Base";

    public PortletsBase(String oldPortletId, String sourceAdapterName,
            Element sourceDataSource, String destinationAdapterName,
            Element destinationDataSource, Preferences preferences,
            String portletPreferencesId, String plid, String ownerType,
            String ownerId)
    {
        super(oldPortletId, sourceAdapterName, sourceDataSource, 
               destinationAdapterName, destinationDataSource,
               preferences, portletPreferencesId, plid, ownerType, ownerId);
    }

    /**
     * Portlet's constructor calls this before the subclass body runs, which works because the
     * value is a static constant.
     */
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

    @Override
    protected String getPortletWarExtention()
    {
        return "precise_Base";
    }
}
