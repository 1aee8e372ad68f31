/*
 * Holds one process-wide configuration read from an XML file under the product path. It is built
 * once by initialize and read through getConfig. Initialize builds the directory prefix, parses
 * the file with external entities off, keeps the root element and calls init. Init copies selected
 * child texts into fields and applies defaults for missing or empty ones. Other getters read the
 * root element on each call or build folder paths from the stored prefix. getConfig returns null
 * until initialize has run, and later initialize calls leave the first instance as it is.
 */
package com.sydalia.api.retriever.FocalPoint;

import java.io.File;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 
 * Loads the focalpoint config file into a DOM object and gives access to it.
 */

public class FocalPointConfig {

    /**
     * The shared instance, assigned only inside the synchronized initialize methods and never
     * reset in this class.
     */
    private static FocalPointConfig m_focalPointConfig = null;

    /**
     * Ends with a separator, e.g. /opt/p/focalpoint/ for product path /opt/p, so the folder
     * getters can append names directly.
     */
    private String m_productPath = null;

    /**
     * Root element of the parsed file; every lookup here searches only its direct children.
     */
    private Element m_config = null;

    private boolean m_logPerformance = false;
    private String m_timeSliceType;
    private boolean m_dateGrouping = false;
    private boolean m_remoteExecution = false;
    private boolean m_roundResult = false;
    private String m_filterValue = "";
    private String m_productCode;
    private String m_installationCode;
    private String m_instanceName;
    private String m_technologyCode;
    private String m_timeframeField;
    private boolean m_useBindVariables = false;

    /**
     * Starts as true; init clears it only when the config text is false, ignoring case.
     */
    private boolean m_ignoreUseFullNamesInResourceLogic = true;

    /**
     * Private, so instances come only from initialize.
     */
    private FocalPointConfig() {
    }

    public static FocalPointConfig getConfig() {
        return m_focalPointConfig;
    }

    public boolean logPerformance() {
        return m_logPerformance;
    }

    public String getTimeSliceType() {
        return m_timeSliceType;
    }

    public boolean performDateGrouping() {
        return m_dateGrouping;
    }

    public boolean getRemoteExecution() {
        return m_remoteExecution;
    }

    public boolean getRoundResult() {
        return m_roundResult;
    }

    public String getFilterValue() {
        return m_filterValue;
    }

    public String getProductCode() {
        return m_productCode;
    }

    public String getInstallationCode() {
        return m_installationCode;
    }

    public String getInstanceName() {
        return m_instanceName;
    }

    public String getTechnologyCode() {
        return m_technologyCode;
    }

    public String getTimeframeField() {
        return m_timeframeField;
    }

    /**
     * Only the first call has an effect; later calls of either overload return without reading any
     * file, whatever path they pass. The file read is
     * productPath/focalpoint/config/focalpoint-config.xml.
     */
    public static synchronized void initialize(String productPath)
            throws Exception {
        if (m_focalPointConfig == null) {
            m_focalPointConfig = new FocalPointConfig();
            m_focalPointConfig.m_productPath = productPath + File.separator
                    + "focalpoint" + File.separator;

            SAXBuilder sax = new SAXBuilder();
            // With both external entity features off, entity references in the file are not loaded
            // from other files or URLs.
            sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
            sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            String configFileName = m_focalPointConfig.m_productPath
                    + "config" + File.separator + "focalpoint-config.xml";
            Document doc = sax.build(new File(configFileName));
            m_focalPointConfig.m_config = doc.getRootElement();
            m_focalPointConfig.init();
        }
    }

    /**
     * Same as the one-argument form, except that the directory under productPath is
     * focalPointDirName instead of focalpoint.
     */
    public static synchronized void initialize(String productPath,
            String focalPointDirName) throws Exception {
        if (m_focalPointConfig == null) {
            m_focalPointConfig = new FocalPointConfig();
            m_focalPointConfig.m_productPath = productPath + File.separator
                    + focalPointDirName + File.separator;

            SAXBuilder sax = new SAXBuilder();
            sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
            sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            String configFileName = m_focalPointConfig.m_productPath
                    + "config" + File.separator + "focalpoint-config.xml";
            Document doc = sax.build(new File(configFileName));
            m_focalPointConfig.m_config = doc.getRootElement();
            m_focalPointConfig.init();
        }
    }

    public String getProductPath() {
        return m_productPath;
    }

    public String getProductId() {
        return (getSingleConfigValue("product-id"));
    }

    public String getLoggerPrefix() {
        return (getSingleConfigValue("log-prefix"));
    }

    /**
     * Falls back to log-prefix when log-name is missing or empty; getLoggerFilename does the same
     * for log-filename.
     */
    public String getLoggerName() {
        String name = (getSingleConfigValue("log-name"));
        if (name.equals("")) {
            name = getLoggerPrefix();
        }
        return name;
    }

    public String getLoggerFilename() {
        String name = (getSingleConfigValue("log-filename"));
        if (name.equals("")) {
            name = getLoggerPrefix();
        }
        return name;
    }

    /**
     * Returns an empty string when the child is missing, so callers compare against "" instead of
     * checking for null. The name match is case-sensitive, the first matching child wins, and the
     * text is not trimmed.
     */
    private String getSingleConfigValue(String TagName) {
        Element elem = m_config.getChild(TagName);
        String val = "";
        if (elem != null) {
            val = m_config.getChild(TagName).getText();
        }
        return val;
    }

    public String getConfigFolder() {
        return m_productPath + "config" + File.separator;
    }

    public String getDictFolder() {
        return m_productPath + "dataretriever" + File.separator + "dictionary"
                + File.separator;
    }

    public String getResourceFolder() {
        return m_productPath + "dataretriever" + File.separator + "resource"
                + File.separator;
    }

    public String getSettingsDlgFolder() {
        return m_productPath + "settings-dialogs" + File.separator;
    }

    /**
     * Compares the text of each child of data-sources with the argument, ignoring case and element
     * names, and stops at the first match. The data-sources element must exist, because its
     * children are read without a null check.
     */
    public boolean isDataSourceEnabled(String DataSource) {
        boolean isEnabled = false;

        Iterator dataSourcesIterator = m_config.getChild("data-sources")
                .getChildren().iterator();
        while (!isEnabled && dataSourcesIterator.hasNext()) {
            Element el = (Element) dataSourcesIterator.next();
            if (el.getText().equalsIgnoreCase(DataSource))
                isEnabled = true;
        }
        return isEnabled;
    }

    /**
     * True only when the ignore-nested-comma-in-in-operator element has an enabled child whose
     * text is true, ignoring case; a missing element gives false.
     */
    public boolean isIgnoreCommas() {
        boolean isEnabled = false;

        if (m_config.getChild("ignore-nested-comma-in-in-operator") != null) {

            Iterator iter = m_config.getChild(
                    "ignore-nested-comma-in-in-operator").getChildren()
                    .iterator();

            while (!isEnabled && iter.hasNext()) {
                Element el = (Element) iter.next();
                if (el.getName().equalsIgnoreCase("enabled")
                        && el.getText().equalsIgnoreCase("true"))
                    isEnabled = true;
            }
            return isEnabled;

        } else {

            return isEnabled;
        }
    }

    /**
     * The loop does not stop at a match, so the last start-char child wins; "" if there is none.
     * Unlike isIgnoreCommas, the parent element is read without a null check.
     */
    public String getIgnoreCommasStartChar() {
        Iterator iter = m_config.getChild(
                "ignore-nested-comma-in-in-operator").getChildren().iterator();
        String startChar = "";
        while (iter.hasNext()) {
            Element el = (Element) iter.next();
            if (el.getName().equalsIgnoreCase("start-char"))
                startChar = el.getText();
        }
        return startChar;
    }

    /**
     * Same scan as getIgnoreCommasStartChar, but for end-char children.
     */
    public String getIgnoreCommasEndChar() {
        Iterator iter = m_config.getChild(
                "ignore-nested-comma-in-in-operator").getChildren().iterator();
        String startChar = "";
        while (iter.hasNext()) {
            Element el = (Element) iter.next();
            if (el.getName().equalsIgnoreCase("end-char"))
                startChar = el.getText();
        }
        return startChar;
    }

    /**
     * Called once from initialize, after m_config is set. Each boolean flag becomes true only for
     * the text true, ignoring case; any other value leaves it false.
     */
    private void init() {
        m_logPerformance = (getSingleConfigValue("log-performance")
                .equalsIgnoreCase("true"));
        m_timeSliceType = getSingleConfigValue("time-slice-type");
        if (m_timeSliceType.equals("")) {
            // Missing or empty codes get fixed defaults here and below, so these getters return a
            // non-empty value.
            m_timeSliceType = "T5";
        }
        String val = getSingleConfigValue("date-grouping");
        if (val.equalsIgnoreCase("true")) {
            m_dateGrouping = true;
        }

        val = getSingleConfigValue("remote-execution");
        if (val.equalsIgnoreCase("true")) {
            m_remoteExecution = true;
        }

        val = getSingleConfigValue("round-numbers");
        if (val.equalsIgnoreCase("true")) {
            m_roundResult = true;
        }

        m_filterValue = getSingleConfigValue("filter-value");

        m_productCode = getSingleConfigValue("product-code");
        if (m_productCode.equals("")) {
            m_productCode = "SP";
        }

        m_installationCode = getSingleConfigValue("installation-code");
        if (m_installationCode.equals("")) {
            m_installationCode = "FP";
        }

        m_instanceName = getSingleConfigValue("instance-name");
        if (m_instanceName.equals("")) {
            // An empty instance-name becomes null instead of a default, so callers see absence as
            // null.
            m_instanceName = null;
        }

        m_technologyCode = getSingleConfigValue("technology-code");
        if (m_technologyCode.equals("")) {
            m_technologyCode = "SP";
        }

        m_timeframeField = getSingleConfigValue("timeframe-field");
        if (m_timeframeField.equals("")) {
            m_timeframeField = "DATESTAMP";
        }

        String useBindVariablesStr = getSingleConfigValue("bind-variables");
        // Only the text ON, in any case, enables bind variables; true does not.
        if (useBindVariablesStr != null
                && useBindVariablesStr.equalsIgnoreCase("ON")) {
            this.m_useBindVariables = true;
        }

        String ignoreUseFullNamesInResourceLogicStr = getSingleConfigValue("ignore-use-full-names-in-resource-logic");
        if (ignoreUseFullNamesInResourceLogicStr != null
                && ignoreUseFullNamesInResourceLogicStr
                        .equalsIgnoreCase("false")) {
            //Only the config value "false" is accepted; otherwise the default (true) stays
            m_ignoreUseFullNamesInResourceLogic = false;
        }

    }

    /**
     * Returns the live root element, so changes made by a caller are seen by every later lookup.
     */
    public Element getConfigRootElement() {
        return m_config;
    }

    /**
     * @return Returns the useBindVariables.
     */
    public boolean isUseBindVariables() {
        return m_useBindVariables;
    }

    /**
     *         Prevent use-full-names attribute in resource file to influence resource configurations stored a retriever dictionary.
     *         
     * @return the ignoreUseFullNamesInResourceLogic flag
     */
    public boolean isIgnoreUseFullNamesInResourceLogic() {
        return m_ignoreUseFullNamesInResourceLogic;
    }

}
