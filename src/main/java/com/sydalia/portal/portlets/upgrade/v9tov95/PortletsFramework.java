/*
 * Describes the framework portlet pack to the shared Portlet upgrade logic. The constructor passes
 * every argument unchanged to Portlet, and the overrides supply the WAR names for both versions
 * plus the bare extension.
 */
package com.sydalia.portal.portlets.upgrade.v9tov95;

import com.sydalia.portal.portlets.upgrade.Preferences;

import org.jdom.Element;

public class PortletsFramework extends Portlet {
    /**
     * The v9 and v9.5 names are the same string, so upgrading keeps this pack's WAR name. Only the
     * v9 name is public.
     */
    public static final String I3V9_PORTLET_WAR_NAME = "WAR_framework";
    private static final String I3V95_PORTLET_WAR_NAME = "WAR_framework";

    public PortletsFramework(String oldPortletId, String sourceAdapterName, Element sourceDataSource,
                                String destinationAdapterName, Element destinationDataSource, Preferences preferences,
                                String portletPreferencesId, String plid, String ownerType, String ownerId) {

        super(oldPortletId, sourceAdapterName, sourceDataSource, destinationAdapterName, destinationDataSource,
                preferences, portletPreferencesId, plid, ownerType, ownerId);
    }

    @Override
    public String getI3v95WarName() {
        return I3V95_PORTLET_WAR_NAME;
    }

    @Override
    public String getI3v9WarName() {
        return I3V9_PORTLET_WAR_NAME;
    }

    @Override
    protected String getPortletWarExtention() {
        // This is the WAR name without its "WAR_" prefix.
        return "framework";
    }
}
