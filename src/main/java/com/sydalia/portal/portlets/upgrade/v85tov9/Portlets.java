package com.sydalia.portal.portlets.upgrade.v85tov9;

import com.sydalia.portal.portlets.upgrade.LiferayDBUtil;
import com.sydalia.portal.portlets.upgrade.Preferences;
import com.sydalia.portal.portlets.upgrade.UpgradeException;
import com.sydalia.portal.portlets.upgrade.UpgradeHandledException;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

/**
 * Finds the PORTLETPREFERENCES rows that belong to the source adapter and data source and builds
 * one Portlet per row for upgrade.
 */
public class Portlets
{
    private static final String m_fetchPrefsSql =
        "select OWNERID, OWNERTYPE, PLID, PORTLETID, PORTLETPREFERENCESID, PREFERENCES from PORTLETPREFERENCES";
    private static final String m_fetchResourceSql = "select PRIMKEY from RESOURCE_";
	
	public Portlets() {}
	
	/**
	 * Return true if current portlet/preferences should be upgradeds
	 * @param portletId   Current portlet id
	 * @param preferences Current preferences
	 * @return true if portlet/preferences should be upgraded
	 */
	private static boolean shouldUpgradePreferences(String portletId, Preferences preferences,
	        String sourceAdapterName, Element sourceDataSource, String warName)
	                                           throws UpgradeHandledException, UpgradeException
	{
	    // sourceDataSource must be non-null, or this throws before any filter runs.
	    String dataSourceName = sourceDataSource.getAttributeValue("name");
		//return true only if portlet recognized, has resources, and has matching preferences
		if ((portletId.indexOf(warName) > (-1)) &&
				checkPortletIdInResource(portletId) &&
				dataSourceName.equals(
						                preferences.getPreferenceValue(
						                    Portlet.TAG_DATA_SOURCE, false)) && 
				sourceAdapterName.equals(
						                preferences.getPreferenceValue(
						                	Portlet.TAG_ADAPTER_NAME, false)) ) 
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Checks if the portletId exists in the relevant resource
	 * @param portletId The PortletID for which we are looking for the portlet resource
	 * @return True id the protlet has a relebant resource, and false if not
	 */
	private static boolean checkPortletIdInResource(String portletId) throws UpgradeHandledException,
	                                                    UpgradeException
	{
	    // Re-queries every call; cost grows as preference rows times resource rows.
	    List<HashMap<String, String>> results = LiferayDBUtil.executeQuery(m_fetchResourceSql);

	    HashMap<String, String> result;
	    String primkey;
	    
	    for (Iterator<HashMap<String, String>> iter = results.iterator() ; iter.hasNext(); )
	    {
	         result = iter.next();
	         primkey = result.get("PRIMKEY");
	         
	         if (primkey != null)
	         {
	        	 // Substring match, so an id that is contained in a longer primkey also counts as
	        	 // found.
	        	 if (primkey.indexOf(portletId) > (-1))
	        	 {
	        		 return true;
	        	 }
	         }
	    }
	    
		return false;
	}
	
	/**
	 * Return the list of supported protlets represented in the DB by Users/Community/Pages
	 * @param destinationAdapterName new adapter name
	 * @param destinationDataSource	 new datasource
	 * @return list of portlets to upgrade if found
	 */
	public static List<Portlet> getPortletListForUpgrade(String sourceAdapterName, Element sourceDataSource, 
	        String destinationAdapterName, Element destinationDataSource) 
	                                throws UpgradeHandledException, Exception
	{
        // The returned list is mutable, so the second result can be appended to it.
        List<Portlet> portletsList = getPortletList(
                sourceAdapterName, sourceDataSource, destinationAdapterName, 
                destinationDataSource, PortletsBase.I3V85_PORTLET_WAR_NAME, PortletsBase.class);
        
        // Finds TPM rows by TPM's war name and builds them with PortletsTPM.
        portletsList.addAll(getPortletList(
                sourceAdapterName, sourceDataSource, destinationAdapterName, 
                destinationDataSource, PortletsTPM.I3V85_PORTLET_WAR_NAME, PortletsTPM.class));
        
        return portletsList;
	}
	
	/**
	 * Return the list of supported protlets represented in the DB by Users/Community/Pages
	 * @param destinationAdapterName new adapter name
	 * @param destinationDataSource new datasource
	 * @return list of portlets to upgrade if found
	 */
	public static List<Portlet> getPortletList(String sourceAdapterName, Element sourceDataSource,
                String destinationAdapterName, Element destinationDataSource,
                 String i3v85warName, Class<? extends Portlet> portletClass)
	                                     throws UpgradeHandledException, Exception
	{
		List<Portlet> portletsList = new LinkedList<Portlet>();
		
        List<HashMap<String, String>> results = LiferayDBUtil.executeQuery(m_fetchPrefsSql);

		//Check and get all preferences		
        HashMap<String, String> result;
        
        String portletId;
        Preferences preferences;

        // Reflection needs a public constructor with exactly these ten parameter types in this
        // order; otherwise NoSuchMethodException is thrown before any row is read.
        Constructor<? extends Portlet> constructor = portletClass.getConstructor(new Class[] { 
                    String.class, String.class, Element.class, String.class, Element.class,
                    Preferences.class, String.class, String.class, String.class, String.class });

        for (Iterator<HashMap<String, String>> iter = results.iterator() ; iter.hasNext(); )
        {
            result = iter.next();
            portletId = result.get("PORTLETID");
            
            // Parses every row, including rows of other wars, before the war-name filter runs.
            preferences = new Preferences(result.get("PREFERENCES"));
            
			if (shouldUpgradePreferences(portletId, preferences, 
			                sourceAdapterName, sourceDataSource, i3v85warName))
			{
				// The argument order must match the constructor parameters; values from the row
				// are passed as read and may be null.
				portletsList.add(constructor.newInstance(new Object[] {
				                                 portletId,
			                                     sourceAdapterName, sourceDataSource, 
			                                     destinationAdapterName, destinationDataSource, preferences,
			                                     result.get("PORTLETPREFERENCESID"), result.get("PLID"), 
			                                     result.get("OWNERTYPE"), result.get("OWNERID") }));

			}
        }		
		
		return portletsList;
	}
}
