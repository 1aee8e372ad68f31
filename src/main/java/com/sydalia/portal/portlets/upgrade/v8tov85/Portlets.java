/*
 * Finds the stored portlet preference rows that need migrating and wraps each one in a Portlet
 * subclass. getPortletListForUpgrade runs getPortletList once per WAR kind, in the order Base,
 * Alerts, then BViews, and concatenates the results in that order. Each run re-reads every
 * PORTLETPREFERENCES row and keeps only those that pass shouldUpgradePreferences.
 */
package com.sydalia.portal.portlets.upgrade.v8tov85;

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

	private static final String m_fetchPrefsSql = "select PORTLETID, LAYOUTID, OWNERID, PREFERENCES from PORTLETPREFERENCES";
	private static final String m_fetchResourceSql = "select PRIMKEY from RESOURCE_";

	/**
	 * A row qualifies only when its id contains the old WAR token, the id appears in some
	 * RESOURCE_ PRIMKEY, and its stored data source and adapter names both equal the source ones.
	 * The && order puts the cheap string test first, so the full RESOURCE_ scan runs only for ids
	 * that contain the token.
	 */
	private static boolean shouldUpgradePreferences(String portletId, Preferences preferences, String sourceAdapterName,
			Element sourceDataSource, String warName) throws UpgradeHandledException, UpgradeException {
		String dataSourceName = sourceDataSource.getAttributeValue("name");
		if (portletId.indexOf(warName) > -1 && checkPortletIdInResource(portletId) &&
				dataSourceName.equals(preferences.getPreferenceValue(Portlet.TAG_DATA_SOURCE, false)) && 
				sourceAdapterName.equals(preferences.getPreferenceValue(Portlet.TAG_ADAPTER_NAME, false))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Scans every RESOURCE_ row and returns true at the first PRIMKEY that contains the id as a
	 * substring; null keys are skipped.
	 */
	private static boolean checkPortletIdInResource(String portletId) throws UpgradeHandledException, UpgradeException {
		List<HashMap<String, String>> results = LiferayDBUtil.executeQuery(m_fetchResourceSql);
		for (HashMap<String, String> result : results) {
			String primkey = result.get("PRIMKEY");
			if (primkey != null && primkey.indexOf(portletId) > -1) {
				return true;
			}
		}
		return false;
	}

	public static List<Portlet> getPortletListForUpgrade(String sourceAdapterName, Element sourceDataSource,
			String destinationAdapterName, Element destinationDataSource) throws UpgradeHandledException, Exception {

		List<Portlet> portletsList = getPortletList(sourceAdapterName, sourceDataSource, destinationAdapterName,
				destinationDataSource, PortletsBase.I3V8_PORTLET_WAR_NAME, PortletsBase.class);
		portletsList.addAll(getPortletList(sourceAdapterName, sourceDataSource, destinationAdapterName,
				destinationDataSource, PortletsAlerts.I3V8_PORTLET_WAR_NAME, PortletsAlerts.class));
		portletsList.addAll(getPortletList(sourceAdapterName, sourceDataSource, destinationAdapterName,
				destinationDataSource, PortletsBViews.I3V8_PORTLET_WAR_NAME, PortletsBViews.class));
		return portletsList;
	}

	public static List<Portlet> getPortletList(String sourceAdapterName, Element sourceDataSource,
			String destinationAdapterName, Element destinationDataSource, String i3v8warName, Class<? extends Portlet> portletClass) throws UpgradeHandledException, Exception {

		List<Portlet> portletsList = new LinkedList<Portlet>();
		List<HashMap<String, String>> results = LiferayDBUtil.executeQuery(m_fetchPrefsSql);

		// Reflection needs each subclass to declare a public constructor with exactly this
		// eight-parameter list. Otherwise getConstructor throws NoSuchMethodException before any
		// Portlet is built.
		Constructor<? extends Portlet> constructor = portletClass.getConstructor(new Class[] {String.class, String.class, Element.class, String.class, Element.class, Preferences.class, String.class, String.class});
		
		for (HashMap<String, String> result : results) {
			String portletId = result.get("PORTLETID");
			Preferences preferences = new Preferences(result.get("PREFERENCES"));
			if (shouldUpgradePreferences(portletId, preferences, sourceAdapterName, sourceDataSource, i3v8warName)) {
				// The arguments follow the constructor's parameter order, with the layout and
				// owner ids taken from the same row.
				portletsList.add(constructor.newInstance(new Object[] {portletId, sourceAdapterName, sourceDataSource, destinationAdapterName, destinationDataSource, preferences, result.get("LAYOUTID"), result.get("OWNERID")}));
			}
		}
		return portletsList;
	}
}
