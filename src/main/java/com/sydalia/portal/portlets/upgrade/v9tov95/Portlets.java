/*
 * Chooses which stored portlet preferences rows to upgrade and builds a Portlet for each. For a
 * given war name, getPortletList reads all of PORTLETPREFERENCES and keeps rows that pass all
 * three tests: the portlet id contains the war name, it appears in some RESOURCE_ PRIMKEY, and the
 * preferences name the source data source and adapter. It then creates the given Portlet subclass
 * by reflection. getPortletListForUpgrade joins the lists for three war names in a fixed order.
 */
package com.sydalia.portal.portlets.upgrade.v9tov95;

import com.sydalia.portal.portlets.upgrade.LiferayDBUtil;
import com.sydalia.portal.portlets.upgrade.Preferences;
import com.sydalia.portal.portlets.upgrade.UpgradeException;
import com.sydalia.portal.portlets.upgrade.UpgradeHandledException;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

public class Portlets {

    
    private static final String m_fetchPrefsSql = "select OWNERID, OWNERTYPE, PLID, PORTLETID, PORTLETPREFERENCESID, PREFERENCES from PORTLETPREFERENCES";
    private static final String m_fetchResourceSql = "select PRIMKEY from RESOURCE_";
    
    /**
     * The tests run left to right and stop at the first false, so the RESOURCE_ query runs only
     * for ids that contain the war name. Both equality checks call equals on the source values, so
     * a missing preference gives false.
     */
    private static boolean shouldUpgradePreferences(
                                                    String portletId,
                                                    Preferences preferences,
                                                    String sourceAdapterName,
                                                    Element sourceDataSource,
                                                    String warName) throws UpgradeHandledException, UpgradeException {
        String dataSourceName =
            sourceDataSource.getAttributeValue("name");
        // check that the portlet belongs to the war and its preferences use the source data source/web service
        if (portletId.indexOf(warName) > -1 &&
                checkPortletIdInResource(portletId) && 
                dataSourceName.equals(preferences.getPreferenceValue(Portlet.TAG_DATA_SOURCE, false)) &&
                sourceAdapterName.equals(preferences.getPreferenceValue(Portlet.TAG_ADAPTER_NAME, false))) {
            return true;
        }
        return false;
    }

    /**
     * Reads every PRIMKEY of RESOURCE_ on each call and matches by substring; for example, the id
     * "p1_WAR_a" is found in the PRIMKEY "10_LAYOUT_p1_WAR_a".
     */
    private static boolean checkPortletIdInResource(String portletId) throws UpgradeHandledException,
                                                     UpgradeException {
        List<HashMap<String, String>> results = LiferayDBUtil.executeQuery(Portlets.m_fetchResourceSql);
        for (HashMap <String, String> result :  results) {
            String primkey = result.get("PRIMKEY");
            if (primkey != null && primkey.indexOf(portletId) > -1) {
                return true;
            }
        }
        return false;
    }
    
    
    public static List<Portlet>
    getPortletListForUpgrade(String sourceAdapterName,
                             Element sourceDataSource,
                             String destinationAdapterName,
                             Element destinationDataSource) throws UpgradeHandledException, Exception {
        // Each of the three calls reads the whole PORTLETPREFERENCES table again, and the lists
        // are appended in call order. A row whose id contains more than one of the war names
        // appears once for each matching name.
        List <Portlet> portletsList =
            getPortletList(sourceAdapterName, sourceDataSource,
                           destinationAdapterName, destinationDataSource, "WAR_precise_Base",
                           PortletsBase.class);
        portletsList.addAll(getPortletList(sourceAdapterName, sourceDataSource,
                                           destinationAdapterName, destinationDataSource,
                                           "WAR_TPM_portlet_pack", PortletsTPM.class));
        portletsList.addAll(getPortletList(sourceAdapterName, sourceDataSource,
                                           destinationAdapterName, destinationDataSource,
                                           "WAR_framework", PortletsFramework.class));
        return portletsList;
    }

    public static List<Portlet> getPortletList(
                                               String sourceAdapterName,
                                               Element sourceDataSource,
                                               String destinationAdapterName,
                                               Element destinationDataSource,
                                               String i3v9warName,
                                               Class <? extends Portlet> portletClass) throws UpgradeHandledException, Exception {

        List <Portlet> portletsList = new LinkedList <Portlet> ();
        List<HashMap<String, String>> results = LiferayDBUtil.executeQuery(Portlets.m_fetchPrefsSql);
        // The subclass must declare a public constructor with exactly these ten parameter types,
        // or getConstructor throws NoSuchMethodException. The arguments below follow the Portlet
        // constructor's order, with PORTLETPREFERENCESID, PLID, OWNERTYPE and OWNERID last.
        Constructor<? extends Portlet> constructor = 
            portletClass.getConstructor(String.class , String .class, Element.class, String.class, Element.class,
                Preferences.class, String.class, String.class, String.class, String.class);
        for (HashMap<String, String> result : results) {
            // check if the portlet belongs to the given war
            String portletId = result.get("PORTLETID");
            // A Preferences is built for every row, including rows the filter then rejects,
            // because the filter reads its values from it.
            Preferences preferences = new Preferences(result.get("PREFERENCES"));
            if (shouldUpgradePreferences(portletId, preferences,
                                         sourceAdapterName, sourceDataSource,
                                         i3v9warName)) {
                // Printed to standard output rather than to a logger.
                System.out.println("portlet Id to be upgrade: " + portletId);
                portletsList.add(constructor.newInstance(portletId,
                                                         sourceAdapterName, sourceDataSource,
                                                         destinationAdapterName,
                                                         destinationDataSource,
                                                         preferences, result.get("PORTLETPREFERENCESID"),
                                                         result.get("PLID"), result.get("OWNERTYPE"), result.get("OWNERID")));
            }
        }
        return portletsList;
    }

    
    
}
