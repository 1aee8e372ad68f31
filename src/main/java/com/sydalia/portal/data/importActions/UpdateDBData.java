/*
 * Renames references to a fixed set of old portlet WAR names in three Liferay database tables
 * (RESOURCE_, LAYOUT and PORTLETPREFERENCES), and points matching portlet preferences at a local
 * i3v9 data source. executeAction opens a single connection and handles the tables in order. For
 * each table, a fetch method collects matching rows as column-to-string maps, then an update
 * method rewrites each row by its key. Fetch failures are logged and yield a partial or empty
 * list, while update failures propagate and make the action return false before the commit.
 */
package com.sydalia.portal.data.importActions;

import com.sydalia.portal.data.utility.AdaptersUtil;
import com.sydalia.portal.data.utility.LiferayDBUtil;
import com.sydalia.portal.data.utility.Preferences;
import com.sydalia.portal.data.utility.UtilityAction;
import com.sydalia.portal.data.utility.Utils;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class UpdateDBData implements UtilityAction {

    /**
     * Each fetch selects a row's key and the column holding portlet names, and matches the portlet
     * name anywhere in that column through a LIKE pattern.
     */
    private static final String SQL_FETCH_RESOURCE = "select RESOURCEID, PRIMKEY from RESOURCE_ where PRIMKEY like ?";
    private static final String SQL_FETCH_LAYOUTS = "select PLID, TYPESETTINGS from LAYOUT where TYPESETTINGS like ?";
    private static final String SQL_FETCH_PORTLETPREFERENCES = "select PORTLETPREFERENCESID, PORTLETID, PREFERENCES  from PORTLETPREFERENCES where PORTLETID like ?";

    /**
     * Each update writes one row, chosen by the key read back by the matching fetch.
     */
    private static final String UPDATE_LAYOUT_SQL = "UPDATE LAYOUT set TYPESETTINGS = ? WHERE PLID = ? ";
    private static final String UPDATE_RESOURCE_SQL = "UPDATE RESOURCE_ set  PRIMKEY = ? WHERE RESOURCEID = ?";
    private static final String UPDATE_PORTLETPREFERENCES_SQL = "UPDATE PORTLETPREFERENCES set  PORTLETID = ? , PREFERENCES = ? WHERE PORTLETPREFERENCESID = ?";

    /**
     * Preference keys that updatePreferences writes into each rewritten portlet preference.
     */
    public static final String TAG_ADAPTER_NAME   = "_wsName";
    public static final String TAG_DATA_SOURCE     = "dataSource";

    /**
     * Used as the data source name when the matched local data source has a null or empty name
     * attribute.
     */
    private static final String DEFAULT_LOCAL_DATA_SOURCE_NAME = "Precise v9";
    
    private static final Logger m_logger = Logger.getLogger(UpdateDBData.class.getName());

    @Override
    public boolean executeAction() {
        LiferayDBUtil dbUtil = null;
        Connection con = null;
        try {
            dbUtil = new LiferayDBUtil();
            con = dbUtil.getConnection();
            
            
            // Each table is fetched immediately before its update, so the fetch still sees the old
            // names it searches for.
            List<HashMap<String, String>> resourceTableData = fetchResourceData(con);
            updateResourceTable(con, resourceTableData);
            
            List<HashMap<String, String>> layoutTableData = fetchLayoutData(con);
            updateLayoutTable(con, layoutTableData);
            
            List<HashMap<String, String>> prefTableData = fetchPortletPreferncesData(con);
            updatePortletPreferncesTable(con, prefTableData);
            
            // There is one commit, and it comes after all three tables are updated. An update
            // exception jumps past it to a catch block that returns false.
            con.commit();
            
            dbUtil.closeConnection();
        }
        catch (SQLException se) {
            m_logger.error("Error while trying to update DB.",se);
            return false;
            
        }
        catch (Exception e) {
            m_logger.error("Error while trying to update DB.",e);
            return false;
            
        }
        return true;
    }
    

    /**
     * Gathers LAYOUT rows whose TYPESETTINGS contain any of the listed names. A row containing two
     * of the names is returned once for each name, so it can be updated more than once.
     */
    private List<HashMap<String, String>> fetchLayoutData(Connection con) {
        m_logger.debug("Starting LAYOUT table fetch data");
        List<HashMap<String, String>> tableData = new ArrayList<HashMap<String, String>>();
        // This list has no "WAR_framework", unlike the PORTLETPREFERENCES list.
        String oldPortlets[] = {"WAR_i3v85_Alerts", "WAR_i3v85_Base", "WAR_businessviews", "WAR_siebel_8.5", "WAR_web_transaction", "WAR_i3v8_Alerts", "WAR_i3v8_Base"};
        ResultSet results;
        try {
            PreparedStatement fetchLayout = con.prepareStatement(SQL_FETCH_LAYOUTS);

            for (int i = 0; i < oldPortlets.length; i++) {
                String oldPortletName = oldPortlets[i];
                // The name is wrapped in % on both sides, so it matches as a substring anywhere in
                // the column.
                fetchLayout.setString(1, "%"+oldPortletName+"%");
                results = fetchLayout.executeQuery();
                while (results.next()) {
                    try {
                        // A row that fails to extract is dropped, and the loop goes on to the next
                        // row.
                        HashMap<String, String> rowData = extractRowData(results);
                        tableData.add(rowData);
                    } catch (SQLException se) {
                    }
                }
            }
        } catch (SQLException e) {
            m_logger.error("Error fetching LAYOUT table  data",e);
        }
        m_logger.debug("Finished LAYOUT table fetch data");
        return tableData;
    }
    
    /**
     * Works like fetchLayoutData, but matches on PORTLETID and returns the id, PORTLETID and
     * PREFERENCES of each matching row.
     */
    private List<HashMap<String, String>> fetchPortletPreferncesData(Connection con) {
        m_logger.debug("Starting PORTLETPREFERENCES table fetch data");
        List<HashMap<String, String>> tableData = new ArrayList<HashMap<String, String>>();
        // This is the only list that includes "WAR_framework".
        String oldPortlets[] = {"WAR_i3v85_Alerts", "WAR_i3v85_Base", "WAR_businessviews", "WAR_web_transaction", "WAR_framework", "WAR_siebel_8.5", "WAR_i3v8_Alerts", "WAR_i3v8_Base"};
        ResultSet results;
        try {
            PreparedStatement fetchLayout = con.prepareStatement(SQL_FETCH_PORTLETPREFERENCES);

            for (int i = 0; i < oldPortlets.length; i++) {
                String oldPortletName = oldPortlets[i];
                fetchLayout.setString(1, "%"+oldPortletName+"%");
                results = fetchLayout.executeQuery();
                while (results.next()) {
                    try {
                        HashMap<String, String> rowData = extractRowData(results);
                        tableData.add(rowData);
                    } catch (SQLException se) {
                    }
                }
            }
        } catch (SQLException e) {
            m_logger.error("Error fetching PORTLETPREFERENCES table  data",e);
        }
        m_logger.debug("Finished PORTLETPREFERENCES table fetch data");
        return tableData;
    }

    /**
     * Works like fetchLayoutData, but matches on PRIMKEY and returns RESOURCEID and PRIMKEY.
     */
    private List<HashMap<String, String>> fetchResourceData(Connection con) {
        m_logger.debug("Starting RESOURCE_ table fetch data");
        List<HashMap<String, String>> tableData = new ArrayList<HashMap<String, String>>();
        String oldPortlets[] = {"WAR_i3v85_Alerts", "WAR_i3v85_Base", "WAR_businessviews", "WAR_siebel_8.5", "WAR_web_transaction", "WAR_i3v8_Alerts", "WAR_i3v8_Base"};
        ResultSet results;
        try {
            PreparedStatement fetchSources = con.prepareStatement(SQL_FETCH_RESOURCE);
            for (int i = 0; i < oldPortlets.length; i++) {
                String oldPortletName = oldPortlets[i];
                fetchSources.setString(1, "%" + oldPortletName + "%");
                results = fetchSources.executeQuery();
                while (results.next()) {
                    try {
                        HashMap<String, String> rowData = extractRowData(results);
                        tableData.add(rowData);
                    } catch (SQLException se) {
                    }
                }
            }
        } catch (SQLException e) {
            m_logger.error("Error fetching RESOURCE_ table  data",e);
        }
        m_logger.debug("Finished RESOURCE_ table fetch data");
        return tableData;
    }

    /**
     * Builds a map from each column label to its string value. Callers look up the upper-case
     * names used in the SQL, so those must match the labels the driver reports.
     */
    private HashMap<String, String> extractRowData(ResultSet results) throws SQLException {
        HashMap<String, String> rowData = new HashMap<String, String>();
        int columnsAmount = results.getMetaData().getColumnCount();
        for (int i = 1; i <= columnsAmount; i++) {
            String columnName = results.getMetaData().getColumnLabel(i);
            rowData.put(columnName, results.getString(columnName));
        }
        return rowData;
    }


    /**
     * Rewrites both PORTLETID and the preferences text of each row. A row is skipped when its id,
     * new portlet id or new preferences is null or empty.
     */
    private void updatePortletPreferncesTable(Connection con,
            List<HashMap<String, String>> portletPreferncesTableData) throws Exception {
        
        m_logger.debug("Starting PORTLETPREFERENCES table update");
        PreparedStatement updateStatement = con.prepareStatement(UPDATE_PORTLETPREFERENCES_SQL);
        for (HashMap<String, String> row : portletPreferncesTableData) {
            if (row.isEmpty()) {
                continue;
            }

            String oldPortletId = row.get("PORTLETID");
            // A null or empty result from Utils.getNewValueForWarsNames causes the row to be
            // skipped by the check below.
            String newPortletId = Utils.getNewValueForWarsNames(oldPortletId);

            String oldPreferences = row.get("PREFERENCES");
            String newPreferences = updatePreferences(oldPreferences);

            String portletPreferencesId = row.get("PORTLETPREFERENCESID");
            if ((portletPreferencesId == null) || (newPortletId == null) || (newPreferences == null) || 
                (newPortletId.equals("")) || (newPreferences.equals("")) || (portletPreferencesId.equals(""))) {
                continue;
            }
            updateStatement.setString(1, newPortletId);
            updateStatement.setString(2, newPreferences);
            updateStatement.setString(3, portletPreferencesId);
            int affectedRows = updateStatement.executeUpdate();
            m_logger.debug("Executed update statement and affected " + affectedRows + " rows.");
        }
        m_logger.debug("PORTLETPREFERENCES table update finished");
    }

    /**
     * Returns the preferences re-serialised, with _wsName set to "i3v9" and dataSource set, but
     * only when a local i3v9 data source's i3Server equals the preference's i3Server. Otherwise it
     * returns the preferences re-serialised with their values unchanged.
     */
    private String updatePreferences(String preferencesStr) {
    	Preferences preferences = new Preferences(preferencesStr);
    	// The adapter data file is loaded on every call, which means once for each preferences
    	// row.
    	AdaptersUtil adaptersUtilCurrent = new AdaptersUtil(Utils.STR_ABS_ADTAPTER_DATA_FILE_PATH);
        List<Element> dataSources = adaptersUtilCurrent.getDataSourcesForAdapter("i3v9");
        for (Element dataSource : dataSources) {
        	// Only data sources whose "local" attribute is exactly "true" are considered.
        	if("true".equals(dataSource.getAttributeValue("local"))) {
        		//this is my local DataSource
                try {
	        		String serverNameInPref = preferences.getPreferenceValue("i3Server", false);
	        		String localServerName = adaptersUtilCurrent.getParameterValueByID(dataSource, "i3Server");
	        		// A preference value of "localhost" is replaced with this machine's host name
	        		// before the comparison. For example, on host "srv1" it becomes "srv1" and
	        		// matches a data source whose i3Server is "srv1".
	        		if("localhost".equals(serverNameInPref)) {
	        			java.net.InetAddress addr = java.net.InetAddress.getLocalHost();
	        			serverNameInPref = addr.getHostName();
	        		}
	        		// A data source with no i3Server parameter, or with a different one, is passed
	        		// over, and the loop tries the next local data source.
	        		if(localServerName == null || !(localServerName.equals(serverNameInPref))) {
        				continue;
	        		}
	        		
	        		// Example: with a name attribute of "" or no name attribute, dataSource
	        		// becomes "Precise v9". With a name of "Main", it becomes "Main".
	        		String newDataSourceName = DEFAULT_LOCAL_DATA_SOURCE_NAME;
	        		String dataSourceName = dataSource.getAttributeValue("name");
	        		if(dataSourceName != null) {
	        			if(!"".equals(dataSourceName)) {
	        				newDataSourceName = dataSourceName;
	        			}
	        		}
	        		
	                m_logger.debug("Updating portletprefernces values");
	                preferences.setPreferenceValue(TAG_ADAPTER_NAME, "i3v9");
	                preferences.setPreferenceValue(TAG_DATA_SOURCE, newDataSourceName);
                    // Returns on the first matching data source, so later ones are never checked.
                    return preferences.getPreferences();
                }
                catch (Exception e) {
                    m_logger.error("Error while trying to update portletpreferences.", e);
                    // If reading the host name or any preference access throws, the original
                    // string is kept unchanged.
                    return preferencesStr;
                }
        	}
        }
        m_logger.debug("No portletpreferences upgrade needed");
        return preferences.getPreferences();
    }

    /**
     * Replaces each row's TYPESETTINGS with the renamed text, keyed by PLID. Rows with a null or
     * empty new value or PLID are skipped.
     */
    private void updateLayoutTable(Connection con, List<HashMap<String, String>> layoutTableData) throws SQLException {
        m_logger.debug("Starting LAYOUT table update");
        PreparedStatement updateStatement = con.prepareStatement(UPDATE_LAYOUT_SQL);
        for (HashMap<String, String> row : layoutTableData) {
            if (row.isEmpty()) {
                continue;
            }

            String oldTypeSettings = row.get("TYPESETTINGS");
            String newTypeSettings = Utils.getNewValueForWarsNames(oldTypeSettings);
            String plid = row.get("PLID");
            // An empty string from the rename is treated the same as null, so the row is left
            // untouched.
            if ((newTypeSettings == null) || (plid == null) || (newTypeSettings.equals("")) || (plid.equals(""))) {
                continue;
            }
            updateStatement.setString(1, newTypeSettings);
            updateStatement.setString(2, plid);
            int affectedRows = updateStatement.executeUpdate();
            m_logger.debug("Executed update statement and affected " + affectedRows + " rows.");
        }
        m_logger.debug("LAYOUT table update finished");
    }

    /**
     * Replaces each row's PRIMKEY with the renamed value, keyed by RESOURCEID.
     */
    private void updateResourceTable(Connection con, List<HashMap<String, String>> resourceTableData)
            throws SQLException {
        m_logger.debug("Starting RESOURCE_ table update");
        PreparedStatement updateStatement = con.prepareStatement(UPDATE_RESOURCE_SQL);
        for (HashMap<String, String> row : resourceTableData) {
            if (row.isEmpty()) {
                continue;
            }

            String oldPortletPrimkey = row.get("PRIMKEY");
            String newPortletPrimkey = Utils.getNewValueForWarsNames(oldPortletPrimkey);
            String resourceId = row.get("RESOURCEID");
            // The row is skipped when either the new key or the resource id is null or empty.
            if ((newPortletPrimkey == null) || (resourceId == null) || (newPortletPrimkey.equals(""))
                    || (resourceId.equals(""))) {
                continue;
            }
            updateStatement.setString(1, newPortletPrimkey);
            updateStatement.setString(2, resourceId);
            int affectedRows = updateStatement.executeUpdate();
            m_logger.debug("Executed update statement and affected " + affectedRows + " rows.");
        }
        m_logger.debug("RESOURCE_ table update finished");
        
    }
    
}
