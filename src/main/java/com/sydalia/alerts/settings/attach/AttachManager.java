/*
 * Copies alert settings between the main alerts schema and one proxy when that proxy is attached,
 * and removes them again when it is detached. attach() runs a fixed sequence of steps. It loads
 * main's indicator ids and the proxy's node combinations, then imports missing definitions,
 * relations, settings and actions from the proxy. It then reconciles per-instance settings,
 * renumbers and redistributes user-defined metrics, and finally syncs registry values in one
 * direction. The steps pass state to each other through instance fields that earlier steps fill
 * and later steps read, so their order matters. Proxy data is read with sendQueryRequestToProxyPW
 * and main data with I3DbQuery, and changes go to proxies as documents built by
 * ProxyMessageFactory and sent through ProxyDistributor.
 */
package com.sydalia.alerts.settings.attach;

import com.sydalia.alerts.settings.operators.OperatorBasic;
import com.sydalia.alerts.settings.proxy.ProxyDistributor;
import com.sydalia.alerts.settings.proxy.ProxyMessageFactory;
import com.sydalia.alerts.settings.registry.AlertsRegistry;
import com.sydalia.alerts.settings.util.Utils;
import com.sydalia.alerts.setup.components.RegisteredProductAlertsFocal;
import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.message.entities.JaxbAlertsSimpleRequest;
import com.sydalia.infra.message.entities.JaxbAlertsTabRequest;
import com.sydalia.infra.message.entities.JaxbGetMetricActionsDetails;
import com.sydalia.infra.message.entities.JaxbGetMetricCompactDetails;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

public class AttachManager {
    /**
     * These names serve three purposes: child element names read from proxy rows, column names
     * read from main query rows, and parameter keys for the named statements in
     * in_alerts_settings.xml. Renaming one changes all three uses at once.
     */
    public static final String INDICATOR_ID = "INDICATOR_ID";
    public static final String GROUP_ID = "GROUP_ID";
    public static final String INDICATOR_NAME = "INDICATOR_NAME";
    public static final String TECHNOLOGY_ID = "TECHNOLOGY_ID";
    public static final String PRODUCT_TYPE = "PRODUCT_TYPE";
    public static final String INSTALLATION_TYPE = "INSTALLATION_TYPE";
    public static final String EXPLANATION = "EXPLANATION";
    public static final String INDICATOR_TYPE = "INDICATOR_TYPE";
    public static final String INDICATOR_SONS = "INDICATOR_SONS";
    public static final String IS_LIST = "IS_LIST";
    public static final String DATA_SOURCE = "DATA_SOURCE";
    public static final String API = "API";
    public static final String ENABLE_SAMPLING_RATE = "ENABLE_SAMPLING_RATE";
    public static final String ENABLE_SAMPLING_PERIOD = "ENABLE_SAMPLING_PERIOD";
    public static final String ENABLE_THRESHOLDS = "ENABLE_THRESHOLDS";
    public static final String REVERSED_THRESHOLD = "REVERSED_THRESHOLD";
    public static final String MIN_THRESHOLD = "MIN_THRESHOLD";
    public static final String MAX_THRESHOLD = "MAX_THRESHOLD";
    public static final String METRIC_UNITS_TEXT_ID = "METRIC_UNITS_TEXT_ID";
    public static final String ENABLE_MIN_VALUE = "ENABLE_MIN_VALUE";
    public static final String MIN_VALUE_TEXT_ID = "MIN_VALUE_TEXT_ID";
    public static final String ENABLE_FILTERING_LISTS = "ENABLE_FILTERING_LISTS";
    public static final String VER = "VER";
    public static final String INSTANCE_ID = "INSTANCE_ID";
    public static final String SAMPLING_RATE = "SAMPLING_RATE";
    public static final String SAMPLING_PERIOD = "SAMPLING_PERIOD";
    public static final String DISPLAY_TYPE = "DISPLAY_TYPE";
    public static final String KEY_METRIC = "KEY_METRIC";
    public static final String WARNING_THRESHOLD = "WARNING_THRESHOLD";
    public static final String CRITICAL_THRESHOLD = "CRITICAL_THRESHOLD";
    public static final String MIN_VALUE_TO_SAMPLE = "MIN_VALUE_TO_SAMPLE";
    public static final String INCLUDE_LIST = "INCLUDE_LIST";
    public static final String EXCLUDE_LIST = "EXCLUDE_LIST";
    public static final String INCLUDE_EXCLUDE_COLUMN = "INCLUDE_EXCLUDE_COLUMN";
    public static final String ACTION_STATUS_CHANGE = "ACTION_STATUS_CHANGE";
    public static final String TIMING_BASE = "TIMING_BASE";
    public static final String IS_ENABLED = "IS_ENABLED";
    public static final String IGNORE_PLANNED_DOWNTIME = "IGNORE_PLANNED_DOWNTIME";
    public static final String IGNORE_ACTUAL_DOWNTIME = "IGNORE_ACTUAL_DOWNTIME";
    public static final String PARENT_INDICATOR_ID = "PARENT_INDICATOR_ID";
    public static final String SON_INDICATOR_ID = "SON_INDICATOR_ID";
    public static final String ACTION_TYPE = "ACTION_TYPE";
    public static final String ALERT_STATUS = "ALERT_STATUS";
    public static final String LASTING_PERIOD = "LASTING_PERIOD";
    public static final String PARAMETERS = "PARAMETERS";
    public static final String TEXT = "TEXT";
    /**
     * Group id that separates user-defined metrics from predefined ones when main default settings
     * are loaded. A row whose GROUP_ID equals this value goes to mainDefaultUDFSettings; any other
     * value goes to mainDefaultPredefinedSettings.
     */
    public static final String UDF_GROUP = "8";
    /**
     * Read from each proxy instance-settings row and written unchanged by
     * insertInstanceSettingsToSchema.
     */
    public static final String DEFAULT_MAIL = "DEFAULT_MAIL";
    /**
     * Registry paths passed unchanged to AlertsRegistry.getProxyValue in copyProxyRegistryToMain;
     * some end with a slash and some do not.
     */
    public static final String HISTORICAL_TIME_PERIOD = "pulsefocal/gui-settings/historical-time-period/";
    public static final String MAX_ROWS_TO_RETRIEVE = "pulsefocal/gui-settings/max-rows-to-retrieve/";
    public static final String RUN_MAIL = "pulsefocal/mail/run-mail/";
    public static final String MAIL_SERVER = "mail/mail-server/";
    public static final String MAIL_FROM = "pulsefocal/mail/from/";
    public static final String RUN_SNMP = "pulsefocal/snmp/run-snmp/";
    public static final String SNMP_PORT = "snmp/port/";
    public static final String SNMP_VERSION = "snmp/version/";
    public static final String SNMP_TRAP_PORT = "snmp/snmp-traps/manager-port/";
    public static final String SNMP_TRAP_VERSION = "snmp/snmp-traps/version/";
    public static final String SNMP_TRAP_HOST = "snmp/snmp-traps/manager-host/";
    public static final String RUN_MOM = "pulsefocal/mom/run-mom/";
    public static final String MOM_STATUS = "mom/pf/status/";
    public static final String MOM_FORWARDEE = "mom/pf/forwardee/";
    public static final String MOM_DOMAIN = "mom/pf/domain";
    public static final String MOM_USERNAME = "mom/pf/user";
    public static final String MOM_PASSWORD = "mom/pf/password";
    public static final String MOM_SERVER = "mom/pf/server";
    public static final String MOM_PORT = "mom/pf/port";
    public static final String MOM_GUID = "mom/pf/guid";
    /**
     * Kept as a string. It is parsed with Integer.parseInt wherever a DbProxy or a distribution
     * target is needed, and it is also written as the instance id of some settings and action
     * rows.
     */
    private String proxyId;
    /**
     * May be null; attach then skips the CheckPwDbUp step.
     */
    private GuiApi guiApi;
    /**
     * Version of the proxy's installed database, read at the start of attach. It is written as VER
     * on every schema insert and as LEVEL on most built containers, so it must be set before any
     * insert or container is made.
     */
    private String proxyVersion;
    /**
     * Indicator ids present in main when attach starts. The list is loaded once and never updated,
     * so metrics imported during this run still count as missing, and the later relation, setting
     * and action steps import rows for them too.
     */
    private List<String> existingIndicators;
    /**
     * Proxy instance ids grouped by the node key "technology|productType|installationType"; for
     * example "3|1|2" maps to ["17","18"].
     */
    private Map<String, List<String>> proxyNodes;
    /**
     * Main indicator id mapped to a node key in the same format, so a metric's instances on the
     * proxy are found with proxyNodes.get(metricNodes.get(id)).
     */
    private Map<String, String> metricNodes;
    /**
     * Main indicator id mapped to technology id. It is filled from main defaults and extended with
     * each newly numbered UDF, so later proxy messages and delete requests can carry the
     * technology.
     */
    private Map<String, String> metricTechnologies;
    /**
     * Main default settings keyed by indicator id. Predefined and user-defined metrics are kept in
     * separate maps according to GROUP_ID.
     */
    private Map<String, JaxbGetMetricCompactDetails> mainDefaultPredefinedSettings;
    private Map<String, JaxbGetMetricCompactDetails> mainDefaultUDFSettings;
    /**
     * Proxy settings rows whose instance id is -99, keyed by indicator id.
     */
    private Map<String, JaxbGetMetricCompactDetails> proxyDefaultSettings;
    /**
     * Proxy settings rows for every other instance, keyed first by indicator id and then by proxy
     * instance id.
     */
    private Map<String, Map<String, JaxbGetMetricCompactDetails>> instanceSpecificSettings;
    /**
     * Proxy action rows for instances other than -99, keyed by indicator id and then by proxy
     * instance id; each pair holds a list because one instance can have several actions.
     */
    private Map<String, Map<String, List<JaxbGetMetricActionsDetails>>> instanceSpecificActionSettings;
    /**
     * Maps each proxy UDF id to the id it gets on main. Only UDFs actually inserted in this run
     * appear. Its keys drive deletion on the proxy, and its values mark which main UDFs are new.
     */
    private Map<String, String> udfMetricsMapping;

    /**
     * Later steps read fields filled by earlier ones. metricTechnologies and
     * mainDefaultUDFSettings are created in insertProxyInstancesSpecificMetricsSettings and read
     * by the UDF steps. udfMetricsMapping is created in insertUDFMetricsDefinitions and read by
     * every UDF step after it. Reordering the calls leaves those fields null.
     */
    public void attach() throws PssInternalException {

        // The database check runs only for a GUI caller; main() passes null, so a command-line
        // attach goes straight to distributor setup.
        if (guiApi != null) {
            CheckPwDbUp infraTypesBuilder = new CheckPwDbUp(guiApi, proxyId);
            infraTypesBuilder.invoke();
        }

        // init proxy distributor
        ProxyDistributor.initDistributor();

        // get proxy db and version
        DbProxy dbProxy = new DbProxy(Integer.parseInt(proxyId), false);
        // The proxy id was parsed just above, so a non-numeric id fails there before any data is
        // read or written. The version of the installation found here becomes proxyVersion.
        DbInstallation db = RegisteredProductAlertsFocal.TYPE_FOCAL.getInstalledDbInstallation(dbProxy);
        RegisteredProductAlertsFocal.TYPE_FOCAL.getInstalledDbInstallation(dbProxy);
        proxyVersion = db.getVersion();

        Utils.getLogger().fine("1002960", "Starting Inform Alerts attach process for proxy %s", new Object[] {proxyId});
        Utils.getLogger().fine("Loading existing indicators list");
        // Must run before every import step, because each of those steps decides what is missing
        // by checking this list.
        loadExistingIndicatorsList();
        Utils.getLogger().fine("Building proxy nodes list");
        // proxyNodes is read only by insertProxyInstancesSpecificMetricsSettings, which uses it to
        // find the instances a metric applies to.
        buildProxyNodes();
        Utils.getLogger().fine("Importing missing metrics definitions");
        insertMissingPredefinedMetricsDefinitions();
        Utils.getLogger().fine("Importing missing metrics relationships");
        insertMissingPredefinedMetricsRelations();
        Utils.getLogger().fine("Fix a potential bug in alerts schema");
        // Runs after definitions and relations are imported but before any settings are read from
        // the proxy, so the settings rows copied afterwards already carry a sampling period.
        fixTimePeriodBug();
        Utils.getLogger().fine("Importing missing predefined metrics settings");
        insertMissingPredefinedMetricsSettings();
        Utils.getLogger().fine("Importing missing predefined metrics action settings");
        insertMissingPredefinedMetricsActions();
        // now for instance-specific metric settings
        Utils.getLogger().fine("Importing proxy specific metric settings");
        // Besides reconciling settings, this step creates metricNodes, metricTechnologies and the
        // default-settings maps, so it has to precede the UDF steps that read them.
        insertProxyInstancesSpecificMetricsSettings();
        Utils.getLogger().fine("Importing proxy specific action settings");
        insertProxyInstancesSpecificMetricsActionsSettings();
        Utils.getLogger().fine("Importing proxy customized metrics");
        // Creates udfMetricsMapping and adds new ids to metricTechnologies; every UDF step below
        // depends on both.
        insertUDFMetricsDefinitions();
        Utils.getLogger().fine("Importing proxy customized metric settings");
        insertUDFMetricsSettings();
        Utils.getLogger().fine("Importing proxy customized metric actions");
        insertUDFMetricsActions();
        Utils.getLogger().fine("aDeleting proxy customized metric");
        // Placed after UDF settings and actions have been read from the proxy under their old ids,
        // and before definitions are sent back under main ids.
        deleteAllUDFMetricsFromProxy();
        Utils.getLogger().fine("Distributing renewed customized metrics to all proxies");
        distributeUDFMetricsDefinitionsToProxies();
        Utils.getLogger().fine("Distributing customized metrics settings to all proxies");
        distributeUDFMetricsSettingsToProxies();
        Utils.getLogger().fine("Distributing customized metrics actions to all proxies");
        distributeUDFMetricsActionsToProxies();
        Utils.getLogger().fine("Importing proxy instance settings");
        // Each instance row is mapped to a main instance id through ProxyDistributor, so this step
        // needs that mapping for this proxy.
        insertInstanceSettings();
        Utils.getLogger().fine("1002962", "Attach Process finished for proxy %s", new Object[] {proxyId});

        // A self attach makes the proxy registry the source for main's settings; any other attach
        // pushes main's registry values to the proxy.
        if (isSelfAttachDetach()) {
            copyProxyRegistryToMain();
        } else {
            copyMainRegistryToProxy();
        }

    }

    /**
     * The free query is sent to the "/proxy/<id>" alias, so the update runs on the proxy's
     * database and turns every null sampling period into 15 there. The answer is then checked
     * under the "free-query" name.
     */
    private void fixTimePeriodBug() throws PssInternalException {
        String sql = "update PS_PUIS_INDICATOR_SETTINGS set PUIS_SAMPLING_PERIOD = 15 where PUIS_SAMPLING_PERIOD is NULL";
        QueriesBuilder query = new QueriesBuilder("pw", true);
        query.addFreeQuery("free-query", sql, null, null);
        final ClientRequestor requestor = new ClientRequestor("pw-data-retrieve", "/proxy/" + proxyId);
        org.jdom.Document doc = query.sendRequest(requestor).getXml();
        Element result = doc.getRootElement();
        I3DbQuery.checkAnswer(result, "free-query", "free-query");
    }

    /**
     * A self detach clears every settings table. Any other detach removes only rows for the
     * proxy's instances, the proxy id itself and its node combinations. Unlike attach, detach does
     * not touch the registry.
     */
    public void detach() throws PssInternalException {
        Utils.getLogger().fine("1002961", "Starting Inform Alerts detach process for proxy %s", new Object[] {proxyId});
        // init proxy distributor
        ProxyDistributor.initDistributor();

        // test if we are detaching from self
        String selfProxyId = String.valueOf(RegisteredProductInfrastructure.TYPE_MAIN.getProxy().getId());
        if (proxyId.equals(selfProxyId)) {
            Utils.getLogger().fine("1002970", "Since it is a self detach, all settings will be cleared...", new Object[] {proxyId});
            cleanSettingsTables();
        } else {
            removeProxySpecificSettings();
        }

        Utils.getLogger().fine("1002963", "Detach Process finished for proxy %s", new Object[] {proxyId});
    }

    /**
     * The ids are compared as strings, for example "4" against the main proxy's id 4 rendered as
     * "4". A value such as "04" therefore does not match.
     */
    private boolean isSelfAttachDetach() throws PssInternalException {
        String selfProxyId = String.valueOf(RegisteredProductInfrastructure.TYPE_MAIN.getProxy().getId());
        if (proxyId.equals(selfProxyId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs a named query from in_alerts_proxy.xml against the given proxy and returns the row
     * elements of its rowset. No bind variables are used; parameters go with the request as named
     * values. The method is public and static, so it does not depend on any instance state.
     */
    public static List<Element> sendQueryRequestToProxyPW(String proxyId, String queryName, Hashtable<String,String> parameters)
        throws PssInternalException {
        try {
            List<BindVariable> bindVariables = new ArrayList<BindVariable>();
            QueriesBuilder query = new QueriesBuilder("pw", true);
            query.addPreDefinedRequest(queryName, queryName, null, null, "in_alerts_proxy.xml", null, parameters, bindVariables);
            String alias = "/proxy/" + proxyId;
            // The alias cache is refreshed before a requestor is built for the same alias.
            CacheUpdate.updateAlias(alias);
            final ClientRequestor requestor = new ClientRequestor("pw-data-retrieve", alias);
            Element result = query.sendRequest(requestor).getReturnedXml().getRootElement();
            // Errors at every level of the answer are checked before the rowset child is read.
            XmlAnswer.checkNoErrorAllLevels(result);
            Element rowset = result.getChild("rowset");
            return XmlUtility.getList(rowset.getChildren("row"));
        } catch (CommunicationException ce) {
            throw new InfraException(11913, "query failed");
        }
    }

    /**
     * Reads every main indicator id into a fresh list, replacing any earlier one. Each later check
     * uses List.contains, so every lookup is a linear scan of this list.
     */
    private void loadExistingIndicatorsList() throws PssInternalException {
        existingIndicators = new ArrayList<>();
        Hashtable<String, String> parameters = new Hashtable<>();
        I3DbQuery existingMetricsIdentifiersQuery = new I3DbQuery("GetExistingMetricsList", "in_alerts_settings.xml", parameters);
        // An I3DbQuery is read by advancing with skipToNextRow and then reading columns of the
        // current row; the same pattern recurs for every main query below.
        while (existingMetricsIdentifiersQuery.skipToNextRow()) {
            String indicatorId = existingMetricsIdentifiersQuery.getCurrentRowColumnValue(INDICATOR_ID);
            existingIndicators.add(indicatorId);
        }
    }

    /**
     * Returns true as soon as a main default UDF has both the same technology id and exactly the
     * same name. For example, technology "3" with name "Queue depth" matches only a main UDF of
     * technology 3 named "Queue depth". Only UDFs loaded from main defaults are searched, and an
     * empty map gives false.
     */
    private boolean similarUDFMetricExists(String technology, String metricName) {
        boolean similarUDFFound = false;
        Iterator<String> existingUDFIter = mainDefaultUDFSettings.keySet().iterator();
        while (existingUDFIter.hasNext() && similarUDFFound == false) {
            String mainIndicatorId = existingUDFIter.next();
            JaxbGetMetricCompactDetails mainIndicatorDetails = mainDefaultUDFSettings.get(mainIndicatorId);
            String mainIndicatorName = mainIndicatorDetails.getINDICATORNAME();
            String mainTechnologyId = metricTechnologies.get(mainIndicatorId);
            if (technology.equals(mainTechnologyId)) {
                if (metricName.equals(mainIndicatorName)) {
                    similarUDFFound = true;
                }
            }
        }
        return similarUDFFound;
    }

    /**
     * Groups proxy node rows by node key. For example, rows (3,1,2,17) and (3,1,2,18) give "3|1|2"
     * mapped to ["17","18"]. A missing column becomes the text "null" inside the key through
     * string concatenation.
     */
    private void buildProxyNodes() throws PssInternalException {
        Hashtable<String, String> parameters = new Hashtable<>();
        parameters.put("PROXY_ID", proxyId);
        List<Element> nodeRows = sendQueryRequestToProxyPW(proxyId, "getNodesCombinationListList", parameters);
        proxyNodes = new HashMap<>();
        Iterator<Element> nodesIter = nodeRows.iterator();
        while (nodesIter.hasNext()) {
            Element node = nodesIter.next();
            String technologyId = node.getChildText(TECHNOLOGY_ID);
            String productType = node.getChildText(PRODUCT_TYPE);
            String installationType = node.getChildText(INSTALLATION_TYPE);
            String instanceId = node.getChildText(INSTANCE_ID);
            String nodeIdentifier = technologyId + "|" + productType + "|" + installationType;
            List<String> nodeInstances = proxyNodes.get(nodeIdentifier);
            if (nodeInstances == null) {
                nodeInstances = new ArrayList<String>();
                proxyNodes.put(nodeIdentifier, nodeInstances);
            }
            nodeInstances.add(instanceId);
        }

    }

    /**
     * Imports each predefined definition whose id main lacks, keeping the proxy's id by passing
     * null as newMetricId.
     */
    private void insertMissingPredefinedMetricsDefinitions() throws PssInternalException {
        Hashtable<String, String> parameters = new Hashtable<>();
        List<Element> metricRows = sendQueryRequestToProxyPW(proxyId, "getProxyPredefinedMetricsDefinitions", parameters);
        for (Element row : metricRows) {
            String indicatorId = row.getChildText(INDICATOR_ID);
            if (!existingIndicators.contains(indicatorId)) {
                insertMetricDefinitionToSchema(row, null);
            }
        }
    }

    /**
     * A relation is imported only when its parent was missing from main at the start. Relations of
     * parents main already had are left alone, even when the son is new.
     */
    private void insertMissingPredefinedMetricsRelations() throws PssInternalException {
        Hashtable<String, String> parameters = new Hashtable<>();
        List<Element> metricRows = sendQueryRequestToProxyPW(proxyId, "getParentSonRelations", parameters);
        for (Element row : metricRows) {
            String parentIndicatorId = row.getChildText(PARENT_INDICATOR_ID);
            if (!existingIndicators.contains(parentIndicatorId)) {
                insertMetricRelationToSchema(row);
            }
        }

    }

    /**
     * The "1 = 1" condition selects rows for every instance, defaults included, so a missing
     * metric arrives with all its settings. Metrics main already had are handled later, instance
     * by instance.
     */
    private void insertMissingPredefinedMetricsSettings() throws PssInternalException {
        Hashtable<String, String> parameters = new Hashtable<>();
        parameters.put("INSTANCE_ID_CONDITION", "1 = 1");
        List<Element> settingsRows = sendQueryRequestToProxyPW(proxyId, "getPredefinedMetricsSettings", parameters);
        for (Element row : settingsRows) {
            String indicatorId = row.getChildText(INDICATOR_ID);
            if (!existingIndicators.contains(indicatorId)) {

                insertMetricSettingsToSchema(row, null);
            }
        }

    }

    /**
     * As with settings, all action rows of missing metrics are imported here. Actions of metrics
     * main already knew are left to insertProxyInstancesSpecificMetricsActionsSettings.
     */
    private void insertMissingPredefinedMetricsActions() throws PssInternalException {
        Hashtable<String, String> parameters = new Hashtable<>();
        parameters.put("INSTANCE_ID_CONDITION", "1 = 1");
        List<Element> settingsRows = sendQueryRequestToProxyPW(proxyId, "getPredefinedMetricsActionSetting", parameters);
        Iterator<Element> settingsRowsIterator = settingsRows.iterator();
        while (settingsRowsIterator.hasNext()) {
            Element row = settingsRowsIterator.next();
            String indicatorId = row.getChildText(INDICATOR_ID);
            if (!existingIndicators.contains(indicatorId)) {
                insertMetricActionSettingsToSchema(row, null);
            }
        }
    }

    /**
     * For each proxy UDF with no twin on main, picks a main id: a self attach keeps the proxy's
     * id, and any other attach takes the next UDF id from Utils. For example, proxy UDF "500" with
     * technology "3" given new id "2001" records 500→2001 in udfMetricsMapping and 2001→3 in
     * metricTechnologies. UDFs that were skipped get no mapping, so their settings, actions and
     * deletion are skipped later as well.
     */
    private void insertUDFMetricsDefinitions() throws PssInternalException {
        udfMetricsMapping = new HashMap<>();
        Hashtable<String, String> parameters = new Hashtable<>();
        List<Element> metricRows = sendQueryRequestToProxyPW(proxyId, "getProxyUDFMetricsDefinitions", parameters);
        Iterator<Element> metricRowsIterator = metricRows.iterator();
        while (metricRowsIterator.hasNext()) {
            Element row = metricRowsIterator.next();
            String proxyIndicatorId = row.getChildText(INDICATOR_ID);
            String proxyIndicatorName = row.getChildText(INDICATOR_NAME);
            String proxyTechnologyId = row.getChildText(TECHNOLOGY_ID);
            // if same UDF metric exists, we should not insert it...
            if (!similarUDFMetricExists(proxyTechnologyId, proxyIndicatorName)) {
                String newIndicatorId;
                if (isSelfAttachDetach()) {
                    newIndicatorId = proxyIndicatorId;
                } else {
                    newIndicatorId = Utils.getNextUDFMetricId();
                }
                udfMetricsMapping.put(proxyIndicatorId, newIndicatorId);
                insertMetricDefinitionToSchema(row, newIndicatorId);
                metricTechnologies.put(newIndicatorId, proxyTechnologyId);
            }
        }
    }

    /**
     * Copies each UDF settings row under the mapped main id. Rows of unmapped UDFs are passed
     * over, and instance ids go through the same mapping rules as predefined rows in
     * insertMetricSettingsToSchema.
     */
    private void insertUDFMetricsSettings() throws PssInternalException {
        Hashtable<String, String> parameters = new Hashtable<>();
        parameters.put("INSTANCE_ID_CONDITION", "1 = 1");
        List<Element> settingsRows = sendQueryRequestToProxyPW(proxyId, "getUDFMetricsSettings", parameters);
        Iterator<Element> metricSettingsRowsIterator = settingsRows.iterator();
        while (metricSettingsRowsIterator.hasNext()) {
            Element row = metricSettingsRowsIterator.next();
            String proxyIndicatorId = row.getChildText(INDICATOR_ID);
            String newIndicatorId = udfMetricsMapping.get(proxyIndicatorId);
            if (newIndicatorId == null) {
                continue;
            }

            insertMetricSettingsToSchema(row, newIndicatorId);
        }

    }

    /**
     * Same filtering as the settings step, applied to UDF action rows; quote doubling of the text
     * happens in insertMetricActionSettingsToSchema.
     */
    private void insertUDFMetricsActions() throws PssInternalException {
        Hashtable<String, String> parameters = new Hashtable<>();
        parameters.put("INSTANCE_ID_CONDITION", "1=1");
        List<Element> settingsRows = sendQueryRequestToProxyPW(proxyId, "getUDFMetricsActionSetting", parameters);
        Iterator<Element> settingsRowsIterator = settingsRows.iterator();
        while (settingsRowsIterator.hasNext()) {
            Element row = settingsRowsIterator.next();
            String proxyIndicatorId = row.getChildText(INDICATOR_ID);
            String newIndicatorId = udfMetricsMapping.get(proxyIndicatorId);
            if (newIndicatorId == null) {
                continue;
            }
            insertMetricActionSettingsToSchema(row, newIndicatorId);
        }
    }

    // uses proxyIndicatorId, not mainIndicatorId
    private void deleteAllUDFMetricsFromProxy() throws PssInternalException {
        // The technology is looked up by the main id, because metricTechnologies is keyed by main
        // ids. For example, 500→2001 uses the technology stored for "2001". Each delete request
        // goes only to this proxy.
        Iterator<String> metricsToDeleteIter = udfMetricsMapping.keySet().iterator();
        while (metricsToDeleteIter.hasNext()) {
            String proxyIndicatorId = metricsToDeleteIter.next();
            String mainIndicatorId = udfMetricsMapping.get(proxyIndicatorId);
            String technologyId = metricTechnologies.get(mainIndicatorId);
            JaxbAlertsSimpleRequest requestMessage = ProxyMessageFactory.createUDFDeleteProxyMessage(proxyIndicatorId, technologyId);
            Document requestDocument = ProxyMessageFactory.getProxyRequestDocument(requestMessage);
            ProxyDistributor.distributeToProxyByProxyId(Integer.parseInt(proxyId), requestDocument);
        }
    }

    /**
     * Sends every UDF definition in main. Ids created in this run go to all proxies; all other ids
     * go only to the attached proxy, which in this way receives main's UDF set under main's ids.
     */
    private void distributeUDFMetricsDefinitionsToProxies() throws PssInternalException {
        Hashtable<String, String> parameters = new Hashtable<>();
        I3DbQuery udfDefinitionsQuery = new I3DbQuery("GetUDFMetricsDefinitions", "in_alerts_settings.xml", parameters);
        List<String> mainNewUDFMetrics = new ArrayList<>();
        mainNewUDFMetrics.addAll(udfMetricsMapping.values());
        while (udfDefinitionsQuery.skipToNextRow()) {
            String indicatorId = udfDefinitionsQuery.getCurrentRowColumnValue(INDICATOR_ID);
            String technologyId = udfDefinitionsQuery.getCurrentRowColumnValue(TECHNOLOGY_ID);
            String indicatorName = udfDefinitionsQuery.getCurrentRowColumnValue(INDICATOR_NAME);
            String explanation = udfDefinitionsQuery.getCurrentRowColumnValue(EXPLANATION);
            String isList = udfDefinitionsQuery.getCurrentRowColumnValue(IS_LIST);
            String dataSource = udfDefinitionsQuery.getCurrentRowColumnValue(DATA_SOURCE);
            String api = udfDefinitionsQuery.getCurrentRowColumnValue(API);
            String reversedThreshold = udfDefinitionsQuery.getCurrentRowColumnValue(REVERSED_THRESHOLD);
            JaxbAlertsSimpleRequest requestMessage = ProxyMessageFactory.createUDFCreationProxyMessage(
                indicatorId,
                technologyId,
                isList,
                reversedThreshold,
                dataSource,
                indicatorName,
                explanation,
                api);
            Document requestDocument = ProxyMessageFactory.getProxyRequestDocument(requestMessage);
            // List.contains on the mapping values is a linear scan per row.
            if (mainNewUDFMetrics.contains(indicatorId)) {
                ProxyDistributor.distributeToAllProxies(requestDocument, true);
            } else {
                ProxyDistributor.distributeToProxyByProxyId(Integer.parseInt(proxyId), requestDocument);
            }
        }
    }

    /**
     * Runs in two passes. First, every main UDF default is sent with instance id "**": to all
     * proxies for new UDFs, and only to this proxy otherwise. Second, instance-specific settings
     * of the new UDFs only are sent, to this proxy only, each with its own instance id.
     */
    private void distributeUDFMetricsSettingsToProxies() throws PssInternalException {
        Hashtable<String, String> parameters = new Hashtable<>();
        I3DbQuery udfSettingsQuery = new I3DbQuery("GetUDFMetricsDefaultSettings", "in_alerts_settings.xml", parameters);
        List<String> mainNewUDFMetrics = new ArrayList<>();
        mainNewUDFMetrics.addAll(udfMetricsMapping.values());
        while (udfSettingsQuery.skipToNextRow()) {
            JaxbGetMetricCompactDetails settingsContainer = buildSettingsContainer(udfSettingsQuery);
            String indicatorId = settingsContainer.getINDICATORID();
            String technologyId = metricTechnologies.get(indicatorId);
            JaxbAlertsSimpleRequest requestMessage = ProxyMessageFactory.createCombinedSettingsProxyMessage(
                settingsContainer,
                technologyId,
                null,
                null,
                true,
                true);
            // Default rows carry "**" in place of a specific instance id.
            requestMessage.setInstanceId("**");
            Document requestDocument = ProxyMessageFactory.getProxyRequestDocument(requestMessage);
            if (mainNewUDFMetrics.contains(indicatorId)) {
                ProxyDistributor.distributeToAllProxies(requestDocument, true);
            } else {
                ProxyDistributor.distributeToProxyByProxyId(Integer.parseInt(proxyId), requestDocument);
            }
        }
        // The same parameters table is reused; the list string built by Utils.getStringFromList
        // limits the second query to UDFs created in this run.
        parameters.put("UDF_METRICS_LIST", Utils.getStringFromList(mainNewUDFMetrics, true));
        udfSettingsQuery = new I3DbQuery("GetUDFMetricsSpecificSettings", "in_alerts_settings.xml", parameters);
        while (udfSettingsQuery.skipToNextRow()) {
            String instanceId = udfSettingsQuery.getCurrentRowColumnValue(INSTANCE_ID);
            JaxbGetMetricCompactDetails settingsContainer = buildSettingsContainer(udfSettingsQuery);
            String indicatorId = settingsContainer.getINDICATORID();
            String technologyId = metricTechnologies.get(indicatorId);
            JaxbAlertsSimpleRequest requestMessage = ProxyMessageFactory.createCombinedSettingsProxyMessage(
                settingsContainer,
                technologyId,
                null,
                null,
                true,
                true);
            requestMessage.setInstanceId(instanceId);
            Document requestDocument = ProxyMessageFactory.getProxyRequestDocument(requestMessage);
            ProxyDistributor.distributeToProxyByProxyId(Integer.parseInt(proxyId), requestDocument);
        }
    }

    /**
     * Sends instance-specific actions of the UDFs created in this run to this proxy. Rows are
     * grouped by indicator and then by instance, and one message is sent per pair. For example,
     * rows (2001,7,A), (2001,7,B) and (2001,9,C) give two messages: 2001/7 carrying [A,B] and
     * 2001/9 carrying [C].
     */
    private void distributeUDFMetricsActionsToProxies() throws PssInternalException {
        Hashtable<String, String> parameters = new Hashtable<>();
        List<String> mainNewUDFMetrics = new ArrayList<>();
        mainNewUDFMetrics.addAll(udfMetricsMapping.values());
        parameters.put("UDF_METRICS_LIST", Utils.getStringFromList(mainNewUDFMetrics, true));
        I3DbQuery udfActionsQuery = new I3DbQuery("GetUDFMetricsSpecificActionSettings", "in_alerts_settings.xml", parameters);
        Map<String, Map<String, List<JaxbGetMetricActionsDetails>>> udfActionsMap = new HashMap<>();
        while (udfActionsQuery.skipToNextRow()) {
            String instanceId = udfActionsQuery.getCurrentRowColumnValue(INSTANCE_ID);
            String indicatorId = udfActionsQuery.getCurrentRowColumnValue(INDICATOR_ID);
            JaxbGetMetricActionsDetails actionSettingsContainer = buildActionSettingsContainer(udfActionsQuery);
            Map<String, List<JaxbGetMetricActionsDetails>> udfActions = udfActionsMap.get(indicatorId);
            if (udfActions == null) {
                udfActions = new HashMap<>();
                udfActionsMap.put(indicatorId, udfActions);
            }
            List<JaxbGetMetricActionsDetails> udfInstanceActions = udfActions.get(instanceId);
            if (udfInstanceActions == null) {
                udfInstanceActions = new ArrayList<>();
                udfActions.put(instanceId, udfInstanceActions);
            }
            udfInstanceActions.add(actionSettingsContainer);
        }
        // HashMap iteration order is undefined, so the order in which these messages are sent is
        // not fixed.
        Iterator<String> udfMetricsIter = udfActionsMap.keySet().iterator();
        while (udfMetricsIter.hasNext()) {
            String indicatorId = udfMetricsIter.next();
            Map<String, List<JaxbGetMetricActionsDetails>> udfActions = udfActionsMap.get(indicatorId);
            Iterator<String> instancesIter = udfActions.keySet().iterator();
            while (instancesIter.hasNext()) {
                String instanceId = instancesIter.next();
                List<JaxbGetMetricActionsDetails> udfInstanceActions = udfActions.get(instanceId);
                String technologyId = metricTechnologies.get(indicatorId);
                JaxbAlertsSimpleRequest requestMessage = ProxyMessageFactory.createActionsProxyMessage(indicatorId, technologyId, udfInstanceActions);
                requestMessage.setInstanceId(instanceId);
                Document requestDocument = ProxyMessageFactory.getProxyRequestDocument(requestMessage);
                ProxyDistributor.distributeToProxyByProxyId(Integer.parseInt(proxyId), requestDocument);
            }
        }
    }

    /**
     * Reconciles per-instance settings for predefined metrics that main already had. It loads main
     * defaults, proxy defaults (instance -99) and proxy instance-specific settings. Then, for each
     * metric, it writes an instance's own settings, or the proxy defaults when those differ from
     * main's. It finally pushes differing defaults back to the proxy: proxy defaults to the
     * affected instances, and main defaults with instance id "-99".
     */
    private void insertProxyInstancesSpecificMetricsSettings() throws PssInternalException {
        Hashtable<String, String> parameters = new Hashtable<>();
        metricNodes = new HashMap<>();
        metricTechnologies = new HashMap<>();
        mainDefaultPredefinedSettings = new HashMap<>();
        mainDefaultUDFSettings = new HashMap<>();
        proxyDefaultSettings = new HashMap<>();
        instanceSpecificSettings = new HashMap<>();
        // Every metric in main's defaults query gets entries in metricNodes and
        // metricTechnologies, whether it is a UDF or not.
        I3DbQuery defaultMainMetricsSettingsQuery = new I3DbQuery("GetMetricsDefaultSettings", "in_alerts_settings.xml", parameters);
        while (defaultMainMetricsSettingsQuery.skipToNextRow()) {
            String metricId = defaultMainMetricsSettingsQuery.getCurrentRowColumnValue(INDICATOR_ID);
            JaxbGetMetricCompactDetails settingsContainer = buildSettingsContainer(defaultMainMetricsSettingsQuery);
            String groupId = defaultMainMetricsSettingsQuery.getCurrentRowColumnValue(GROUP_ID);
            // Only an exact match with UDF_GROUP marks a UDF; for example, GROUP_ID "8" goes to
            // the UDF map and "3" goes to the predefined map.
            if (groupId.equals(UDF_GROUP)) {
                mainDefaultUDFSettings.put(metricId, settingsContainer);
            } else {
                mainDefaultPredefinedSettings.put(metricId, settingsContainer);
            }
            // Built in the same format as the keys in buildProxyNodes so that the two maps can be
            // joined.
            metricNodes.put(
                metricId,
                defaultMainMetricsSettingsQuery.getCurrentRowColumnValue(TECHNOLOGY_ID) + "|" + defaultMainMetricsSettingsQuery.getCurrentRowColumnValue(PRODUCT_TYPE) + "|"
                    + defaultMainMetricsSettingsQuery.getCurrentRowColumnValue(INSTALLATION_TYPE));
            metricTechnologies.put(metricId, defaultMainMetricsSettingsQuery.getCurrentRowColumnValue(TECHNOLOGY_ID));
        }
        // Each put replaces INSTANCE_ID_CONDITION in the shared parameters table, so every query
        // sees only the current condition.
        parameters.put("INSTANCE_ID_CONDITION", "PULSE_NODES.INSTANCE_ID = -99");
        List<Element> defaultSettingsRows = sendQueryRequestToProxyPW(proxyId, "getPredefinedMetricsSettings", parameters);
        Iterator<Element> settingsRowsIterator = defaultSettingsRows.iterator();
        while (settingsRowsIterator.hasNext()) {
            Element row = settingsRowsIterator.next();
            String metricId = row.getChildText(INDICATOR_ID);
            JaxbGetMetricCompactDetails settingsContainer = buildSettingsContainer(row);
            proxyDefaultSettings.put(metricId, settingsContainer);
        }

        // A second row for the same metric and instance replaces the first one in the inner map.
        parameters.put("INSTANCE_ID_CONDITION", "PULSE_NODES.INSTANCE_ID != -99");
        List<Element> instanceSettingsRows = sendQueryRequestToProxyPW(proxyId, "getPredefinedMetricsSettings", parameters);
        settingsRowsIterator = instanceSettingsRows.iterator();
        while (settingsRowsIterator.hasNext()) {
            Element row = settingsRowsIterator.next();
            String metricId = row.getChildText(INDICATOR_ID);
            String instanceId = row.getChildText(INSTANCE_ID);
            JaxbGetMetricCompactDetails settingsContainer = buildSettingsContainer(row);
            Map<String, JaxbGetMetricCompactDetails> metricSettings = instanceSpecificSettings.get(metricId);
            if (metricSettings == null) {
                metricSettings = new HashMap<>();
                instanceSpecificSettings.put(metricId, metricSettings);
            }
            metricSettings.put(instanceId, settingsContainer);
        }
        // Only metrics that have proxy defaults are visited; a metric with nothing but instance
        // rows on the proxy is not reconciled here.
        Iterator<String> proxyDefaultSettingsIter = proxyDefaultSettings.keySet().iterator();
        metricsLoop: while (proxyDefaultSettingsIter.hasNext()) {
            String metricId = proxyDefaultSettingsIter.next();
            // Metrics new to main already received every settings row through
            // insertMissingPredefinedMetricsSettings, so only metrics that existed before the
            // attach are reconciled.
            if (!existingIndicators.contains(metricId)) {
                continue;
            }
            String metricNodeIdentifier = metricNodes.get(metricId);
            // A metric whose node key has no instances on this proxy needs no per-instance work.
            List<String> nodeInstances = proxyNodes.get(metricNodeIdentifier);
            if (nodeInstances == null || nodeInstances.isEmpty()) {
                continue;
            }
            JaxbGetMetricCompactDetails mainDefaultMetricSettings = mainDefaultPredefinedSettings.get(metricId);
            JaxbGetMetricCompactDetails proxyDefaultMetricSettings = proxyDefaultSettings.get(metricId);
            Map<String, JaxbGetMetricCompactDetails> metricSpecificSettings = instanceSpecificSettings.get(metricId);
            // Compared once per metric, outside the instance loop; see isSettingsEqual for which
            // fields count.
            boolean defaultSettingsEqual = isSettingsEqual(mainDefaultMetricSettings, proxyDefaultMetricSettings);
            List<String> instancesForProxyDefaultSettingsAppliance = new ArrayList<>();
            Iterator<String> instancesIter = nodeInstances.iterator();
            instancesLoop: while (instancesIter.hasNext()) {
                String instanceId = instancesIter.next();
                // An instance's own settings win for that instance, whatever the defaults
                // comparison says.
                if (metricSpecificSettings != null && metricSpecificSettings.get(instanceId) != null) { // we have instance-specific metric settings
                    JaxbGetMetricCompactDetails metricInstanceSpecificSettings = metricSpecificSettings.get(instanceId);
                    // insert to schema & skip to next instance
                    if (instanceId.equals("88")) {
                        insertMetricSettingsToSchema(metricInstanceSpecificSettings, proxyId);
                    } else {
                        insertMetricSettingsToSchema(metricInstanceSpecificSettings, ProxyDistributor.getMainInstanceIdByProxyInstanceId(instanceId, proxyId));
                    }
                    continue instancesLoop;
                }
                // if we got here, no instance-specific settings found
                // if default settings on proxy are equal to main, we should do nothing
                // else - we must apply proxy default settings to each instance
                if (defaultSettingsEqual) {
                    // settings are automatically the same.. nothing to do here
                } else {
                    // Instance "88" gets the proxy defaults in the schema under proxyId, but it is
                    // not added to the list of instances that the proxy message targets.
                    if (instanceId.equals("88")) {
                        insertMetricSettingsToSchema(proxyDefaultMetricSettings, proxyId);
                    } else {
                        insertMetricSettingsToSchema(proxyDefaultMetricSettings, ProxyDistributor.getMainInstanceIdByProxyInstanceId(instanceId, proxyId));
                        // The mapping is looked up again, so the list holds main instance ids; for
                        // example, proxy "17" mapped to main "1017" adds "1017".
                        instancesForProxyDefaultSettingsAppliance.add(ProxyDistributor.getMainInstanceIdByProxyInstanceId(instanceId, proxyId));
                    }
                }
            } // end of instancesLoop while

            // distribute same metric description to proxy if needed
            if (defaultSettingsEqual) {
                // automatically equal, we need to do nothing here
            } else {
                // The indicator type decides the message shape. A type starting with "PARENT" also
                // carries its sons' settings, "SON" is left to its parent, and any other type is
                // sent on its own.
                String indicatorType = proxyDefaultMetricSettings.getINDICATORTYPE();
                if (indicatorType.startsWith("PARENT")) {
                    // Only the entry for metricId is read from the returned map. The main and
                    // proxy defaults of each listed son are collected for the combined messages.
                    Map<String, List<String>> sonMetricsList = OperatorBasic.buildSonMetricIds(metricId);
                    // build rest settings for this function
                    Map<String, JaxbGetMetricCompactDetails> sonMainMetricsSettings = new HashMap<>();
                    Map<String, JaxbGetMetricCompactDetails> sonProxyMetricsSettings = new HashMap<>();
                    Iterator<String> sonsIter = sonMetricsList.get(metricId).iterator();
                    while (sonsIter.hasNext()) {
                        String sonMetricId = sonsIter.next();
                        sonMainMetricsSettings.put(sonMetricId, mainDefaultPredefinedSettings.get(sonMetricId));
                        sonProxyMetricsSettings.put(sonMetricId, proxyDefaultSettings.get(sonMetricId));
                    }
                    // send proxy default settings to proxy instances
                    JaxbAlertsTabRequest message = ProxyMessageFactory.createCombinedSettingsProxyMessage(
                        proxyDefaultMetricSettings,
                        metricTechnologies.get(metricId),
                        sonMetricsList,
                        sonProxyMetricsSettings,
                        true,
                        true);
                    // if needed..
                    if (instancesForProxyDefaultSettingsAppliance.size() > 0) {
                        // The affected instances are joined into one instance id string, so a
                        // single message covers all of them. With no affected instances, only
                        // main's defaults are sent.
                        message.setInstanceId(Utils.getStringFromList(instancesForProxyDefaultSettingsAppliance, true));
                        Document requestDocument = ProxyMessageFactory.getProxyRequestDocument(message);
                        ProxyDistributor.distributeToProxyByProxyId(Integer.parseInt(proxyId), requestDocument);
                    }
                    // send main default settings to proxy
                    message = ProxyMessageFactory.createCombinedSettingsProxyMessage(
                        mainDefaultMetricSettings,
                        metricTechnologies.get(metricId),
                        sonMetricsList,
                        sonMainMetricsSettings,
                        true,
                        true);
                    // Main defaults are sent for every metric whose defaults differ, with instance
                    // id "-99", to this proxy only.
                    message.setInstanceId("-99");
                    Document requestDocument = ProxyMessageFactory.getProxyRequestDocument(message);
                    ProxyDistributor.distributeToProxyByProxyId(Integer.parseInt(proxyId), requestDocument);
                } else if (indicatorType.equals("SON")) {
                    // do nothing here, we handle parent only and distribute same settings to sons if needed
                    continue metricsLoop;
                } else { // regular metric, not parent-son
                    // send proxy default settings to proxy instances
                    JaxbAlertsTabRequest message = ProxyMessageFactory.createCombinedSettingsProxyMessage(
                        proxyDefaultMetricSettings,
                        metricTechnologies.get(metricId),
                        null,
                        null,
                        true,
                        true);
                    // if needed..
                    if (instancesForProxyDefaultSettingsAppliance.size() > 0) {
                        message.setInstanceId(Utils.getStringFromList(instancesForProxyDefaultSettingsAppliance, true));
                        Document requestDocument = ProxyMessageFactory.getProxyRequestDocument(message);
                        ProxyDistributor.distributeToProxyByProxyId(Integer.parseInt(proxyId), requestDocument);
                    }
                    // send main default settings to proxy
                    message = ProxyMessageFactory.createCombinedSettingsProxyMessage(
                        mainDefaultMetricSettings,
                        metricTechnologies.get(metricId),
                        null,
                        null,
                        true,
                        true);
                    message.setInstanceId("-99");
                    Document requestDocument = ProxyMessageFactory.getProxyRequestDocument(message);
                    ProxyDistributor.distributeToProxyByProxyId(Integer.parseInt(proxyId), requestDocument);

                }
            }
        } // end of metricsLoop while

    }

    /**
     * Copies instance-specific actions of metrics that existed on main before the attach, writing
     * each action under its main instance id, or under proxyId for instance "88". Unlike the
     * settings step, nothing is compared with main's defaults and no message is sent back to the
     * proxy. Action rows for instance -99 are not read here.
     */
    private void insertProxyInstancesSpecificMetricsActionsSettings() throws PssInternalException {
        Hashtable<String, String> parameters = new Hashtable<>();
        instanceSpecificActionSettings = new HashMap<>();
        parameters.put("INSTANCE_ID_CONDITION", "INSTANCE_ID != -99");
        List<Element> instanceActionSettingsRows = sendQueryRequestToProxyPW(proxyId, "getPredefinedMetricsActionSetting", parameters);
        Iterator<Element> actionSettingsRowsIterator = instanceActionSettingsRows.iterator();
        while (actionSettingsRowsIterator.hasNext()) {
            Element row = actionSettingsRowsIterator.next();
            String metricId = row.getChildText(INDICATOR_ID);
            String instanceId = row.getChildText(INSTANCE_ID);
            JaxbGetMetricActionsDetails actionSettingsContainer = buildActionSettingsContainer(row);
            Map<String, List<JaxbGetMetricActionsDetails>> metricActions = instanceSpecificActionSettings.get(metricId);
            if (metricActions == null) {
                metricActions = new HashMap<>();
                instanceSpecificActionSettings.put(metricId, metricActions);
            }
            List<JaxbGetMetricActionsDetails> metricInstanceActions = metricActions.get(instanceId);
            if (metricInstanceActions == null) {
                metricInstanceActions = new ArrayList<>();
                metricActions.put(instanceId, metricInstanceActions);
            }
            metricInstanceActions.add(actionSettingsContainer);
        }
        Iterator<String> metricsIter = instanceSpecificActionSettings.keySet().iterator();
        while (metricsIter.hasNext()) {
            String metricId = metricsIter.next();
            // Actions of metrics new to main were already imported by
            // insertMissingPredefinedMetricsActions.
            if (!existingIndicators.contains(metricId)) {
                continue;
            }
            Map<String, List<JaxbGetMetricActionsDetails>> metricSpecificActionSettings = instanceSpecificActionSettings.get(metricId);
            Iterator<String> instancesIter = metricSpecificActionSettings.keySet().iterator();
            while (instancesIter.hasNext()) {
                String instanceId = instancesIter.next();
                List<JaxbGetMetricActionsDetails> metricInstanceSpecificActionSettings = metricSpecificActionSettings.get(instanceId);
                Iterator<JaxbGetMetricActionsDetails> actionsIter = metricInstanceSpecificActionSettings.iterator();
                while (actionsIter.hasNext()) {
                    JaxbGetMetricActionsDetails action = actionsIter.next();
                    if (instanceId.equals("88")) {
                        insertMetricActionSettingsToSchema(action, proxyId, metricId);
                    } else {
                        // The metric id is passed separately because the action container holds no
                        // indicator id.
                        insertMetricActionSettingsToSchema(action, ProxyDistributor.getMainInstanceIdByProxyInstanceId(instanceId, proxyId), metricId);
                    }
                }
            }
        }
    }

    /**
     * Copies every proxy instance-settings row into main, one insert per row, with no check for
     * existing rows.
     */
    private void insertInstanceSettings() throws PssInternalException {
        Hashtable<String, String> parameters = new Hashtable<>();
        List<Element> instanceSettingsRows = sendQueryRequestToProxyPW(proxyId, "getInstanceSettings", parameters);
        Iterator<Element> instanceSettingsIterator = instanceSettingsRows.iterator();
        while (instanceSettingsIterator.hasNext()) {
            Element row = instanceSettingsIterator.next();
            insertInstanceSettingsToSchema(row);
        }
    }

    /**
     * Clears instance settings, action settings, metric settings and relations before the
     * definitions they refer to by indicator id, and clears this proxy's node combinations last.
     */
    private void cleanSettingsTables() throws PssInternalException {
        Utils.getLogger().fine("Cleaning instances settings");
        cleanInstancesSettingsFromSchema();
        Utils.getLogger().fine("Cleaning metric action settings");
        cleanMetricActionSettingsFromSchema();
        Utils.getLogger().fine("Cleaning metric settings");
        cleanMetricSettingsFromSchema();
        Utils.getLogger().fine("Cleaning parent metric relations");
        cleanMetricRelationsFromSchema();
        Utils.getLogger().fine("Cleaning metric definitions");
        cleanMetricDefinitionsFromSchema();
        Utils.getLogger().fine("Removing nodes combinations");
        removeProxyNodeCombinationsFromSchema();
    }

    /**
     * proxyId is appended to the proxy's instances because some settings and action rows are
     * stored with proxyId as their instance id. The whole list is joined once and used by every
     * removal.
     */
    private void removeProxySpecificSettings() throws PssInternalException {
        List<String> proxyInstances = ProxyDistributor.getProxyInstancesAndEnvironments(proxyId);
        proxyInstances.add(proxyId);
        String proxyInstancesListString = Utils.getStringFromList(proxyInstances, true);
        Utils.getLogger().fine("Removing proxy specific instance settings");
        removeInstanceSettingsFromSchema(proxyInstancesListString);
        Utils.getLogger().fine("Removing proxy specific action settings");
        removeInstanceActionSettingsFromSchema(proxyInstancesListString);
        Utils.getLogger().fine("Removing proxy specific metric settings");
        removeInstanceMetricSettingsFromSchema(proxyInstancesListString);
        Utils.getLogger().fine("Removing nodes combinations");
        removeProxyNodeCombinationsFromSchema();
    }

    // SQL's
    private void cleanInstancesSettingsFromSchema() throws PssInternalException {
        // Each helper relies on the I3DbQuery constructor to run the named statement; the object
        // is not kept.
        new I3DbQuery("CleanInstancesSettings", "in_alerts_settings.xml");
    }

    private void cleanMetricActionSettingsFromSchema() throws PssInternalException {
        new I3DbQuery("CleanMetricActionSettings", "in_alerts_settings.xml");
    }

    private void cleanMetricSettingsFromSchema() throws PssInternalException {
        new I3DbQuery("CleanMetricSettings", "in_alerts_settings.xml");
    }

    private void cleanMetricRelationsFromSchema() throws PssInternalException {
        new I3DbQuery("CleanMetricRelations", "in_alerts_settings.xml");
    }

    private void cleanMetricDefinitionsFromSchema() throws PssInternalException {
        new I3DbQuery("CleanMetricDefinitions", "in_alerts_settings.xml");
    }

    /**
     * INSTANCES_LIST is the joined string from removeProxySpecificSettings; this helper and the
     * two below share that format.
     */
    private void removeInstanceSettingsFromSchema(String instancesList) throws PssInternalException {
        Hashtable<String, String> parameters = new Hashtable<>();
        parameters.put("INSTANCES_LIST", instancesList);
        new I3DbQuery("DeleteInstanceSettingsByInstanceId", "in_alerts_settings.xml", parameters);
    }

    private void removeInstanceActionSettingsFromSchema(String instancesList) throws PssInternalException {
        Hashtable<String, String> parameters = new Hashtable<>();
        parameters.put("INSTANCES_LIST", instancesList);
        new I3DbQuery("DeleteInstanceActionSettingsByInstanceId", "in_alerts_settings.xml", parameters);
    }

    private void removeInstanceMetricSettingsFromSchema(String instancesList) throws PssInternalException {
        Hashtable<String, String> parameters = new Hashtable<>();
        parameters.put("INSTANCES_LIST", instancesList);
        new I3DbQuery("DeleteInstanceMetricSettingsByInstanceId", "in_alerts_settings.xml", parameters);
    }

    /**
     * Used by both detach paths, keyed by this manager's proxyId.
     */
    private void removeProxyNodeCombinationsFromSchema() throws PssInternalException {
        Hashtable<String, String> parameters = new Hashtable<>();
        parameters.put("PROXY_ID", proxyId);
        new I3DbQuery("DeleteNodeCombinationsByProxyId", "in_alerts_settings.xml", parameters);
    }

    /**
     * When newMetricId is given it replaces the row's id, which renumbers UDFs. Single quotes in
     * the name, explanation and API are doubled for SQL text; for example "it's" becomes "it''s".
     * Every listed child must be present, because Hashtable rejects null values and replaceAll
     * cannot run on a null.
     */
    private void insertMetricDefinitionToSchema(Element row, String newMetricId) throws PssInternalException {
        Hashtable<String, String> parameters = new Hashtable<>();
        String metricId;
        if (newMetricId != null) {
            metricId = newMetricId;
        } else {
            metricId = row.getChildText(INDICATOR_ID);
        }
        parameters.put(INDICATOR_ID, metricId);
        parameters.put(GROUP_ID, row.getChildText(GROUP_ID));
        parameters.put(INDICATOR_NAME, row.getChildText(INDICATOR_NAME).replaceAll("'", "''"));
        parameters.put(TECHNOLOGY_ID, row.getChildText(TECHNOLOGY_ID));
        parameters.put(PRODUCT_TYPE, row.getChildText(PRODUCT_TYPE));
        parameters.put(INSTALLATION_TYPE, row.getChildText(INSTALLATION_TYPE));
        parameters.put(EXPLANATION, row.getChildText(EXPLANATION).replaceAll("'", "''"));
        parameters.put(INDICATOR_TYPE, row.getChildText(INDICATOR_TYPE));
        parameters.put(INDICATOR_SONS, row.getChildText(INDICATOR_SONS));
        parameters.put(IS_LIST, row.getChildText(IS_LIST));
        parameters.put(DATA_SOURCE, row.getChildText(DATA_SOURCE));
        parameters.put(API, row.getChildText(API).replaceAll("'", "''"));
        parameters.put(ENABLE_SAMPLING_RATE, row.getChildText(ENABLE_SAMPLING_RATE));
        parameters.put(ENABLE_SAMPLING_PERIOD, row.getChildText(ENABLE_SAMPLING_PERIOD));
        parameters.put(ENABLE_THRESHOLDS, row.getChildText(ENABLE_THRESHOLDS));
        parameters.put(REVERSED_THRESHOLD, row.getChildText(REVERSED_THRESHOLD));
        parameters.put(MIN_THRESHOLD, row.getChildText(MIN_THRESHOLD));
        parameters.put(MAX_THRESHOLD, row.getChildText(MAX_THRESHOLD));
        parameters.put(METRIC_UNITS_TEXT_ID, row.getChildText(METRIC_UNITS_TEXT_ID));
        parameters.put(ENABLE_MIN_VALUE, row.getChildText(ENABLE_MIN_VALUE));
        parameters.put(MIN_VALUE_TEXT_ID, row.getChildText(MIN_VALUE_TEXT_ID));
        parameters.put(ENABLE_FILTERING_LISTS, row.getChildText(ENABLE_FILTERING_LISTS));
        parameters.put(VER, proxyVersion);
        new I3DbQuery("InsertMetricDefinition", "in_alerts_settings.xml", parameters);
    }

    /**
     * Ids are used as the proxy has them; relations are not translated through udfMetricsMapping.
     */
    private void insertMetricRelationToSchema(Element row) throws PssInternalException {
        Hashtable<String, String> parameters = new Hashtable<>();
        parameters.put(PARENT_INDICATOR_ID, row.getChildText(PARENT_INDICATOR_ID));
        parameters.put(SON_INDICATOR_ID, row.getChildText(SON_INDICATOR_ID));
        parameters.put(VER, proxyVersion);
        new I3DbQuery("InsertMetricRelation", "in_alerts_settings.xml", parameters);
    }

    /**
     * The instance id is chosen as follows. -99 is kept as is. Any other instance becomes proxyId
     * when the metric id starts with "2090", and otherwise becomes the mapped main instance id.
     * For example, metric "2090123" on instance "17" is stored under proxyId, while metric "1500"
     * on instance "17" uses getMainInstanceIdByProxyInstanceId("17", proxyId). The prefix is
     * tested on the id after any renumbering.
     */
    private void insertMetricSettingsToSchema(Element row, String newMetricId) throws PssInternalException {
        Hashtable<String, String> parameters = new Hashtable<>();
        String metricId;
        if (newMetricId != null) {
            metricId = newMetricId;
        } else {
            metricId = row.getChildText(INDICATOR_ID);
        }
        String instanceId = row.getChildText(INSTANCE_ID);
        parameters.put(INDICATOR_ID, metricId);
        if (metricId.startsWith("2090")) {
            if (instanceId.equals("-99")) {
                parameters.put(INSTANCE_ID, instanceId);
            } else {
                parameters.put(INSTANCE_ID, proxyId);
            }
        } else {
            if (instanceId.equals("-99")) {
                parameters.put(INSTANCE_ID, instanceId);
            } else {
                parameters.put(INSTANCE_ID, ProxyDistributor.getMainInstanceIdByProxyInstanceId(instanceId, proxyId));
            }
        }
        parameters.put(SAMPLING_RATE, row.getChildText(SAMPLING_RATE));
        parameters.put(SAMPLING_PERIOD, row.getChildText(SAMPLING_PERIOD));
        parameters.put(DISPLAY_TYPE, row.getChildText(DISPLAY_TYPE));
        parameters.put(WARNING_THRESHOLD, row.getChildText(WARNING_THRESHOLD));
        parameters.put(CRITICAL_THRESHOLD, row.getChildText(CRITICAL_THRESHOLD));
        parameters.put(MIN_VALUE_TO_SAMPLE, row.getChildText(MIN_VALUE_TO_SAMPLE));
        parameters.put(INCLUDE_LIST, row.getChildText(INCLUDE_LIST));
        parameters.put(EXCLUDE_LIST, row.getChildText(EXCLUDE_LIST));
        parameters.put(TIMING_BASE, row.getChildText(TIMING_BASE));
        parameters.put(IS_ENABLED, row.getChildText(IS_ENABLED));
        parameters.put(IGNORE_PLANNED_DOWNTIME, row.getChildText(IGNORE_PLANNED_DOWNTIME));
        parameters.put(IGNORE_ACTUAL_DOWNTIME, row.getChildText(IGNORE_ACTUAL_DOWNTIME));
        parameters.put(VER, proxyVersion);
        new I3DbQuery("InsertFullMetricSettings", "in_alerts_settings.xml", parameters);
    }

    /**
     * The instance id is already resolved by the caller and is used as given. The delete statement
     * runs with the same parameters before the insert; the Element overload only inserts.
     */
    private void insertMetricSettingsToSchema(JaxbGetMetricCompactDetails container, String instanceId) throws PssInternalException {
        Hashtable<String, String> parameters = new Hashtable<>();
        parameters.put(INDICATOR_ID, container.getINDICATORID());
        parameters.put(INSTANCE_ID, instanceId);
        parameters.put(SAMPLING_RATE, container.getSAMPLINGRATE());
        parameters.put(SAMPLING_PERIOD, container.getSAMPLINGPERIOD());
        parameters.put(DISPLAY_TYPE, container.getDISPLAYTYPE());
        parameters.put(WARNING_THRESHOLD, container.getWARNINGTHRESHOLD());
        parameters.put(CRITICAL_THRESHOLD, container.getCRITICALTHRESHOLD());
        parameters.put(MIN_VALUE_TO_SAMPLE, container.getMINVALUETOSAMPLE());
        parameters.put(INCLUDE_LIST, container.getINCLUDELIST());
        parameters.put(EXCLUDE_LIST, container.getEXCLUDELIST());
        parameters.put(TIMING_BASE, container.getTIMINGBASE());
        parameters.put(IS_ENABLED, container.getISENABLED());
        parameters.put(IGNORE_PLANNED_DOWNTIME, container.getIGNOREPLANNEDDOWNTIME());
        parameters.put(IGNORE_ACTUAL_DOWNTIME, container.getIGNOREACTUALDOWNTIME());
        parameters.put(VER, proxyVersion);
        new I3DbQuery("DeleteFullMetricSettings", "in_alerts_settings.xml", parameters);
        new I3DbQuery("InsertFullMetricSettings", "in_alerts_settings.xml", parameters);
    }

    /**
     * Instance ids are resolved by the same rules as the Element overload of
     * insertMetricSettingsToSchema. The action text has its single quotes doubled for SQL, so
     * "it's" is stored from "it''s".
     */
    private void insertMetricActionSettingsToSchema(Element row, String newMetricId) throws PssInternalException {
        Hashtable<String, String> parameters = new Hashtable<>();
        String metricId;
        if (newMetricId != null) {
            metricId = newMetricId;
        } else {
            metricId = row.getChildText(INDICATOR_ID);
        }
        String instanceId = row.getChildText(INSTANCE_ID);
        parameters.put(INDICATOR_ID, metricId);
        if (metricId.startsWith("2090")) {
            if (instanceId.equals("-99")) {
                parameters.put(INSTANCE_ID, instanceId);
            } else {
                parameters.put(INSTANCE_ID, proxyId);
            }
        } else {
            if (instanceId.equals("-99")) {
                parameters.put(INSTANCE_ID, instanceId);
            } else {
                parameters.put(INSTANCE_ID, ProxyDistributor.getMainInstanceIdByProxyInstanceId(instanceId, proxyId));
            }
        }
        parameters.put(ACTION_TYPE, row.getChildText(ACTION_TYPE));
        parameters.put(ALERT_STATUS, row.getChildText(ALERT_STATUS));
        parameters.put(LASTING_PERIOD, row.getChildText(LASTING_PERIOD));
        parameters.put(PARAMETERS, row.getChildText(PARAMETERS));
        String text = row.getChildText(TEXT);
        text = new EnhancedString(text).replaceAll("'", "''");
        parameters.put(TEXT, text);
        parameters.put(VER, proxyVersion);
        new I3DbQuery("InsertFullMetricAction", "in_alerts_settings.xml", parameters);
    }

    /**
     * The text is inserted exactly as it is held in the container, which was built with quotes
     * already replaced by "&#146;". No further quote doubling happens here.
     */
    private void insertMetricActionSettingsToSchema(JaxbGetMetricActionsDetails container, String instanceId, String metricId) throws PssInternalException {
        // The text arrives already rewritten by buildActionSettingsContainer, and LASTING_PERIOD
        // is filled from the container's LASTING value.
        Hashtable<String, String> parameters = new Hashtable<>();
        parameters.put(INDICATOR_ID, metricId);
        parameters.put(INSTANCE_ID, instanceId);
        parameters.put(ACTION_TYPE, container.getACTIONTYPE());
        parameters.put(ALERT_STATUS, container.getALERTSTATUS());
        parameters.put(LASTING_PERIOD, container.getLASTING());
        parameters.put(PARAMETERS, container.getPARAMETERS());
        parameters.put(TEXT, container.getTEXT());
        parameters.put(VER, proxyVersion);
        new I3DbQuery("InsertFullMetricAction", "in_alerts_settings.xml", parameters);
    }

    /**
     * Unlike the metric inserts, no instance id is kept as it stands; every id goes through the
     * main-instance mapping for this proxy.
     */
    private void insertInstanceSettingsToSchema(Element row) throws PssInternalException {
        Hashtable<String, String> parameters = new Hashtable<>();
        String instanceId = row.getChildText(INSTANCE_ID);
        parameters.put(INSTANCE_ID, ProxyDistributor.getMainInstanceIdByProxyInstanceId(instanceId, proxyId));
        parameters.put(DEFAULT_MAIL, row.getChildText(DEFAULT_MAIL));
        new I3DbQuery("insertAlertsInstanceSettings", "in_alerts_settings.xml", parameters);
    }

    /**
     * KEYMETRIC is derived rather than read: it is "true" only when DISPLAY_TYPE is exactly "2",
     * so "2" gives "true" and "1" gives "false". DISPLAY_TYPE must be present, since equals is
     * called on it. LEVEL is proxyVersion, not a value from the row.
     */
    private JaxbGetMetricCompactDetails buildSettingsContainer(Element row) throws PssInternalException {
        JaxbGetMetricCompactDetails settingsContainer = new JaxbGetMetricCompactDetails();
        String displayType = row.getChildText(DISPLAY_TYPE);
        String keyMetric = "false";
        if (displayType.equals("2")) {
            keyMetric = "true";
        }
        settingsContainer.setINDICATORID(row.getChildText(INDICATOR_ID));
        settingsContainer.setINDICATORNAME(row.getChildText(INDICATOR_NAME));
        settingsContainer.setSAMPLINGRATE(row.getChildText(SAMPLING_RATE));
        settingsContainer.setSAMPLINGPERIOD(row.getChildText(SAMPLING_PERIOD));
        settingsContainer.setDISPLAYTYPE(displayType);
        settingsContainer.setKEYMETRIC(keyMetric);
        settingsContainer.setWARNINGTHRESHOLD(row.getChildText(WARNING_THRESHOLD));
        settingsContainer.setCRITICALTHRESHOLD(row.getChildText(CRITICAL_THRESHOLD));
        settingsContainer.setMINVALUETOSAMPLE(row.getChildText(MIN_VALUE_TO_SAMPLE));
        settingsContainer.setINCLUDELIST(row.getChildText(INCLUDE_LIST));
        settingsContainer.setEXCLUDELIST(row.getChildText(EXCLUDE_LIST));
        settingsContainer.setTIMINGBASE(row.getChildText(TIMING_BASE));
        settingsContainer.setISENABLED(row.getChildText(IS_ENABLED));
        settingsContainer.setIGNOREPLANNEDDOWNTIME(row.getChildText(IGNORE_PLANNED_DOWNTIME));
        settingsContainer.setIGNOREACTUALDOWNTIME(row.getChildText(IGNORE_ACTUAL_DOWNTIME));
        settingsContainer.setINDICATORTYPE(row.getChildText(INDICATOR_TYPE));
        settingsContainer.setLEVEL(proxyVersion);
        return settingsContainer;
    }

    /**
     * Unlike the Element overload, KEYMETRIC is read from the KEY_METRIC column, so main's value
     * is used as stored. LEVEL is still proxyVersion.
     */
    private JaxbGetMetricCompactDetails buildSettingsContainer(I3DbQuery query) throws PssInternalException {
        JaxbGetMetricCompactDetails settingsContainer = new JaxbGetMetricCompactDetails();
        settingsContainer = new JaxbGetMetricCompactDetails();
        settingsContainer.setINDICATORID(query.getCurrentRowColumnValue(INDICATOR_ID));
        settingsContainer.setINDICATORNAME(query.getCurrentRowColumnValue(INDICATOR_NAME));
        settingsContainer.setSAMPLINGRATE(query.getCurrentRowColumnValue(SAMPLING_RATE));
        settingsContainer.setSAMPLINGPERIOD(query.getCurrentRowColumnValue(SAMPLING_PERIOD));
        settingsContainer.setDISPLAYTYPE(query.getCurrentRowColumnValue(DISPLAY_TYPE));
        settingsContainer.setKEYMETRIC(query.getCurrentRowColumnValue(KEY_METRIC));
        settingsContainer.setWARNINGTHRESHOLD(query.getCurrentRowColumnValue(WARNING_THRESHOLD));
        settingsContainer.setCRITICALTHRESHOLD(query.getCurrentRowColumnValue(CRITICAL_THRESHOLD));
        settingsContainer.setMINVALUETOSAMPLE(query.getCurrentRowColumnValue(MIN_VALUE_TO_SAMPLE));
        settingsContainer.setINCLUDELIST(query.getCurrentRowColumnValue(INCLUDE_LIST));
        settingsContainer.setEXCLUDELIST(query.getCurrentRowColumnValue(EXCLUDE_LIST));
        settingsContainer.setTIMINGBASE(query.getCurrentRowColumnValue(TIMING_BASE));
        settingsContainer.setISENABLED(query.getCurrentRowColumnValue(IS_ENABLED));
        settingsContainer.setIGNOREPLANNEDDOWNTIME(query.getCurrentRowColumnValue(IGNORE_PLANNED_DOWNTIME));
        settingsContainer.setIGNOREACTUALDOWNTIME(query.getCurrentRowColumnValue(IGNORE_ACTUAL_DOWNTIME));
        settingsContainer.setINDICATORTYPE(query.getCurrentRowColumnValue(INDICATOR_TYPE));
        settingsContainer.setLEVEL(proxyVersion);
        return settingsContainer;
    }

    /**
     * Builds the action container from a proxy row; LEVEL is proxyVersion.
     */
    private JaxbGetMetricActionsDetails buildActionSettingsContainer(Element row) throws PssInternalException {
        JaxbGetMetricActionsDetails actionSettingsContainer = new JaxbGetMetricActionsDetails();
        actionSettingsContainer.setACTIONTYPE(row.getChildText(ACTION_TYPE));
        actionSettingsContainer.setALERTSTATUS(row.getChildText(ALERT_STATUS));
        actionSettingsContainer.setLASTING(row.getChildText(LASTING_PERIOD));
        actionSettingsContainer.setPARAMETERS(row.getChildText(PARAMETERS));
        String text = row.getChildText(TEXT);
        // Quotes are replaced by "&#146;" in the text held for proxy messages, rather than doubled
        // as in the SQL inserts.
        text = new EnhancedString(text).replaceAll("'", "&#146;");
        actionSettingsContainer.setTEXT(text);
        actionSettingsContainer.setLEVEL(proxyVersion);
        return actionSettingsContainer;
    }

    /**
     * Differs from the Element overload in one respect: LEVEL comes from the row's VER column
     * rather than from proxyVersion.
     */
    private JaxbGetMetricActionsDetails buildActionSettingsContainer(I3DbQuery query) throws PssInternalException {
        JaxbGetMetricActionsDetails actionSettingsContainer = new JaxbGetMetricActionsDetails();
        actionSettingsContainer.setACTIONTYPE(query.getCurrentRowColumnValue(ACTION_TYPE));
        actionSettingsContainer.setALERTSTATUS(query.getCurrentRowColumnValue(ALERT_STATUS));
        actionSettingsContainer.setLASTING(query.getCurrentRowColumnValue(LASTING_PERIOD));
        actionSettingsContainer.setPARAMETERS(query.getCurrentRowColumnValue(PARAMETERS));
        String text = query.getCurrentRowColumnValue(TEXT);
        text = new EnhancedString(text).replaceAll("'", "&#146;");
        actionSettingsContainer.setTEXT(text);
        actionSettingsContainer.setLEVEL(query.getCurrentRowColumnValue(VER));
        return actionSettingsContainer;
    }

    /**
     * Compares twelve setting fields with equals and ignores id, name, key-metric flag, type and
     * level. For example, two settings equal everywhere except WARNINGTHRESHOLD "80" against "90"
     * return false. A null field in the first argument throws NullPointerException; a null field
     * in the second only makes the result false.
     */
    private boolean isSettingsEqual(JaxbGetMetricCompactDetails one, JaxbGetMetricCompactDetails two) {
        if (one.getCRITICALTHRESHOLD().equals(two.getCRITICALTHRESHOLD()) && one.getDISPLAYTYPE().equals(two.getDISPLAYTYPE()) && one.getEXCLUDELIST().equals(two.getEXCLUDELIST())
            && one.getIGNOREACTUALDOWNTIME().equals(two.getIGNOREACTUALDOWNTIME()) && one.getIGNOREPLANNEDDOWNTIME().equals(two.getIGNOREPLANNEDDOWNTIME())
            && one.getINCLUDELIST().equals(two.getINCLUDELIST()) && one.getISENABLED().equals(two.getISENABLED()) && one.getMINVALUETOSAMPLE().equals(two.getMINVALUETOSAMPLE())
            && one.getSAMPLINGPERIOD().equals(two.getSAMPLINGPERIOD()) && one.getSAMPLINGRATE().equals(two.getSAMPLINGRATE()) && one.getTIMINGBASE().equals(two.getTIMINGBASE())
            && one.getWARNINGTHRESHOLD().equals(two.getWARNINGTHRESHOLD())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * For a self attach, reads general, mail, SNMP and MOM values through
     * AlertsRegistry.getProxyValue and stores them in main's settings objects.
     */
    private void copyProxyRegistryToMain() throws PssInternalException {
        String historicalTimePeriod = AlertsRegistry.getProxyValue(HISTORICAL_TIME_PERIOD);
        String maxRowsToRetrieve = AlertsRegistry.getProxyValue(MAX_ROWS_TO_RETRIEVE);
        AlertsRegistry.getGeneralSettings().setHistoricalTimePeriod(historicalTimePeriod);
        AlertsRegistry.getGeneralSettings().setMaxRowsToRetrieve(maxRowsToRetrieve);

        String runMail = AlertsRegistry.getProxyValue(RUN_MAIL);
        String mailServer = AlertsRegistry.getProxyValue(MAIL_SERVER);
        String mailFrom = AlertsRegistry.getProxyValue(MAIL_FROM);
        AlertsRegistry.getMailSettings().setRunMail(runMail);
        AlertsRegistry.getMailSettings().setMailServer(mailServer);
        AlertsRegistry.getMailSettings().setEmailFrom(mailFrom);

        String runSnmp = AlertsRegistry.getProxyValue(RUN_SNMP);
        String snmpPort = AlertsRegistry.getProxyValue(SNMP_PORT);
        String snmpVersion = AlertsRegistry.getProxyValue(SNMP_VERSION);
        String snmpTrapPort = AlertsRegistry.getProxyValue(SNMP_TRAP_PORT);
        String snmpTrapVersion = AlertsRegistry.getProxyValue(SNMP_TRAP_VERSION);
        String snmpTrapHost = AlertsRegistry.getProxyValue(SNMP_TRAP_HOST);
        AlertsRegistry.getSNMPSettings().setRunSNMP(runSnmp);
        AlertsRegistry.getSNMPSettings().setPort(snmpPort);
        AlertsRegistry.getSNMPSettings().setVersion(snmpVersion);
        AlertsRegistry.getSNMPSettings().setTrapPort(snmpTrapPort);
        AlertsRegistry.getSNMPSettings().setTrapVersion(snmpTrapVersion);
        AlertsRegistry.getSNMPSettings().setTrapHost(snmpTrapHost);

        String runMom = AlertsRegistry.getProxyValue(RUN_MOM);
        String momStatus = AlertsRegistry.getProxyValue(MOM_STATUS);
        String momForwardee = AlertsRegistry.getProxyValue(MOM_FORWARDEE);
        String momDomain = AlertsRegistry.getProxyValue(MOM_DOMAIN);
        String momUsername = AlertsRegistry.getProxyValue(MOM_USERNAME);
        String momPassword = AlertsRegistry.getProxyValue(MOM_PASSWORD);
        String momServer = AlertsRegistry.getProxyValue(MOM_SERVER);
        String momGuid = AlertsRegistry.getProxyValue(MOM_GUID);
        AlertsRegistry.getMOMSettings().setRunMOM(runMom);
        AlertsRegistry.getMOMSettings().setForwardee(momForwardee);
        AlertsRegistry.getMOMSettings().setDomain(momDomain);
        AlertsRegistry.getMOMSettings().setUsername(momUsername);
        AlertsRegistry.getMOMSettings().setPassword(momPassword);
        AlertsRegistry.getMOMSettings().setServer(momServer);
        AlertsRegistry.getMOMSettings().setGuid(momGuid);
        // An empty status becomes 0; any other value must parse as an int, or
        // NumberFormatException is thrown.
        if (momStatus.equals("")) {
            AlertsRegistry.getMOMSettings().setStatus(0);
        } else {
            AlertsRegistry.getMOMSettings().setStatus(Integer.parseInt(momStatus));
        }
    }

    /**
     * Sends four messages to this proxy only, in a fixed order: general, mail, SNMP and MOM.
     * Numeric MOM values are converted with String.valueOf before the MOM message is built.
     */
    private void copyMainRegistryToProxy() throws PssInternalException {
        String historicalTimePeriod = AlertsRegistry.getGeneralSettings().getHistoricalTimePeriod();
        String maxRowsToRetrieve = AlertsRegistry.getGeneralSettings().getMaxRowsToRetrieve();
        JaxbAlertsSimpleRequest proxyRequest = ProxyMessageFactory.createGeneralSettingsUpdateProxyRequest(historicalTimePeriod, maxRowsToRetrieve);
        Document proxyRequestDocument = ProxyMessageFactory.getProxyRequestDocument(proxyRequest);
        ProxyDistributor.distributeToProxyByProxyId(Integer.parseInt(proxyId), proxyRequestDocument);

        String runMail = AlertsRegistry.getMailSettings().getRunMail();
        String mailServer = AlertsRegistry.getMailSettings().getMailServer();
        String emailFrom = AlertsRegistry.getMailSettings().getEmailFrom();
        proxyRequest = ProxyMessageFactory.createMailSettingsUpdateProxyRequest(runMail, mailServer, emailFrom);
        proxyRequestDocument = ProxyMessageFactory.getProxyRequestDocument(proxyRequest);
        ProxyDistributor.distributeToProxyByProxyId(Integer.parseInt(proxyId), proxyRequestDocument);

        String runSnmp = AlertsRegistry.getSNMPSettings().getRunSNMP();
        String snmpPort = AlertsRegistry.getSNMPSettings().getPort();
        String snmpVersion = AlertsRegistry.getSNMPSettings().getVersion();
        String snmpTrapPort = AlertsRegistry.getSNMPSettings().getTrapPort();
        String snmpTrapVersion = AlertsRegistry.getSNMPSettings().getTrapVersion();
        String snmpTrapHost = AlertsRegistry.getSNMPSettings().getTrapHost();
        proxyRequest = ProxyMessageFactory.createSnmpSettingsUpdateProxyRequest(runSnmp, snmpPort, snmpVersion, snmpTrapPort, snmpTrapVersion, snmpTrapHost);
        proxyRequestDocument = ProxyMessageFactory.getProxyRequestDocument(proxyRequest);
        ProxyDistributor.distributeToProxyByProxyId(Integer.parseInt(proxyId), proxyRequestDocument);

        String runMom = AlertsRegistry.getMOMSettings().getRunMOM();
        String momStatus = String.valueOf(AlertsRegistry.getMOMSettings().getStatus());
        String momForwardee = AlertsRegistry.getMOMSettings().getForwardeeName();
        String momDomain = AlertsRegistry.getMOMSettings().getDomain();
        String momUsername = AlertsRegistry.getMOMSettings().getUsername();
        String momPassword = AlertsRegistry.getMOMSettings().getPassword();
        String momServer = AlertsRegistry.getMOMSettings().getServer();
        String momGuid = AlertsRegistry.getMOMSettings().getGuid();
        String momPort = AlertsRegistry.getMOMSettings().getPort();
        String registrationTimeout = String.valueOf(AlertsRegistry.getMOMSettings().getRegistrationTimeout());
        String momRuleGuid = AlertsRegistry.getMOMSettings().getRuleGuid();
        proxyRequest = ProxyMessageFactory.createMomSettingsUpdateProxyRequest(runMom, momForwardee, momGuid, momDomain, momServer, momUsername, momPassword, momPort, registrationTimeout,
            momRuleGuid, momStatus);
        proxyRequestDocument = ProxyMessageFactory.getProxyRequestDocument(proxyRequest);
        ProxyDistributor.distributeToProxyByProxyId(Integer.parseInt(proxyId), proxyRequestDocument);
    }

    /**
     * Only stores the arguments; all maps are created later by the attach steps, so calling a
     * private step before attach would find them null.
     */
    public AttachManager(String proxyIdParameter, GuiApi gui) {
        proxyId = proxyIdParameter;
        guiApi = gui;
    }

    /**
     * Expects an action and a proxy id. With fewer than two arguments it prints usage and exits
     * with -1. An unknown action prints usage but still exits normally.
     */
    public static void main(String[] args) {
        if (args.length < 2) {
            System.out.println("Usage: AttachManager <attach/detach> <proxy-id>");
            System.exit(-1);
        }
        String action = args[0];
        String proxyId = args[1];
        // Marks the calling thread as the main thread before any attach or detach work begins.
        MainThread.setMainThread(true);
        try {
            AttachManager attachManager = new AttachManager(proxyId, null);
            if (action.equals("attach")) {
                attachManager.attach();
            } else if (action.equals("detach")) {
                attachManager.detach();
            } else {
                System.out.println("Usage: AttachManager <attach/detach> <proxy-id>");
            }
        } catch (PssInternalException ex) {
            // Failures are only printed; the exit code below stays 0 either way.
            ex.printStackTrace();
        }
        System.exit(0);
    }
}
