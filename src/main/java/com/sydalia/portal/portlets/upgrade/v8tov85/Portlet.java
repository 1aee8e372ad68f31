/*
 * Migrates one stored portlet instance to its new web-application id. The constructor derives the
 * new id by swapping the subclass's old WAR token for its new one. upgrade then rebuilds the
 * stored preferences for the destination adapter and data source, renames the id inside matching
 * RESOURCE_ and LAYOUT rows, and replaces the PORTLETPREFERENCES row. Subclasses supply only the
 * two WAR tokens and the webapp directory that holds the sdk request file. All SQL is built as
 * text, with single quotes doubled by escapeQuotes.
 */
package com.sydalia.portal.portlets.upgrade.v8tov85;

import com.sydalia.portal.exceptions.AdapterNotFoundException;
import com.sydalia.portal.exceptions.DataSourceNotFoundException;
import com.sydalia.portal.portlets.upgrade.LiferayDBUtil;
import com.sydalia.portal.portlets.upgrade.Preferences;
import com.sydalia.portal.portlets.upgrade.UpgradeException;
import com.sydalia.portal.portlets.upgrade.UpgradeHandledException;
import com.sydalia.portal.shared.Util;
import com.sydalia.portal.shared.communication.AdaptersUtil;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.jdom.Element;

public abstract class Portlet {

	private static final Logger m_logger = Logger.getLogger(Portlet.class.getName());
	
	public static final String TAG_ADAPTER_NAME = "_wsName";
	public static final String TAG_DATA_SOURCE = "dataSource";

	/**
	 * Each query prefix ends in "where ", and the caller appends the condition.
	 */
	private static final String SQL_FETCH_SOURCES = "select RESOURCEID, COMPANYID, NAME, TYPEID, SCOPE, PRIMKEY from RESOURCE_ where ";
    private static final String SQL_FETCH_LAYOUTS = "select LAYOUTID, OWNERID, COMPANYID, TYPE_, TYPESETTINGS from LAYOUT where ";
    private static final String SQL_PORTLET_DETAILS = "select NAME from LAYOUT where ";
	
	private String m_oldPortletId;
	private String m_destinationAdapterName;
	private Element m_destinationDataSource;
	private Preferences m_preferences;
	private String m_layoutId;
	private String m_ownerId;
	private String m_newPortletId;

	public Portlet(String oldPortletId, String sourceAdapterName,
			Element sourceDataSource, String destinationAdapterName,
			Element destinationDataSource, Preferences preferences, String layoutId, String ownerId) {
		
		m_oldPortletId = oldPortletId;
		m_destinationAdapterName = destinationAdapterName;
		m_destinationDataSource = destinationDataSource;
		m_preferences = preferences;
		m_layoutId = layoutId;
		m_ownerId = ownerId;
		// Every occurrence of the old token is replaced, so in PortletsBase
		// "p_WAR_i3v8_Base_INSTANCE_a" becomes "p_WAR_i3v85_Base_INSTANCE_a". The abstract getters
		// run inside this constructor, before any subclass fields are set, so they must return
		// constants that don't depend on those fields.
		m_newPortletId = m_oldPortletId.replace(getI3v8WarName(), getI3v85WarName());
	}

	public abstract String getI3v85WarName();

	public abstract String getI3v8WarName();
	
	protected abstract String getPortletWarExtention();

	public String getPortletId() {
		return m_oldPortletId;
	}

	public void upgrade() throws UpgradeException, DataSourceNotFoundException, AdapterNotFoundException {
		// Preferences are rebuilt before any row is touched, so a failed adapter lookup or a
		// missing sdk file aborts before anything is written. Quotes are doubled here once, which
		// is why insertPreferances appends this string without escaping it again.
		String preferences = getUpgradedPreferences(m_preferences, m_destinationAdapterName, m_destinationDataSource, m_oldPortletId).replaceAll("'", "''");
		// The LIKE match is a substring test, so rows are kept only where the id is not preceded
		// by a letter or digit.
		List<HashMap<String, String>> results = LiferayDBUtil.executeQuery(SQL_FETCH_SOURCES + " PRIMKEY  like '%" + escapeQuotes(m_oldPortletId) + "%'");
		for (HashMap<String, String> result : results) {
			if (Pattern.compile(oldIdRegex()).matcher(result.get("PRIMKEY")).find()) {
				updateResource(result);
			}
		}
		// The same prefilter and regex recheck are applied to each layout's TYPESETTINGS.
		results = LiferayDBUtil.executeQuery(SQL_FETCH_LAYOUTS + " TYPESETTINGS  like '%" + escapeQuotes(m_oldPortletId) + "%'");
		for (HashMap<String, String> result : results) {
			if (Pattern.compile(oldIdRegex()).matcher(result.get("TYPESETTINGS")).find()) {
				updateLayout(result);
			}
		}
		// The delete uses the old id and the insert uses the new id for the same layout and owner,
		// so together they rename the preferences row and give it the rebuilt preferences.
		deletePreferances();
		insertPreferances(preferences);
	}

	private void deletePreferances() throws UpgradeHandledException, UpgradeException {
		// Delete old prefernaces
		StringBuilder deleteSql = new StringBuilder();
		deleteSql.append("DELETE FROM PORTLETPREFERENCES WHERE LAYOUTID = '").append(escapeQuotes(m_layoutId)).append("' AND ");
		deleteSql.append(" OWNERID = '").append(escapeQuotes(m_ownerId)).append("' AND ");
		deleteSql.append(" PORTLETID = '").append(escapeQuotes(m_oldPortletId)).append("'");
		LiferayDBUtil.execute(deleteSql.toString());
	}

	/**
	 * Rewrites every qualifying occurrence of the old id in the layout's TYPESETTINGS, then
	 * updates the row located by its LAYOUTID and OWNERID pair.
	 */
	private void updateLayout(HashMap<String, String> result)
			throws UpgradeHandledException, UpgradeException {
		StringBuilder updateSql = new StringBuilder();
		// The old id is matched literally and only where it is not preceded by a letter or digit.
		updateSql.append("UPDATE LAYOUT set TYPESETTINGS = '").append(escapeQuotes(result.get("TYPESETTINGS").replaceAll(oldIdRegex(), Matcher.quoteReplacement(m_newPortletId))));
		updateSql.append("' WHERE ");
		updateSql.append("LAYOUTID = '").append(escapeQuotes(result.get("LAYOUTID"))).append("' AND OWNERID = '").append(escapeQuotes(result.get("OWNERID"))).append("'");
		LiferayDBUtil.execute(updateSql.toString());
	}

	private void insertPreferances(String preferences) throws UpgradeHandledException, UpgradeException {
		// Insert updated prefernaces
		StringBuffer insertSql = new StringBuffer();
		// The VALUES list is positional, so it relies on PORTLETPREFERENCES having exactly these
		// four columns in this order: portlet id, layout id, owner id, preferences.
		insertSql.append("INSERT INTO PORTLETPREFERENCES VALUES('").append(escapeQuotes(m_newPortletId)).append("', ");
		insertSql.append("'").append(escapeQuotes(m_layoutId)).append("', ");
		insertSql.append("'").append(escapeQuotes(m_ownerId)).append("', ");
		insertSql.append("'").append(preferences).append("')");
		LiferayDBUtil.execute(insertSql.toString());
	}

	/**
	 * Writes each new setting into the preferences object passed in, which is the same object held
	 * in m_preferences, and returns the resulting preferences string. The destination data source
	 * supplies the port, server, user and password, and its name becomes the data source setting.
	 */
	private String getUpgradedPreferences(Preferences preferences, String destinationAdapterName,
            Element destinationDataSource, String portletId) throws UpgradeException, DataSourceNotFoundException, AdapterNotFoundException {
	    
        // update adapter name
        preferences.setPreferenceValue(TAG_ADAPTER_NAME, destinationAdapterName);
        
        preferences.setPreferenceValue("i3Port",
                AdaptersUtil.getParameterValueByID(destinationDataSource, "i3Port"));
        preferences.setPreferenceValue("i3Server",
                AdaptersUtil.getParameterValueByID(destinationDataSource, "i3Server"));
        
        preferences.setPreferenceValue("i3User",
                AdaptersUtil.getParameterValueByID(destinationDataSource, "i3User"));
        preferences.setPreferenceValue("i3Password",
                AdaptersUtil.getParameterValueByID(destinationDataSource, "i3Password"));
        
        //update data source name
        preferences.setPreferenceValue(TAG_DATA_SOURCE, destinationDataSource.getAttributeValue("name"));
	    
        // update env
        String envId = UpgradeEnvironment.getEnvIdFromDataSource(preferences.getPreferenceValue("env", true), 
                destinationAdapterName, destinationDataSource);
        // envId must be set here first because the apptier lookup below uses it.
        preferences.setPreferenceValue("envId", envId);
        
        // update apptier
        String apptierName = preferences.getPreferenceValue("apptier", false);
        // apptierId stays "" when the preferences have no apptier, and that empty value also skips
        // the instance check below.
        String apptierId = "";
        if (!"".equalsIgnoreCase(apptierName)) {
            apptierId = UpgradeApptier.getApptierIdFromDataSource(destinationAdapterName, destinationDataSource, apptierName, envId);
            preferences.setPreferenceValue("apptierId", apptierId);
        }
        
        // verify instance
        String instanceId = preferences.getPreferenceValue("filter_instance_id", false);
        // An instance can only be checked against a resolved apptier, so both values must be
        // non-empty.
        if (!"".equals(instanceId) && !"".equals(apptierId)) {
            UpgradeInstance.verifyInstanceUpgradeFromDataSource(destinationAdapterName, destinationDataSource, apptierId, instanceId);
        }
        
        // verify server
        String serverName = preferences.getPreferenceValue("filter_server", false);
        // This call only checks the server; no setting is written here.
        if (!"".equals(serverName)) {
            UpgradeServer.verifyServerName(destinationAdapterName, destinationDataSource, serverName);
        }
        
        // The adapter request text comes from the portlet's sdk file in the new webapp, not from
        // the old preferences.
        preferences.setPreferenceValue("adapterParam", getRequestFromFile(destinationAdapterName, portletId));
        
        // add proxy id
        preferences.addPreference("proxyId",
                UpgradeEnvironment.getEnvProxyIdFromDataSource(preferences.getPreferenceValue("env", true), 
                destinationAdapterName, destinationDataSource));
        
        return preferences.getPreferences();
    }
	
	private String getRequestFromFile(String destinationAdapterName, String portletId) throws UpgradeHandledException {
	    String warDirName = getPortletWarExtention();
	    // The file name is the id's text before its first underscore. For example,
	    // "p_WAR_i3v8_Base" gives "p.xml", which PortletsBase reads from
	    // "../webapps/i3v85_Base/sdk/p.xml".
	    String initXmlFileName = portletId.substring(0, portletId.indexOf("_")) + ".xml";
	    Element initElement = Util.getXmlElementFromFile("../webapps/" + warDirName + "/sdk/" + initXmlFileName);
	    if (initElement == null) {
	        m_logger.error("File not found - ../webapps/" + warDirName + "/sdk/" + initXmlFileName);
	        throw new UpgradeHandledException("File not found - ../webapps/" + warDirName + "/sdk/" + initXmlFileName);
	    }
	    // The result is the text of the root element's adapter-param child.
	    Element adapterParamElement = initElement.getChild("adapter-param");
	    return adapterParamElement.getText();
	}

	/**
	 * Renames the id in both NAME and PRIMKEY of one RESOURCE_ row, located by its RESOURCEID.
	 */
	private void updateResource(HashMap<String, String> result)
			throws UpgradeHandledException, UpgradeException {
		StringBuilder updateSql = new StringBuilder();
		// quoteReplacement keeps any $ or backslash in the new id literal, so they are not read as
		// group references.
		updateSql.append("UPDATE RESOURCE_ set NAME = '").append(escapeQuotes(result.get("NAME").replaceAll(oldIdRegex(), Matcher.quoteReplacement(m_newPortletId))));
		updateSql.append("', PRIMKEY = '").append(escapeQuotes(result.get("PRIMKEY").replaceAll(oldIdRegex(), Matcher.quoteReplacement(m_newPortletId))));
		updateSql.append("' WHERE ").append("RESOURCEID = '").append(escapeQuotes(result.get("RESOURCEID"))).append("'");
		LiferayDBUtil.execute(updateSql.toString());
	}

	/**
	 * Matches the old id literally where it is not preceded by a letter or digit.
	 */
	private String oldIdRegex() {
		// Only the preceding character is checked. With old id "p_WAR_x", the text ",p_WAR_x"
		// matches but "ap_WAR_x" does not. Pattern.quote keeps characters such as . or $ in the id
		// literal.
		return "(?<![0-9A-Za-z])" + Pattern.quote(m_oldPortletId);
	}

	private static String escapeQuotes(String value) {
		// Doubling single quotes keeps the value inside a SQL string literal, so it's becomes
		// it''s; null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}
    
    /**
     * Builds a summary for display: the page name, the portlet title wrapped in single quotes, and
     * the old id. Only the first layout row returned for this layout and owner is used.
     */
    public HashMap<String, String> getPortletDetailsMessage() throws UpgradeHandledException, UpgradeException {
        HashMap<String, String> answer = new HashMap<String, String>();
        String portletPageName = "";
        
        List<HashMap<String, String>> results = LiferayDBUtil.executeQuery(SQL_PORTLET_DETAILS
                + " LAYOUTID = '" + escapeQuotes(m_layoutId) + "' AND OWNERID = '" + escapeQuotes(m_ownerId) + "'");
        HashMap<String, String> result = results.get(0);
        portletPageName = result.get("NAME");
        // The page name is the text between the first <name> and the first </name> in NAME, so
        // "<root><name>Home</name></root>" gives "Home".
        portletPageName = portletPageName.substring(portletPageName.indexOf("<name>") + "<name>".length(), portletPageName.indexOf("</name>"));
        answer.put("pageName", portletPageName);
        String portletTitle = "'" + m_preferences.getPreferenceValue("_portletName", true) + "'";
        answer.put("portletTitle", portletTitle);
        answer.put("portletId", m_oldPortletId);
        return answer;
    }

}
