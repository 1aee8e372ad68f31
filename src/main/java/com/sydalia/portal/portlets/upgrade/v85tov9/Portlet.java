package com.sydalia.portal.portlets.upgrade.v85tov9;

import com.sydalia.portal.portlets.upgrade.LiferayDBUtil;
import com.sydalia.portal.portlets.upgrade.Preferences;
import com.sydalia.portal.portlets.upgrade.UpgradeException;
import com.sydalia.portal.portlets.upgrade.UpgradeHandledException;
import com.sydalia.portal.shared.Util;

import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Base of one stored portlet's migration: holds its PORTLETPREFERENCES row keys and rewrites that
 * row for the destination adapter and data source. Subclasses supply the war names that map an old
 * portlet id to a new one.
 */
public abstract class Portlet
{
    protected static final Logger m_logger = Logger.getLogger(Portlet.class.getName());
    
    //Preference Elements
    public static final String TAG_ADAPTER_NAME = "_wsName";
    public static final String TAG_DATA_SOURCE = "dataSource";
    
    /**
     * The caller appends the WHERE clause, so the PLID condition is added in
     * getPortletDetailsMessage.
     */
    private static final String SQL_PORTLET_DETAILS = "select NAME from LAYOUT where ";

    private String m_oldPortletId;
    private String m_destinationAdapterName;
    private Element m_destinationDataSource;
    private Preferences m_preferences;
    private String m_plid;
    private String m_ownerId;
    private String m_ownerType;
    
    /**
     * Key of the PORTLETPREFERENCES row; upgrade deletes and re-inserts the row under this same
     * key.
     */
    private String m_portletPreferencesId;
    private String m_newPortletId;
    
    /**
     * Creation
     * @param oldPortletId Current PortletID
     * @param destinationAdapterName New Portlet's adapter
     * @param destinationDataSource New Portlet's datasource
     * @param preferences Portlet's preferences
     */
    public Portlet(String oldPortletId, String sourceAdapterName, Element sourceDataSource, 
			   String destinationAdapterName, Element destinationDataSource,
			   Preferences preferences, String portletPreferencesId,
			   String plid, String ownerType, String ownerId)
    {
        m_oldPortletId = oldPortletId;
        m_destinationAdapterName = destinationAdapterName;
        m_destinationDataSource = destinationDataSource;
        m_preferences = preferences;
        m_plid = plid;
        m_ownerId = ownerId;
        m_portletPreferencesId = portletPreferencesId;
        m_ownerType = ownerType;

        // Set the new portlet id
        m_newPortletId = m_oldPortletId.replace(getI3v85WarName(), getI3v9WarName());
    }
    
   /**
    * get portet war file name in i3v9
    * @return Portlet war file name
    */
    public abstract String getI3v9WarName();
    
    /**
     * get portet war file name in i3v85 Elixir 
     * @return Portlet war file name
     */    
     public abstract String getI3v85WarName();

     /**
      * get portet war extension (e.g. TPM_portlet_pack)
      * @return portlet war extension
      */
     protected abstract String getPortletWarExtention();
    
    /**
     * Return portlet ID
     * @return PortetID
     */
    public String getPortletId()
    {
    	return m_oldPortletId;
    }
    
    /**
     * upgrade the portlet
     */
    public void upgrade() throws UpgradeException
    {
    	// The Preferences object is changed in place, so m_preferences also holds the new adapter
    	// and data source after this call.
    	String preferences = getUpgradedPreferences(
                                    m_preferences, m_destinationAdapterName, 
									m_destinationDataSource, m_oldPortletId);
        // Doubles quotes once here because insertPreferances appends this text without
        // quoteLiteral; doubling again there would store each quote twice.
        preferences = preferences.replaceAll("'", "''");
		
        // Delete must come before insert because the insert reuses the same PORTLETPREFERENCESID.
        // Each statement runs on its own, so a failed insert leaves the row deleted.
        deletePreferances();
        insertPreferances(preferences);
    }

    /**
     * delete old preferences from DB for this portlet
     */
    private void deletePreferances() throws UpgradeHandledException, UpgradeException
    {
        StringBuilder deleteSql = new StringBuilder();
        deleteSql.append("DELETE FROM PORTLETPREFERENCES WHERE PORTLETPREFERENCESID = '");
        deleteSql.append(quoteLiteral(m_portletPreferencesId));
        deleteSql.append("'");
        LiferayDBUtil.execute(deleteSql.toString());
    }
    
    /**
     * Update page order of the given portlet
     * @param result DB results
     */
    @SuppressWarnings("unused")
	private void updateLayout(HashMap<String, String> result)
                                            throws UpgradeHandledException, UpgradeException
    {
    	StringBuilder updateSql = new StringBuilder();
    	
    	updateSql.append("UPDATE LAYOUT set TYPESETTINGS = '");
    	// replaceAll treats the old portlet id as a regular expression, so characters in it such
    	// as '.' or '$' are not taken literally.
    	updateSql.append(quoteLiteral(result.get("TYPESETTINGS").replaceAll(m_oldPortletId, m_newPortletId)));
    	updateSql.append("' WHERE LAYOUTID = '");
    	updateSql.append(quoteLiteral(result.get("LAYOUTID")));
    	updateSql.append("' AND OWNERID = '");
    	updateSql.append(quoteLiteral(result.get("OWNERID")));
    	updateSql.append("'");
    	
    	LiferayDBUtil.execute(updateSql.toString());    	
    }    
    
    /**
     * Insert the convreted preferences to the DB 
     * @param preferences The new preferences of the portlet
     */
    private void insertPreferances(String preferences) throws UpgradeHandledException, UpgradeException
    {
        StringBuffer insertSql = new StringBuffer();

        // No column list, so values must follow the table's column order: id, owner id, owner
        // type, plid, portlet id, preferences.
        insertSql.append("INSERT INTO PORTLETPREFERENCES VALUES('");
        insertSql.append(quoteLiteral(m_portletPreferencesId));
        insertSql.append("', '");
        insertSql.append(quoteLiteral(m_ownerId));
        insertSql.append("', '");
        insertSql.append(quoteLiteral(m_ownerType));
        insertSql.append("', '");
        insertSql.append(quoteLiteral(m_plid));
        insertSql.append("', '");
        insertSql.append(quoteLiteral(m_newPortletId));
        insertSql.append("', '");
        insertSql.append(preferences);
        insertSql.append("')");
        LiferayDBUtil.execute(insertSql.toString());
    }

    /**
     * Double the single quotes of a value placed inside an SQL string literal
     * @param value the value to place in the literal
     * @return the value with its single quotes doubled
     */
    private static String quoteLiteral(String value)
    {
        // Null passes through, and StringBuilder then appends the text "null" inside the quotes.
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * Get Upgraded Preferances of portlet
     * @param preferences current preferences values
     * @param destinationAdapterName new adapter's name
     * @param destinationDataSource new adapter's datasource
     * @param portletId old portlet ID
     * @return the upgraded preferences as string
     */
    private String getUpgradedPreferences(Preferences preferences, String destinationAdapterName, 
            				Element destinationDataSource, String portletId) throws UpgradeException
    {
        // Only these two values change; every other preference stays as read from the database.
        preferences.setPreferenceValue(TAG_ADAPTER_NAME, destinationAdapterName);
        preferences.setPreferenceValue(TAG_DATA_SOURCE, destinationDataSource.getAttributeValue("name"));
        
        return preferences.getPreferences();
    }
    
    
    /**
     * Read matching xml from i3v9 xml files directory
     * @param destinationAdapterName The new adapter name to be wrote to xml
     * @param portletId the relevant portlet-id
     * @return the new xml as string
     */
    private String getRequestFromFile(String destinationAdapterName, String portletId)
                                                                    throws UpgradeHandledException
    {
        String warDirName = getPortletWarExtention();
        // Takes the part of the portlet id before the first underscore as the file name, so
        // "abc_WAR_x" reads "abc.xml". An id with no underscore makes indexOf return -1 and
        // substring throws.
        String initXmlFileName = portletId.substring(0, portletId.indexOf("_")) + ".xml";
        Element initElement = Util.getXmlElementFromFile("../webapps/" + warDirName +
                "/sdk/i3v9/" +  initXmlFileName);

        if (initElement == null)
        {
            m_logger.error("File not found - ../webapps/" + warDirName +
                    "/sdk/i3v9/" +  initXmlFileName);
            throw new UpgradeHandledException("File not found - ../webapps/" + warDirName +
                    "/sdk/i3v9/" +  initXmlFileName);
        }

        Element adapterParamElement = initElement.getChild("adapter-param");
        
        // Throws NullPointerException if the file has no adapter-param child.
        return adapterParamElement.getText();
    }
    
    /**
     * update the relevant resource record in RESOURCES_ table 
     * @param result resource's current's values, from the DB
     */
    @SuppressWarnings("unused")
	private void updateResource(HashMap<String, String> result)
            								throws UpgradeHandledException, UpgradeException
    {
    	StringBuilder updateSql = new StringBuilder();
    	
    	updateSql.append("UPDATE RESOURCE_ set NAME = '");
    	// Both NAME and PRIMKEY must be non-null, or replaceAll throws.
    	updateSql.append(quoteLiteral(result.get("NAME").replaceAll(m_oldPortletId, m_newPortletId)));
    	updateSql.append("', PRIMKEY = '");
    	updateSql.append(quoteLiteral(result.get("PRIMKEY").replaceAll(m_oldPortletId, m_newPortletId)));
    	updateSql.append("' WHERE RESOURCEID = '");
    	updateSql.append(quoteLiteral(result.get("RESOURCEID")));
    	updateSql.append("'");
    	
    	LiferayDBUtil.execute(updateSql.toString());
    }
    
    /**
     * get Pagename, port.name, port.id of portlet
     * @return HashMap with pagename, portlet title, portletId .
     */
    public HashMap<String, String> getPortletDetailsMessage()
                                                             throws UpgradeHandledException, UpgradeException
    {
        HashMap<String, String> answer = new HashMap<String, String>();
        
        String portletPageName = ""; 
        
        List<HashMap<String, String>> results = LiferayDBUtil.executeQuery(
                SQL_PORTLET_DETAILS + " PLID = '" + quoteLiteral(m_plid) + "'");
        
        HashMap<String, String> result;
        
        // Expects at least one LAYOUT row for the plid; an empty result throws
        // IndexOutOfBoundsException.
        result = results.get(0);
        
    	portletPageName = result.get("NAME");
    	
    	// Takes the text between the first <name> and </name>. For
    	// "<root><name>Home</name></root>" this gives "Home". Without both tags, the indices are
    	// wrong and substring can throw.
    	portletPageName = portletPageName.substring(portletPageName.indexOf("<name>") + "<name>".length(),
														portletPageName.indexOf("</name>"));
    	
        answer.put("pageName", portletPageName);  
        
        // Quotes are added only for display in the log message.
        String portletTitle = "'" + m_preferences.getPreferenceValue("_portletName", true) + "'";
       
        answer.put("portletTitle", portletTitle);

        answer.put("portletId", m_oldPortletId);
        
        return answer;
    }
    
}
