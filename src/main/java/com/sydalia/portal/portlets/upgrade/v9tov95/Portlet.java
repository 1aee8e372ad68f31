/*
 * Base for upgrading one stored portlet preferences row to a new portlet id. A subclass supplies
 * the old and new war names, and the constructor derives the new id from them. upgrade points the
 * preferences at the destination adapter and data source, deletes the old PORTLETPREFERENCES row
 * and inserts a replacement under the same PORTLETPREFERENCESID with the new portlet id. upgrade
 * calls setters on the Preferences object passed to the constructor, the same object
 * getPortletDetailsMessage later reads for log details.
 */
package com.sydalia.portal.portlets.upgrade.v9tov95;

import com.sydalia.portal.portlets.upgrade.LiferayDBUtil;
import com.sydalia.portal.portlets.upgrade.Preferences;
import com.sydalia.portal.portlets.upgrade.UpgradeException;
import com.sydalia.portal.portlets.upgrade.UpgradeHandledException;
import com.sydalia.portal.shared.Util;

import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;

public abstract class Portlet {
    protected static final Logger m_logger = Logger.getLogger(Portlet.class.getName());
    
    /**
     * Preference keys holding the web-service adapter name and the data source name. Portlets
     * reads them to select rows, and getUpgradedPreferences overwrites them with the destination
     * values.
     */
    public static final String TAG_ADAPTER_NAME = "_wsName";
    public static final String TAG_DATA_SOURCE = "dataSource";

    
    /**
     * Completed with a PLID condition in getPortletDetailsMessage.
     */
    private static final String SQL_PORTLET_DETAILS =
        "select NAME from LAYOUT where ";

    private String m_oldPortletId;
    private String m_destinationAdapterName;
    private Element m_destinationDataSource;
    private Preferences m_preferences;
    /**
     * insertPreferances writes the PLID, owner id, owner type and PORTLETPREFERENCESID back
     * unchanged; only the portlet id and the preferences text differ in the new row.
     */
    private String m_plid;
    private String m_ownerId;
    private String m_ownerType;
    private String m_portletPreferencesId;
    private String m_newPortletId;


    public Portlet(String oldPortletId, String sourceAdapterName, Element sourceDataSource,
                   String destinationAdapterName, Element destinationDataSource,
                   Preferences preferences, String portletPreferencesId, String plid, String ownerType, String ownerId) {
        m_oldPortletId = oldPortletId;
        m_destinationAdapterName = destinationAdapterName;
        m_destinationDataSource = destinationDataSource;
        m_preferences = preferences;
        m_plid = plid;
        m_ownerId = ownerId;
        m_portletPreferencesId = portletPreferencesId;
        m_ownerType = ownerType;
        // String.replace swaps every literal occurrence of the old war name. With war names
        // "WAR_a" and "WAR_b", the id "p1_WAR_a" becomes "p1_WAR_b", and an id without "WAR_a"
        // stays the same. The abstract getters run inside the base constructor, before a
        // subclass's own fields are initialised, so they must not depend on those fields.
        m_newPortletId = m_oldPortletId.replace(getI3v9WarName(), getI3v95WarName());
    }

    /**
     * The old name must occur in a stored id for the derived new id to differ from it.
     */
    public abstract String getI3v9WarName();
    public abstract String getI3v95WarName();


    protected abstract String getPortletWarExtention();

    /**
     * Returns the id from before the upgrade, which is the one stored until upgrade runs.
     */
    public String getPortletId() {
        return m_oldPortletId;
    }

    /**
     * Single quotes are doubled so the serialized preferences fit inside the quoted SQL literal of
     * the insert; for example it's becomes it''s. The delete runs first so the insert does not
     * leave two rows with the same PORTLETPREFERENCESID.
     */
    public void upgrade(String proxyId) throws UpgradeException {
        String preferences = getUpgradedPreferences(m_preferences, m_destinationAdapterName,
                                           m_destinationDataSource,
                                           m_oldPortletId, proxyId).replaceAll("'", "''");
        // replace the stored preferences with the upgraded ones
        deletePreferances();
        insertPreferances(preferences);
    }


    /**
     * Unlike the one-argument form, this one swaps proxyId from proxyIdOld to proxyIdNew only and
     * does not copy envId or apptierId. The same quoting and delete-then-insert order apply.
     */
    public void upgrade(String proxyIdOld, String proxyIdNew) throws UpgradeException {
        String preferences = getUpgradedPreferences(m_preferences, m_destinationAdapterName,
                                           m_destinationDataSource,
                                           m_oldPortletId, proxyIdOld, proxyIdNew).replaceAll("'", "''");
        deletePreferances();
        insertPreferances(preferences);
    }

    private void deletePreferances() throws UpgradeHandledException, UpgradeException {
        // delete the preferences
        StringBuilder deleteSql =
            new StringBuilder();
        deleteSql.append("DELETE FROM PORTLETPREFERENCES WHERE PORTLETPREFERENCESID = '");
        deleteSql.append(m_portletPreferencesId);
        deleteSql.append("'");
        LiferayDBUtil.execute(deleteSql.toString());
    }

    private void updateLayout(HashMap<String, String> result) throws UpgradeHandledException, UpgradeException {
        StringBuilder updateSql = new StringBuilder();
        updateSql.append("UPDATE LAYOUT set TYPESETTINGS = '");
        updateSql.append(result.get("TYPESETTINGS").replaceAll(m_oldPortletId, m_newPortletId));
        updateSql.append("' WHERE LAYOUTID = '");
        updateSql.append(result.get("LAYOUTID"));
        updateSql.append("' AND OWNERID = '");
        updateSql.append(result.get("OWNERID"));
        updateSql.append("'");
        LiferayDBUtil.execute(updateSql.toString());
    }

    private void insertPreferances(String preferences) throws UpgradeHandledException, UpgradeException {
        StringBuffer insertSql = new StringBuffer();
        // The VALUES list is positional (id, owner id, owner type, PLID, new portlet id,
        // preferences), so it relies on PORTLETPREFERENCES having exactly these six columns in
        // this order.
        insertSql.append("INSERT INTO PORTLETPREFERENCES VALUES('");
        insertSql.append(m_portletPreferencesId);
        insertSql.append("', '");
        insertSql.append(m_ownerId);
        insertSql.append("', '");
        insertSql.append(m_ownerType);
        insertSql.append("', '");
        insertSql.append(m_plid);
        insertSql.append("', '");
        insertSql.append(m_newPortletId);
        insertSql.append("', '");
        insertSql.append(preferences);
        insertSql.append("')");
        LiferayDBUtil.execute(insertSql.toString());
    }

    /**
     * Changes the given Preferences, which is m_preferences, and returns its serialized text;
     * portletId is not read.
     */
    private String getUpgradedPreferences(Preferences preferences, String destinationAdapterName,
                                          Element destinationDataSource,
                                          String portletId, String proxyId) throws UpgradeException {
        // point the preferences at the destination web service and data source
        preferences.setPreferenceValue(TAG_ADAPTER_NAME, destinationAdapterName);
        preferences.setPreferenceValue(TAG_DATA_SOURCE, destinationDataSource.getAttributeValue("name"));
        // proxyId is set only for a non-empty value; null or "" leaves any stored proxyId
        // untouched.
        if(proxyId != null && ! proxyId.equals("")) {
            preferences.setOrAddPreferenceValue("proxyId", proxyId);
        }
        // copy the "envId" into "envIdInProxy" when it is set
        String envId = preferences.getPreferenceValue("envId", false);
        if (envId != null && ! envId.equals("")) {
            preferences.setOrAddPreferenceValue("envIdInProxy", envId);
        }

        // copy the "apptierId" into "apptierIdInProxy" when it is set
        String apptierId = preferences.getPreferenceValue("apptierId", false);
        if (apptierId != null && ! apptierId.equals("")) {
            preferences.setOrAddPreferenceValue("apptierIdInProxy", apptierId);
        }

        return preferences.getPreferences();
    }


    private String getUpgradedPreferences(Preferences preferences, String destinationAdapterName,
                                          Element destinationDataSource,
                                          String portletId, String proxyIdOld, String proxyIdNew) throws UpgradeException {
        // point the preferences at the destination web service and data source
        preferences.setPreferenceValue(TAG_ADAPTER_NAME, destinationAdapterName);
        preferences.setPreferenceValue(TAG_DATA_SOURCE, destinationDataSource.getAttributeValue("name"));
        // replace the "proxyId" only when it matches the old one
        String proxyIdExists = preferences.getPreferenceValue("proxyId", false);
        // For stored proxyId "5", proxyIdOld "5" and proxyIdNew "9", the value becomes "9". A
        // stored "7", or no proxyId at all, is left as it is.
        if (proxyIdExists != null && proxyIdExists.equals(proxyIdOld)) {
            preferences.setPreferenceValue("proxyId", proxyIdNew);
        }
        return preferences.getPreferences();
    }

    private String getRequestFromFile(String destinationAdapterName, String portletId) throws UpgradeHandledException {
         // Read the adapter request from the portlet's init xml file
         String warDirName = getPortletWarExtention();
         String initXmlFileName = portletId.substring(0, portletId.indexOf("_")) + ".xml";

         Element initElement =
             Util.getXmlElementFromFile("../webapps/" + warDirName +
                                        "/sdk/i3v95/" + initXmlFileName);
         if (initElement == null) {
             m_logger.error("File not found - ../webapps/" + warDirName +
                                 "/sdk/i3v95/" + initXmlFileName);
             throw new UpgradeHandledException("File not found - ../webapps/" + warDirName +
                                 "/sdk/i3v95/" + initXmlFileName);
         }
         Element adapterParamElement = initElement.getChild("adapter-param");
         return adapterParamElement.getText();
     }

    private void updateResource(HashMap<String, String> result) throws UpgradeHandledException, UpgradeException {
        StringBuilder updateSql = new StringBuilder();
        updateSql.append("UPDATE RESOURCE_ set NAME = '");
        updateSql.append(result.get("NAME").replaceAll(m_oldPortletId, m_newPortletId));
        updateSql.append("', PRIMKEY = '");
        updateSql.append(result.get("PRIMKEY").replaceAll(m_oldPortletId, m_newPortletId));
        updateSql.append("' WHERE RESOURCEID = '");
        updateSql.append(result.get("RESOURCEID"));
        updateSql.append("'");
        LiferayDBUtil.execute(updateSql.toString());
    }


    /**
     * Builds the pageName, portletTitle and portletId entries used in log messages. It needs a
     * LAYOUT row for the PLID, because the first result is read without a size check, and a NAME
     * containing both <name> and </name>.
     */
    public HashMap<String, String> getPortletDetailsMessage() throws UpgradeHandledException, UpgradeException {
        HashMap <String, String> answer = new HashMap <String, String>();
        String portletPageName = "";
        List<HashMap<String, String>> results =
            LiferayDBUtil.executeQuery(SQL_PORTLET_DETAILS + " PLID = '" +
                                       m_plid + "'");
        HashMap<String, String> result = results.get(0);
        portletPageName = result.get("NAME");
        // For NAME "<root><name>Home</name></root>", this keeps "Home", the text between the first
        // opening tag and the first closing tag.
        portletPageName =
                portletPageName.substring(portletPageName.indexOf("<name>") +
                                          "<name>".length(),
                                          portletPageName.indexOf("</name>"));
        answer.put("pageName", portletPageName);
        // The title is wrapped in single quotes, and portletId reports the old id even after
        // upgrade.
        String portletTitle =
            "'" + m_preferences.getPreferenceValue("_portletName", true) +
            "'";
        answer.put("portletTitle", portletTitle);
        answer.put("portletId", m_oldPortletId);
        return answer;
    }

}
