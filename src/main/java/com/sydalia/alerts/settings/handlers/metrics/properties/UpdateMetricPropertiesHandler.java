/*
 * Applies the changes a user made on one tab of a metric's properties. The user's permission is
 * checked from the request's instance id and technology id. A shared parameter table is then built
 * with the indicator id and SQL conditions for the instance, and the tab name picks a method. That
 * method reads the tab's children from the request element and runs named queries from
 * in_alerts_settings.xml, usually an update followed by an insert when no row was updated.
 * distributeToProxies then forwards the request to the proxies chosen by the same instance and
 * technology rules, and the proxy copy of an AM request is rebound to all instances.
 */
package com.sydalia.alerts.settings.handlers.metrics.properties;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestUpdateHandler;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.alerts.settings.proxy.ProxyDistributor;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 *  Invoked when the user opens the properties of a metric, makes changes and clicks on "Apply".
 *  The GUI sends one request message only for one of the main folder's tabs.
 *  Tab is identified by the attribute "name" in element "tab".
 *  The file "in_alerts_settings.xml" contains the SQL queries of every tab:
 *     an Update...Tab query (executed always) and, for most tabs, an Insert...Tab query
 *     (executed if the update did not update a row)
 */
public class UpdateMetricPropertiesHandler extends AlertsGUIRequestUpdateHandler
{
    /**
     * Appended to action texts longer than 4000 characters; its own length is subtracted from 4000
     * so that the shortened text plus this marker is exactly 4000 characters.
     */
    private static final String TRUNCATION_STRING = "...[truncated because the message exceeded the maximum message length of 4000 characters.]";
    /**
     * Instance id that marks a metric set for every instance; it is also written into proxy
     * requests for AM technology.
     */
    private static final String ALL_INSTANCES = "**";

    /* userHasPermission
     * Overrides the one in AlertsGUIRequestUpdateHandler
     * Uses AlertsSettingsPermissionsVerifier to check if the user is allowed to use this handler
     *
     * @exception PssInternalException Thrown when permissions check failed due to an internal error
     */
    @Override
    public boolean userHasPermission() throws PssInternalException
    {
        // Both attributes must be present, since a missing one makes equals throw
        // NullPointerException. "**" or AM needs the general administrative permission, SMT checks
        // the instance id as an environment, and any other technology checks it as an instance.
        String instanceId   = getRequestElement().getAttributeValue("instance_id");
        String technologyId = getRequestElement().getAttributeValue("technology_id");
        if (instanceId.equals(ALL_INSTANCES) || technologyId.equals("AM")) {
          return (AlertsSettingsPermissionsVerifier.userHasAdministrativeExecutePermission(getUserId()));
        }
        else if (technologyId.equals("SMT")) {
            return (AlertsSettingsPermissionsVerifier.userHasAdministrativeEnvironmentExecutePermission(getUserId(), instanceId));
        }
        else {
            return (AlertsSettingsPermissionsVerifier.userHasAdministrativeInstanceExecutePermission(getUserId(), instanceId));
        }
        
    }

    /**
     * Repeats the three permission rules of userHasPermission and throws InfraException 11900 when
     * they fail. It then fills the parameters and hands them to updateInstance, which runs the
     * queries for the requested tab.
     */
    @Override
    public void absorb(JaxbRowset responseRowset) throws PssInternalException
    {
        String metricId     = getRequestElement().getAttributeValue("indicator_id");
        String instanceId   = getRequestElement().getAttributeValue("instance_id");
        String technologyId = getRequestElement().getAttributeValue("technology_id");
        // A Hashtable rejects null values, so every value put here or in the tab methods must be
        // present in the request, or put throws NullPointerException.
        Hashtable<String, String> parameters = new Hashtable<String, String>();
        parameters.put("INDICATOR_ID", metricId);
        if (instanceId.equals(ALL_INSTANCES)) { // Multi-instance metric
          boolean hasPermission = AlertsSettingsPermissionsVerifier.userHasAdministrativeExecutePermission(getUserId());
          if (!hasPermission) {
            throw new InfraException(11900, "no permission");
          }
          // Always-true predicates, so the tab queries touch the rows of every instance;
          // INSTANCE_ID is left unset on this path.
          parameters.put("INSTANCE_ID_CONDITION_FOR_SETTINGS", "1 = 1");
          parameters.put("INSTANCE_ID_CONDITION_FOR_ACTIONS", "1 = 1");
        }
        else if (technologyId.equals("AM")) {
            boolean hasPermission = AlertsSettingsPermissionsVerifier.userHasAdministrativeExecutePermission(getUserId());
            if (!hasPermission) {
              throw new InfraException(11900, "no permission");
            }
            // Normalises and validates the id before any query runs, for example "0042" becomes
            // "42" and the conditions read "PUIS_INSTANCE_ID = 42". A non-numeric id throws
            // NumberFormatException here.
            String numericInstanceId = toNumericId(instanceId);
            parameters.put("INSTANCE_ID", numericInstanceId);
            parameters.put("INSTANCE_ID_CONDITION_FOR_SETTINGS", "PUIS_INSTANCE_ID = " + numericInstanceId);
            parameters.put("INSTANCE_ID_CONDITION_FOR_ACTIONS", "PUAS_INSTANCE_ID = " + numericInstanceId);
        }
        else { // Metric whose INSTANCE_ID != "**"
          boolean hasPermission = false;
          if (technologyId.equals("SMT")) {
              hasPermission = AlertsSettingsPermissionsVerifier.userHasAdministrativeEnvironmentExecutePermission(getUserId(), instanceId);
          }
          else {
              hasPermission = AlertsSettingsPermissionsVerifier.userHasAdministrativeInstanceExecutePermission(getUserId(), instanceId);
          }
          if (!hasPermission) {
            throw new InfraException(11900, "no permissions");
          }
          // Same parameters as the AM branch; only the permission check before it differs.
          String numericInstanceId = toNumericId(instanceId);
          parameters.put("INSTANCE_ID", numericInstanceId);
          parameters.put("INSTANCE_ID_CONDITION_FOR_SETTINGS", "PUIS_INSTANCE_ID = " + numericInstanceId);
          parameters.put("INSTANCE_ID_CONDITION_FOR_ACTIONS", "PUAS_INSTANCE_ID = " + numericInstanceId);
        }
        updateInstance(parameters);
    }

    /**
     *  Returns the instance id in its canonical integer form.
     */
    private static String toNumericId(String id)
    {
        // parseInt accepts a sign and leading zeros, so "+5" gives "5" and "007" gives "7"; text
        // or values outside the int range throw NumberFormatException.
        return String.valueOf(Integer.parseInt(id));
    }
    
    /**
     *  Calls the absorbX method corresponding to the tab requested by the user.
     */
    private void updateInstance(Hashtable<String, String> parameters) throws PssInternalException
    {
        // The request must contain a tab element. A tab name matching none of the five branches
        // runs no query and raises no error; the name "metric" leads to the Customize tab.
        String tabName = getRequestElement().getChild("tab").getAttributeValue("name");
        if (tabName.equals("description")) {
            absorbDescription(parameters);
        }
        else if (tabName.equals("sampling")) {
            absorbSampling(parameters);
        }
        else if (tabName.equals("thresholds")) {
            absorbThresholds(parameters);
        }
        else if (tabName.equals("actions")) {
            absorbActions(parameters);
        }
        else if (tabName.equals("metric"))	{
            absorbCustomize(parameters);		
        }
    }
    
    /**
     * Absorbs data sent with the user requst for the Description tab
     */
    private void absorbDescription(Hashtable<String, String> parameters) throws PssInternalException
    {
        // Apostrophes in the explanation become the &#146; entity here, while the Customize tab
        // doubles them instead.
        String explanation = getRequestElement().getChild("tab").getChildText("explanation");
        explanation = new EnhancedString(explanation).replaceAll("\'","&#146;");
        parameters.put("EXPLANATION", explanation);
        // The Description tab has only an update query, so nothing is written if no matching row
        // exists.
        new I3DbQuery("UpdateMetricDescriptionTab", "in_alerts_settings.xml", parameters);
    }
    
    /**
     * Absorbs data sent with the user requst for the Sampling tab
     */
    private void absorbSampling(Hashtable<String, String> parameters) throws PssInternalException
    {
        // Each of these children must be present, because isEnabled and isImportant are compared
        // with equals and all values go into the Hashtable.
        String isImportant = getRequestElement().getChild("tab").getChildText("is_important");
        String samplingRate = getRequestElement().getChild("tab").getChildText("sample_rate");
        String samplingPeriod = getRequestElement().getChild("tab").getChildText("sample_period");
        String timingBase = getRequestElement().getChild("tab").getChildText("timing_base");
        String isEnabled = getRequestElement().getChild("tab").getChildText("is_enabled");
        String ignorePlannedDowntime = getRequestElement().getChild("tab").getChildText("ignore_planned_downtime");
        // is_enabled "N" outranks importance: enabled "Y" with important "true" gives "2", enabled
        // "N" with important "true" gives "0", enabled "Y" with important "false" gives "1". Note
        // that is_enabled uses N/Y while is_important uses true/false.
        String displayType;
        // DISPLAY_TYPE: 0 = disabled, 1 = enabled, 2 = important
        if (isEnabled.equals("N"))
        {
            displayType = "0";
        }
        else if (isImportant.equals("true"))
        {
            displayType = "2";
        }
        else
        {
            displayType = "1";
        }
        parameters.put("SAMPLING_RATE", samplingRate);
        parameters.put("SAMPLING_PERIOD", samplingPeriod);
        parameters.put("TIMING_BASE", timingBase);
        parameters.put("IS_ENABLED", isEnabled);
        parameters.put("IGNORE_PLANNED_DOWNTIME", ignorePlannedDowntime);
        parameters.put("DISPLAY_TYPE", displayType);
        // Constructing an I3DbQuery runs it. When the update changed zero rows, no settings row
        // exists yet for this metric and instance, so the same parameters are inserted.
        I3DbQuery updateMetricSchedulingTabQuery = new I3DbQuery("UpdateMetricSchedulingTab", "in_alerts_settings.xml", parameters);
        if (updateMetricSchedulingTabQuery.getAffectedRows() == 0)
        {
            new I3DbQuery("InsertMetricSchedulingTab", "in_alerts_settings.xml", parameters);
        }
    }
    
    /**
     * Absorbs data sent with the user requst for the Thresholds tab
     */
    private void absorbThresholds(Hashtable<String, String> parameters) throws PssInternalException
    {
        String severeThreshold, warningThreshold, minValueToSample, isEnabled, metricId,
               includeList, excludeList;
        Iterator<?> sonRowsIterator;
        I3DbQuery query;
        List<?> sonRows;
        Element sonRow;
        
        // The prefix of indicator_type picks one of four layouts: PARENT, FOCALS or AGENTS,
        // LICENSES, or a regular metric for any other value.
        String metricType = getRequestElement().getAttributeValue("indicator_type");
        if (metricType.startsWith("PARENT"))
        {
            minValueToSample = getRequestElement().getChild("tab").getChildText("min_value_to_sample");
            parameters.put("MIN_VALUE_TO_SAMPLE", minValueToSample);
            // The parent's own row is written first, while INDICATOR_ID still holds the parent's
            // id; the loop below overwrites INDICATOR_ID with each son's id.
            query = new I3DbQuery("UpdateParentMetricThresholdsTab", "in_alerts_settings.xml", parameters);
            if (query.getAffectedRows() == 0)
            {
                new I3DbQuery("InsertParentMetricThresholdsTab", "in_alerts_settings.xml", parameters);
            }
            
            // Each child of rows is one son metric; with no children only the parent row is
            // written.
            sonRows = getRequestElement().getChild("tab").getChild("parent_metric_table").getChild("rows").getChildren();
            sonRowsIterator = sonRows.iterator();
            while (sonRowsIterator.hasNext())
            {
                sonRow = (Element) sonRowsIterator.next();
                metricId = sonRow.getChildText("INDICATOR_ID");
                isEnabled = sonRow.getChildText("IS_ENABLED");
                // An IS_ENABLED value of "10" is stored as "N" and any other value as "Y".
                if (isEnabled.equals("10"))
                {
                    isEnabled = "N";
                }
                else
                {
                    isEnabled = "Y";
                }
                severeThreshold = sonRow.getChildText("CRITICAL_THRESHOLD");
                warningThreshold = sonRow.getChildText("WARNING_THRESHOLD");
                includeList = sonRow.getChildText("INCLUDE_LIST");
                excludeList = sonRow.getChildText("EXCLUDE_LIST");
                
                // These puts overwrite the previous son's values in the shared table, so each
                // son's update or insert uses its own row plus the parent's MIN_VALUE_TO_SAMPLE
                // and the instance conditions.
                parameters.put("INDICATOR_ID", metricId);
                parameters.put("IS_ENABLED", isEnabled);
                parameters.put("CRITICAL_THRESHOLD", severeThreshold);
                parameters.put("WARNING_THRESHOLD", warningThreshold);
                parameters.put("INCLUDE_LIST", includeList);
                parameters.put("EXCLUDE_LIST", excludeList);
                query = new I3DbQuery("UpdateSonMetricThresholdsTab", "in_alerts_settings.xml", parameters);
                if (query.getAffectedRows() == 0)
                {
                    new I3DbQuery("InsertSonMetricThresholdsTab", "in_alerts_settings.xml", parameters);
                }
            }
        }
        else if (metricType.startsWith("FOCALS") || metricType.startsWith("AGENTS"))
        {
            // focals-thresholds is used when present, agents-thresholds otherwise, and with
            // neither present EXCLUDE_LIST is the empty string. FOCALS and AGENTS types share the
            // same pair of queries.
            Element focalThresholds = getRequestElement().getChild("tab").getChild("focals-thresholds");
            Element agentsThresholds = getRequestElement().getChild("tab").getChild("agents-thresholds");
            excludeList = "";
            if (focalThresholds != null) excludeList = parseFocalsThresholds();
            else if (agentsThresholds != null) excludeList = parseAgentsThresholds();
            parameters.put("EXCLUDE_LIST", excludeList);
            query = new I3DbQuery("UpdateInfraAgentsMetricThresholdsTab", "in_alerts_settings.xml", parameters);
            if (query.getAffectedRows() == 0)
            {
                new I3DbQuery("InsertInfraAgentsMetricThresholdsTab", "in_alerts_settings.xml", parameters);
            }
        }
        else if (metricType.startsWith("LICENSES")) {
            // The exclude list is built first, so a list longer than 255 characters throws before
            // the thresholds are read or any query runs.
            excludeList = parseLicensesThresholds();
            severeThreshold = getRequestElement().getChild("tab").getChild("licenses-thresholds").getChildText("severe_threshold");
            warningThreshold = getRequestElement().getChild("tab").getChild("licenses-thresholds").getChildText("warning_threshold");
            parameters.put("CRITICAL_THRESHOLD", severeThreshold);
            parameters.put("WARNING_THRESHOLD", warningThreshold);
            parameters.put("EXCLUDE_LIST", excludeList);
            query = new I3DbQuery("UpdateInfraLicensesMetricThresholdsTab", "in_alerts_settings.xml", parameters);
            if (query.getAffectedRows() == 0)
            {
                new I3DbQuery("InsertInfraLicensesMetricThresholdsTab", "in_alerts_settings.xml", parameters);
            }
        }
        else
        {
            // A regular metric keeps all five values as direct children of the tab element.
            severeThreshold = getRequestElement().getChild("tab").getChildText("severe_threshold");
            warningThreshold = getRequestElement().getChild("tab").getChildText("warning_threshold");
            includeList = getRequestElement().getChild("tab").getChildText("include_list");
            excludeList = getRequestElement().getChild("tab").getChildText("exclude_list");
            minValueToSample = getRequestElement().getChild("tab").getChildText("min_value_to_sample");
    
            parameters.put("CRITICAL_THRESHOLD", severeThreshold);
            parameters.put("WARNING_THRESHOLD", warningThreshold);
            parameters.put("INCLUDE_LIST", includeList);
            parameters.put("EXCLUDE_LIST", excludeList);
            parameters.put("MIN_VALUE_TO_SAMPLE", minValueToSample);
            query = new I3DbQuery("UpdateRegularMetricThresholdsTab", "in_alerts_settings.xml", parameters);
            if (query.getAffectedRows() == 0)
            {
                new I3DbQuery("InsertRegularMetricThresholdsTab", "in_alerts_settings.xml", parameters);
            }
        }
    }
    
    /**
     * Absorbs data sent with the user requst for the Actions tab
     */
    private void absorbActions(Hashtable<String, String> parameters) throws PssInternalException
    {
        String actionType, text, alertStatus, lasting, actionParameters;
        String instanceIdFromList = null;
        Iterator<?> actionRowsIterator;
        Iterator<String> instancesIter;
        List<?> actionRows;
        Element actionRow;
        
        // The tab's raw action type goes into the table for the delete; for program actions it is
        // replaced on each row below.
        actionType = getRequestElement().getChild("tab").getChildText("action-type");
        parameters.put("ACTION_TYPE", actionType);
        // Every existing action of this type for the metric is deleted first, using the instance
        // conditions, and the rows are inserted again. An empty rows list therefore leaves no
        // action of this type.
        new I3DbQuery("DeleteMetricActionsByType", "in_alerts_settings.xml", parameters);
        
        actionRows = getRequestElement().getChild("tab").getChild("table").getChild("rows").getChildren();
        List<String> instanceIdsList = new ArrayList<String>();
        String metricId = getRequestElement().getAttributeValue("indicator_id");
        String instanceId = getRequestElement().getAttributeValue("instance_id");
        // For "**" the technology is looked up from the database by indicator. The target
        // instances come from the matching list query, and then "-99" is added. With three
        // instances and two action rows, this gives four ids and eight inserts.
        if (instanceId.equals(ALL_INSTANCES))
        {
            parameters.put("INDICATOR_ID", metricId);
            I3DbQuery technologyQuery = new I3DbQuery("GetTechnologyIdOfIndicator", "in_alerts_settings.xml", parameters);
            // The cursor has to be moved onto the first row before reading; the returned flag is
            // not checked, so the indicator is expected to exist.
            technologyQuery.skipToNextRow();
            String technologyId = technologyQuery.getCurrentRowColumnValue("TECHNOLOGY_ID");
            
            if (technologyId.equals("AM"))
            {
                I3DbQuery instancesQuery = new I3DbQuery("getProxiesList", "in_alerts_settings.xml", parameters);
                while (instancesQuery.skipToNextRow())
                {
                    instanceIdsList.add(instancesQuery.getCurrentRowColumnValue("INSTANCE_ID"));
                }
            }
            else if (technologyId.equals("SMT"))
            {
                I3DbQuery instancesQuery = new I3DbQuery("GetSMTEnvironments", "in_alerts_settings.xml", parameters);
                while (instancesQuery.skipToNextRow())
                {
                    instanceIdsList.add(instancesQuery.getCurrentRowColumnValue("INSTANCE_ID"));
                }
            }
            else
            {
                // TECHNOLOGY_ID is needed only by the generic instance query.
                parameters.put("TECHNOLOGY_ID", technologyId);
                I3DbQuery instancesQuery = new I3DbQuery("GetInstanceIdsByTechnology", "in_alerts_settings.xml", parameters);
                while (instancesQuery.skipToNextRow())
                {
                    instanceIdsList.add(instancesQuery.getCurrentRowColumnValue("INSTANCE_ID"));
                }
            }
            instanceIdsList.add("-99"); // working on all instances
        }
        else
            instanceIdsList.add(instanceId);
        
        // For a single instance the list holds the raw instance_id attribute, and the loop below
        // overwrites the numeric INSTANCE_ID set in absorb. So "007" is inserted as "007", not
        // "7".
        actionRowsIterator = actionRows.iterator();
        while (actionRowsIterator.hasNext())
        {
            actionRow = (Element) actionRowsIterator.next();
            alertStatus = actionRow.getChildText("ALERT_STATUS");
            lasting = actionRow.getChildText("LASTING");
            actionParameters = actionRow.getChildText("PARAMETERS");
            text = actionRow.getChildText("TEXT");
            
            // SNMP, MOM and SCOM actions are stored without text
            if (actionType.equals("SNMP") || actionType.equals("MOM") || actionType.equals("SCOM"))
            {
                // The text is cleared before the length check, so these types never reach the
                // truncation.
                text = "";
            }
            
            // For program actions the row's ACTION_TYPE selects the program action type
            if (actionType.equals("%PROGRAM%"))
            {
                String programActionType = actionRow.getChildText("ACTION_TYPE");
                // A row ACTION_TYPE of "2" is stored as PP_PROGRAM and any other value as
                // PF_PROGRAM.
                if (programActionType.equalsIgnoreCase("2"))
                {
                    programActionType = "PP_PROGRAM";
                }
                else
                {
                    programActionType = "PF_PROGRAM";
                }
                parameters.put("ACTION_TYPE", programActionType);
            }
            else
                parameters.put("ACTION_TYPE", actionType);
            
            // Defaults when the user didn't specify Lasting/Parameters
            if  (lasting.equals(""))
            {
                // LASTING must be present, because a missing child throws on equals; only an empty
                // value becomes "1". PARAMETERS, in contrast, may be absent.
                lasting = "1";
            }
            if  (actionParameters == null)
            {
                actionParameters = "";
            }
            
            // If the text is too large - truncate
            String originalText = text.toString();
            // A 5000-character text keeps its first 4000 minus the marker's length characters, and
            // the marker is appended, giving exactly 4000.
            if (originalText.length() > 4000)
            {
                // TEXT dbms column max length is 4000, so truncate longer messages
                int newSize = 4000 - TRUNCATION_STRING.length();
                text = text.substring(0,newSize) + TRUNCATION_STRING;
            }
            
            // Replace all ' characters with an HTML entity
            text = new EnhancedString(text).replaceAll("\'","&#146;");
            
            // These values are the same for every instance in the list; only INSTANCE_ID changes
            // in the loop below.
            parameters.put("ALERT_STATUS", alertStatus);
            parameters.put("LASTING_PERIOD", lasting);
            parameters.put("PARAMETERS", actionParameters);
            parameters.put("TEXT", text);
            
            for(instancesIter = instanceIdsList.iterator();
            instancesIter.hasNext(); )
            {
                instanceIdFromList = instancesIter.next();
                // Each instance gets its own copy of the action, and on the "**" path that
                // includes the "-99" entry.
                parameters.put("INSTANCE_ID", instanceIdFromList);
                new I3DbQuery("InsertMetricAction", "in_alerts_settings.xml", parameters);
            }
        }
    }
    
    /**
     * Absorbs data sent with the user requst for the Customize tab
     */
    private void absorbCustomize(Hashtable<String, String> parameters) throws PssInternalException
    {
        // All five children must be present: reversed_threshold is compared with equals, and the
        // other values go through EnhancedString or into the Hashtable.
        String dataSource = getRequestElement().getChild("tab").getChildText("data_source");
        String api = getRequestElement().getChild("tab").getChildText("program");
        String isList = getRequestElement().getChild("tab").getChildText("is_list");
        String indicatorName = getRequestElement().getChild("tab").getChildText("indicator_name");
        String reversedThreshold = getRequestElement().getChild("tab").getChildText("reversed_threshold");
        // Only the exact text "true" gives "Y", and any other value gives "N"; is_list is passed
        // through unchanged.
        if (reversedThreshold.equals("true"))
        {
            reversedThreshold = "Y";
        }
        else
        {
            reversedThreshold = "N";
        }
        // Quotes are doubled so the texts stay inside their SQL literals and are stored as typed
        parameters.put("DATA_SOURCE", new EnhancedString(dataSource).replaceAll("\'","\'\'"));
        parameters.put("API", new EnhancedString(api).replaceAll("\'","\'\'"));
        parameters.put("IS_LIST", isList);
        parameters.put("INDICATOR_NAME", new EnhancedString(indicatorName).replaceAll("\'","\'\'"));
        parameters.put("REVERSED_THRESHOLD", reversedThreshold);
        // Like the Description tab, Customize has no insert fallback.
        new I3DbQuery("UpdateMetricCustomizeTab", "in_alerts_settings.xml", parameters);
    }
    
    /**
     * The response rowset is left unchanged.
     */
    @Override
    public void buildResponse(JaxbRowset responseRowset) throws PssInternalException
    {
        // Nothing to add to the response
    }
    
    /* distributeToProxies
     * Overrides the one in AlertsGUIRequestUpdateHandler
     * Sends a request to the affected proxy
     */
    @Override
    public void distributeToProxies() throws PssInternalException
    {
        // Determine if the request should be distributed to one or multiple proxies
        String instanceId = getRequestElement().getAttributeValue("instance_id");
        // Routing follows the same order as the permission checks: "**" goes to all proxies, AM
        // uses the instance id as a proxy id, SMT as an environment id, and any other technology
        // as an instance id. A non-numeric id throws NumberFormatException before anything is
        // sent.
        String technologyId = getRequestElement().getAttributeValue("technology_id");
        
        if (instanceId.equals(ALL_INSTANCES))
        {
            ProxyDistributor.distributeToAllProxies(prepareProxyRequestDocument(),true);
        }
        else if (technologyId.equals("AM"))
        {
            ProxyDistributor.distributeToProxyByProxyId(Integer.parseInt(instanceId),prepareProxyRequestDocument());
        }
        else if (technologyId.equals("SMT"))
        {
            ProxyDistributor.distributeToProxyByEnvironmentId(Integer.parseInt(instanceId),prepareProxyRequestDocument());
        }
        else
        {
            ProxyDistributor.distributeToProxyByInstanceId(Integer.parseInt(instanceId),prepareProxyRequestDocument());
        }
    }

    /* prepareProxyRequestDocument
     * Overrides the one in AlertsGUIRequestUpdateHandler
     * Starts from the regular proxy request document and, for AM technology,
     * changes the request's instance id to "**".
     * 
     * @return A Document containing the original/modified request
     */
    @Override
    protected Document prepareProxyRequestDocument()
    {
        // Each call builds a new document from the base handler, and the root is expected to hold
        // a request child.
        Document proxyRequestDocument = prepareInitialProxyRequestDocument();
        Element request = proxyRequestDocument.getRootElement().getChild("request");
        
        // For AM technology the request shouldn't be bound to a certain instance
        String technologyId = getRequestElement().getAttributeValue("technology_id");
        
        // An AM request is still routed to a single proxy by id in distributeToProxies, but that
        // proxy receives it with instance id "**".
        if (technologyId.equals("AM"))
        {
            request.setAttribute("instance_id", ALL_INSTANCES); // instance id "**"
        }
        return proxyRequestDocument;
    }
    
    /**
     * Builds the exclude list of product codes from the focals thresholds sent by the GUI.
     *
     * @return String The updated thresholds exclude list.
     * @throws PssInternalException Thrown when the exclude list is longer than 255 characters
     */
    private String parseFocalsThresholds() throws PssInternalException
    {
        
        List<Element> agentsRows = null;
        StringBuffer excludeString = new StringBuffer();
        // Rows without PRODUCT_CODE are skipped, for example rows A, a row with no code, and B
        // give "A;B".
        agentsRows = XmlUtility.getList(getRequestElement().getChild("tab").getChild("focals-thresholds").getChild("exclude_list").getChild("rows").getChildren());
        Iterator<Element> rowsIter = agentsRows.iterator();
        while(rowsIter.hasNext())
        {
            Element row = rowsIter.next();
            String productCode = row.getChildText("PRODUCT_CODE");
            if (productCode != null)
            {
                excludeString.append(productCode);
                excludeString.append(';');
            }
        }
        // Removes the separator after the last code; with no codes the result is the empty string.
        if(excludeString.length() != 0)
                excludeString.deleteCharAt(excludeString.length() - 1);
        String returnValue = excludeString.toString();
        // The limit is checked on the joined result, so the length of the whole list counts, not
        // that of one code.
        if (returnValue.length() > 255)
        {
            throw new PssInternalException(11904);
        }
        return returnValue;
    }
    
    /**
     * Builds the exclude list of product and installation codes from the licenses thresholds
     * sent by the GUI.
     *
     * @return String The updated thresholds exclude list.
     * @throws PssInternalException Thrown when the exclude list is longer than 255 characters
     */
    public String parseLicensesThresholds() throws PssInternalException
    {
        List<Element> agentsRows = null;
        StringBuffer excludeString = new StringBuffer();
        // A row adds "product||installation" only when both codes are present, for example (X,1)
        // and (Y,2) give "X||1;Y||2".
        agentsRows = XmlUtility.getList(getRequestElement().getChild("tab").getChild("licenses-thresholds").getChild("exclude_list").getChild("rows").getChildren());
        Iterator<Element> rowsIter = agentsRows.iterator();
        while(rowsIter.hasNext())
        {
            Element row = rowsIter.next();
            String productCode = row.getChildText("PRODUCT_CODE");
            String installationCode = row.getChildText("INSTALLATION_CODE");
            if ((productCode != null) && (installationCode != null))
            {
                excludeString.append(productCode);
                excludeString.append("||");
                excludeString.append(installationCode);
                excludeString.append(';');
            }
        }
        if(excludeString.length() != 0)
                excludeString.deleteCharAt(excludeString.length() - 1);
        String returnValue = excludeString.toString();        
        // Longer than 255 characters raises PssInternalException 11904, and no query is run.
        if (returnValue.length() > 255)
        {
            throw new PssInternalException(11904);
        }
        return returnValue;
    }
    
    /**
     * Builds the exclude list of installation codes, servers and instances from the agents
     * thresholds sent by the GUI.
     *
     * @return String The updated thresholds exclude list.
     * @throws PssInternalException Thrown when the exclude list is longer than 255 characters
     */
    public String parseAgentsThresholds() throws PssInternalException
    {
        List<Element> agentsRows = null;
        StringBuffer excludeString = new StringBuffer();
        // Installation codes are joined by ';'. Rows without INSTALLATION_CODE are skipped, as in
        // the other exclude lists.
        agentsRows = XmlUtility.getList(getRequestElement().getChild("tab").getChild("agents-thresholds").getChild("exclude_list").getChild("rows").getChildren());
        Iterator<Element> rowsIter = agentsRows.iterator();
        while(rowsIter.hasNext())
        {
            Element row = rowsIter.next();
            String installationCode = row.getChildText("INSTALLATION_CODE");
            if (installationCode != null)
            {
                excludeString.append(installationCode);
                excludeString.append(';');
            }
        }
        if(excludeString.length() != 0)
                excludeString.deleteCharAt(excludeString.length() - 1);
        
        String serversExcludeList = getRequestElement().getChild("tab").getChild("agents-thresholds").getChild("exclude_list").getChildText("server-exclude-list");        
        String instancesExcludeList = getRequestElement().getChild("tab").getChild("agents-thresholds").getChild("exclude_list").getChildText("instance-exclude-list");
        // Three sections are joined by "@@": codes I1 and I2, server list s1 and instance list i1
        // give "I1;I2@@s1@@i1". An absent server or instance child is concatenated as the text
        // "null".
        String returnValue = excludeString.toString() + "@@" + serversExcludeList + "@@" + instancesExcludeList;
        if (returnValue.length() > 255)
        {
            // Unlike the other two builders, this one raises InfraException with code 11904 when
            // the combined string exceeds 255 characters.
            throw new InfraException(11904, "too long");
        }
        return returnValue;
    }

}
