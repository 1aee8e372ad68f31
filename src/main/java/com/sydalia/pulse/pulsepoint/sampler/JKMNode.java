package com.sydalia.pulse.pulsepoint.sampler;

import com.sydalia.pulse.pulseInfra.ivp.IVPController;
import com.sydalia.pulse.pulseInfra.ivp.IVPErrorMessage;
import com.sydalia.pulse.pulseInfra.ivp.IVPInfoMessage;
import com.sydalia.pulse.pulsepoint.RBDException;
import com.sydalia.pulse.pulsepoint.Tags;
import com.sydalia.pulse.pulsepoint.Util;
import com.sydalia.pulse.pulsepoint.XmlMessage;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * In this class we encapsulate all the information which describes a sampled node (instance, server, product and type)<br>
 * together with the list of its indicators (metrics).
 */
public abstract class JKMNode {

    public String nodeId = null;
    public String nodeInstance = null; // An Instance is a generalization of a DataBase or SQLServer instnace - it represents a single sampling instance of a metric which has events
    public String nodeInstanceId = null;
    public String nodeServer = null;
    public String nodeProduct = null;
    public String nodeType = null;
    public String nodeTechnologyId = null;
    public String nodeFocalPointId = null;
    public String nodeKmInstallationId = null;
    public String nodePort = null;
    public int nodeProductPort = 0;
    public String pulsePointServer = null;

    public Hashtable<String, Indicator>  indList = new Hashtable<>();//Node's metric list

    private static LogServices rLogger = LogWizard.getLogger("com.sydalia.alerts.informpoint.sampler", "PU", "PUPNT", true);

    /** indicate the status of the node in the sync process with fp */
    private int syncStatus = TO_INIT;

    /**
     * The time when the sync status of the node was last updated
     */
    private long syncStatusUpdateTime;

    // Following are the possible node status's in the sync process with the fp
    /**
     * The node info was provided by fp - but metrics information was not retrieved yet
     */
    public final static int TO_INIT = 1;
    /** The node no longer exists (was deleted) on fp */
    public final static int DELETED = 2;

    /** The node object exists - but there was a change in it and it must be updated */
    public final static int TO_UPDATE = 3;

    public final static int NO_CHANGE = 4;

    public final static int NOT_CHANGED = 5;
    /**
     * There was a change in the metrics list and a change event was submited
     */
    public final static int WAS_UPDATED = 6;

    /** The node was created and initialized properly */
    public final static int HAS_INITIALIZED = 7;


    /** metrics documents by node id - used in the debug run mode instead of requesting them from Focalpoint */
    private static HashMap<?, ?> nodesMetrics;


    public JKMNode(String nodeIdParameter
            , String nodeInstanceParameter
            , String nodeInstanceIdParameter
            , String nodeServerParameter
            , String nodeProductParameter
            , String nodeTypeParameter
            , String nodeTechnologyName
            , String nodeFocalPointIdParameter
            , String nodeKmInstallationIdParameter
            , String nodePortParameter
            , int nodeProductPortParameter
            , String pulsePointServerParameter) {
        nodeId = nodeIdParameter;
        nodeInstance = nodeInstanceParameter;
        nodeInstanceId = nodeInstanceIdParameter;
        nodeServer = nodeServerParameter;
        nodeProduct = nodeProductParameter;
        nodeType = nodeTypeParameter;
        nodeTechnologyId = nodeTechnologyName;
        nodeFocalPointId = nodeFocalPointIdParameter;
        nodeKmInstallationId = nodeKmInstallationIdParameter;
        nodePort = nodePortParameter;
        nodeProductPort = nodeProductPortParameter;
        pulsePointServer = pulsePointServerParameter;
    }

    public String getNodeServer() {
        return nodeServer;
    }

    public String getNodeInstance() {
        return nodeInstance;
    }

    public String getNodeInstanceId() {
        return nodeInstanceId;
    }

    public String getNodeProduct() {
        return nodeProduct;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getNodeType() {
        return nodeType;
    }

    public String getNodeTechnologyId() {
        return nodeTechnologyId;
    }

    public String getNodeFocalPointId() {
        return nodeFocalPointId;
    }

    public String getNodeKmInstallationId() {
        return nodeKmInstallationId;
    }

    public void setNodeKmInstallationId(String newNodeKmInstallationId) {
        nodeKmInstallationId = newNodeKmInstallationId;
    }

    public void setNodeServer(String newNodeServer) {
        nodeServer = newNodeServer;
    }

    public void setNodeInstance(String newNodeInstance) {
        nodeInstance = newNodeInstance;
    }

    public void setNodeProduct(String newNodeProduct) {
        nodeProduct = newNodeProduct;
    }

    public void setNodeType(String newNodeType) {
        nodeType = newNodeType;
    }

    public void setNodeId(String newNodeId) {
        nodeId = newNodeId;
    }

    /*****************************************************************
     * Init the node
     */
    public boolean initNode() {
        // Returns false when the metrics document could not be parsed; the scheduler and the node
        // list in Util are then left untouched.
        boolean rc = false;
        Document xmlDoc = getNodeIndicatorsFromFP();
        // Now init (or re-init) the indicators
        ArrayList<Indicator> newIndicatorsList = updateIndicators(xmlDoc);
        if (newIndicatorsList != null) {
            // The indicators are handed to the scheduler before Util gets the new list.
            rc = addIndicatorsToScheduler(newIndicatorsList);
            // update the node list with the init information
            Util.setNodeIndicatorList(this, newIndicatorsList);
        }
        return rc;
    }

    /*****************************************************************
     * Builds the node indicators from the init response
     *
     */
    private ArrayList<Indicator> updateIndicators(Document xmlDoc) {
        // Returns null rather than a partial list if any indicator fails to parse, but indicators
        // read before the failure are already in indList.
        ArrayList<Indicator> arrayList = new ArrayList<>();
        try {
            Element xmlRootElement = xmlDoc.getRootElement();
            Element xmlResponseElement = xmlRootElement.getChild("response");
            List<?> xmlIndicatorsList = xmlResponseElement.getChildren("indicator");
            for (int i = 0; i < xmlIndicatorsList.size(); i++) {
                Element xmlIndicatorElement = (Element) xmlIndicatorsList.get(i);
                List<?> xmlItemsList = xmlIndicatorElement.getChildren();
                Indicator ind = new Indicator();
                ind.parentNode = this;
                // The id attribute is required here; a missing attribute throws and aborts the
                // whole init. An indicator_id child, if present, overrides it.
                ind.indicatorId = xmlIndicatorElement.getAttribute("id").getValue();
                HashMap<Integer, String> itemNameColumnHashMap = new HashMap<>();
                for (int j = 0; j < xmlItemsList.size(); j++) {
                    Element xmlItemElement = (Element) xmlItemsList.get(j);
                    String prmName = EnhancedString.lower(xmlItemElement.getName());
                    String value = xmlItemElement.getText();
                    if (prmName.equals("indicator_id"))
                        ind.indicatorId = value;
                    else if (prmName.equals("group_id"))
                        ind.groupId = Integer.parseInt(value);
                    else if (prmName.equals("sampling_rate"))
                        ind.sampleRate = Long.parseLong(value) * 60 * 1000L;
                    else if (prmName.equals("sampling_period"))
                        ind.samplePeriod = Long.parseLong(value) * 60 * 1000L;
                    else if (prmName.equals("is_list"))
                        ind.setTypeList((EnhancedString.upper(value).equals("Y")));
                    else if (prmName.equals("warning_threshold"))
                        ind.warning = Integer.parseInt(value);
                    else if (prmName.equals("critical_threshold"))
                        ind.critical = Integer.parseInt(value);
                    else if (prmName.equals("only_exceptions"))
                        ind.onlyExcption = value.startsWith("Y");
                    else if (prmName.equals("include_list"))
                        ind.includeList = GetMaskList(value, ";");
                    else if (prmName.equals("exclude_list")) {
                        ind.excludeList = GetMaskList(value, ";");
                        ind.setOrigExcludeList(value);
                    } else if (prmName.equals("top_n"))
                        ind.topN = Integer.parseInt(value);
                    else if (prmName.equals("data_source"))
                        ind.setDataSource(EnhancedString.upper(value));
                    else if (prmName.equals("include_exclude_column"))
                        ind.setIncludeExcludeColumn(value);
                    else if (prmName.equals("processing_type"))
                        ind.setProcessingType(EnhancedString.upper(value));
                    else if (prmName.equals("min_value_to_sample"))
                        ind.setMinValue(Double.valueOf(value));
                    else if (prmName.equals("formula"))
                        ind.setFormula(value);
                    else if (prmName.equals("indicator_type"))
                        ind.setIndicatorType(EnhancedString.upper(value));
                    else if (prmName.equals("indicator_sons"))
                        ind.indicatorSons = GetMaskList(value, ",");
                    else if (prmName.equals("api"))
                        ind.setApi(value);
                    else if (prmName.equals("extra_api"))
                        ind.setApi(ind.getApi() + " " + value);
                    else if (prmName.equals("message_code"))
                        ind.setMessageCode(value);
                    else if (prmName.equals("item_name_column"))
                        itemNameColumnHashMap.put(new Integer(0), value);
                    else if (prmName.equals("item_name_column2"))
                        itemNameColumnHashMap.put(new Integer(1), value);
                    else if (prmName.equals("item_name_column3"))
                        itemNameColumnHashMap.put(new Integer(2), value);
                    else if (prmName.equals("num_of_item_names")) { /* do nothing */ }
                    else if (prmName.equals("allow_no_data_found"))
                        ind.setAllowNoDataFound(value.equalsIgnoreCase("Y"));
                    else if (prmName.equals("time_slice_metric_type")) {
                        // The time dependency codes are 1 for time_slice, 2 for none_time_slice
                        // and 3 for none; any other value also becomes 3.
                        if (value.equals("time_slice"))
                            ind.setTimeTypeDepency(Tags.TIME_SLICE);
                        else if (value.equals("none_time_slice"))
                            ind.setTimeTypeDepency(Tags.NONE_TIME_SLICE);
                        else if (value.equals("none"))
                            ind.setTimeTypeDepency(Tags.NONE);
                        else
                            ind.setTimeTypeDepency(Tags.NONE); // defualt set is to be none
                    } else if (prmName.equals("timing_base"))
                        ind.setBaseOffset(Long.parseLong(value) * 60 * 1000L);
                    else if (prmName.equals("availability_delta"))
                        ind.setAvailabilityDelta(Long.parseLong(value) * 1000L);
                    else if (prmName.equals("sample_on_startup"))
                        ind.setSampleOnStartup(value.equalsIgnoreCase("Y"));
                    else if (prmName.equals("metric_weight"))
                        ind.setLoadConfig(Util.getLoadConfig(value));
                    else if (prmName.equals("parameters")) { /* do nothing */ }
                    else if (prmName.equals("indicator_name"))
                        ind.setIndicatorName(value);
                    else if (prmName.equalsIgnoreCase("is_enabled"))
                        ind.setIsEnabled(value.equalsIgnoreCase("Y"));
                    else if (prmName.equalsIgnoreCase("is_availability_metric"))
                        ind.setAvailabilityMetric(value.equalsIgnoreCase("Y"));
                    else if (prmName.equalsIgnoreCase("ignore_actual_downtime"))
                        ind.setIgnoreActualDowntime(value);
                    else if (prmName.equalsIgnoreCase("ignore_planned_downtime"))
                        ind.setIgnorePlannedDowntime(value);
                    else if (prmName.equalsIgnoreCase("reversed_threshold")) {
                        if (value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("true"))
                            ind.setIsReversedThreshold(true);
                        else
                            ind.setIsReversedThreshold(false);
                    } else { // unknown tag
                        // Unknown tags are skipped and logged only at finer level, so new tags
                        // from Focalpoint do not break init.
                        if (rLogger.finerActive())
                            rLogger.finer("3520081: Node-(" + nodeId + "): Recieved an unknown element tag in init request:" + prmName);
                    }

                } // for loop item

                ind.setItemColumnsArrayList(itemNameColumnHashMap);

                // in case metric is a formula or combined calculation convert its formula
                if (ind.getProcessingType().equals("FORMULA") || ind.getProcessingType().equals("COMBINED"))
                    ind.setFormula(KmMath.convert(ind.getFormula()));

                // Set the logger name of the indicator and its indicator key
                ind.setSamplerName();
                ind.buildIndicatorKey();

                // insert the indicator into the indicators list structure and the returned array
                indList.put(ind.indicatorId, ind);
                arrayList.add(ind);

            }
            return arrayList;
        } catch (Exception e) {
            rLogger.log(LogServices.WARNING, "3520082", new Object[]{nodeId, nodeInstance}, e);
            return null;
        }
    }

    /**
     * Tokens are trimmed and empty tokens are dropped by StringTokenizer, so "a;;b" gives two
     * entries; null or empty input gives an empty array, never null.
     */
    protected String[] GetMaskList(String sList, String delimiter) {
        if (sList != null && !sList.equals("")) {
            StringTokenizer tok = new StringTokenizer(sList, delimiter);
            String[] list = new String[tok.countTokens()];
            int i = 0;
            while (tok.hasMoreTokens()) {
                list[i++] = tok.nextToken().trim();
            }
            return list;
        }
        return new String[0];
    }

    public boolean checkCCErrorInXml(Element xmlRootElement, int requestedId) {
        // Returns true when the response must be rejected: no response element, a response id that
        // differs from requestedId, an error element, or any exception while reading the ids.
        try {
            Element xmlResponseElement = xmlRootElement.getChild("response");
            // With no response element, an error element is logged with its id and text; a missing
            // id is replaced by a placeholder, not treated as a parse failure.
            if (null == xmlResponseElement) {
                // We need to check here whether error message is found in the response
                Element xmlErrorElement = xmlRootElement.getChild("error");
                if (null != xmlErrorElement) {
                    String errorIdStr = xmlErrorElement.getAttributeValue("id");
                    if (errorIdStr == null)
                        errorIdStr = "Error id not found";
                    String errorStr = xmlErrorElement.getText();
                    rLogger.log(LogServices.CONFIG, "3520261", new Object[]{nodeId, nodeInstance, errorIdStr, errorStr});
                    return true;
                }
                rLogger.log(LogServices.CONFIG, "3520083", new Object[]{nodeId, nodeInstance});
                return true;
            }
            // getIntValue throws when the id attribute is missing or not numeric; the catch below
            // turns that into a rejected response.
            int responseId = xmlResponseElement.getAttribute("id").getIntValue();
            if (responseId != requestedId) {
                rLogger.log(LogServices.WARNING, "3520084", new Object[]{(new Integer(responseId)), new Integer(requestedId), nodeId, nodeInstance});
                return true;
            }
            // An error element next to a valid response still rejects the whole document.
            Element xmlErrorElement = xmlRootElement.getChild("error");
            if (null == xmlErrorElement)
                return false;
            int errorId = xmlErrorElement.getAttribute("id").getIntValue();

            rLogger.log(LogServices.WARNING, "3520085", new Object[]{(new Integer(errorId)), xmlErrorElement.getText(), nodeId, nodeInstance});
            return true;
        } catch (Exception e) {
            rLogger.log(LogServices.WARNING, "3520086", new Object[]{nodeId, nodeInstance}, e);
            return true;
        }
    }


    /**
     * Sets the metrics documents used in the debug run mode
     */
    static void setMetricsList(HashMap<?, ?> nodesMetricsParam) {
        nodesMetrics = nodesMetricsParam;
    }

    public Document getNodeIndicatorsFromFP() {
        // Only run mode 2 reads the preloaded documents from setMetricsList; a node id with no
        // entry returns null, and initNode then logs the failed parse and adds no indicators.
        if (SamplerManager.runMode == SamplerManager.JUNIT_MODE) {
            return (Document) nodesMetrics.get(nodeId);
        } else { // In the case we are in the non-debug mode - going on then
            String xmlOut = XmlMessage.initRequest(this);
            Document xmlDoc = null;
            if (rLogger.finerActive()) {
                rLogger.finer("3520087: Sending Veritas/Inform for Alerts FocalPoint init request:" + xmlOut);
            }
            String xmlIn = null;
            // This loop blocks the calling thread until Focalpoint returns a response that passes
            // checkCCErrorInXml; an unreachable Focalpoint is retried forever, once per
            // Util.waitForFocalSleep.
            while (null == xmlIn) {
                xmlIn = Util.sendAndRecieveFocalStream("pu-focal", xmlOut);
                if (null == xmlIn) {
                    try {
                        rLogger.log(LogServices.WARNING, "3520088", new Object[]{nodeId, nodeInstance, (Util.waitForFocalSleep / 1000L)});
                        IVPController.getInstance().insertHookedIVPMessage(
                                new IVPErrorMessage("com.sydalia.pulse.pulsepoint.sampler.nodes.initNodeState",
                                        nodeId,
                                        "The initialization status of node id-(" + nodeId + ") of type-(" + nodeType + ") sampling instnce-(" + nodeInstance + ") technology-(" + Util.getTechnologyIdName(nodeTechnologyId) + ") product-(" + nodeProduct + ") on server-(" + nodeServer + ") trying to get the list of metrics to sample from the Alerts/Focalpoint",
                                        "2441",
                                        "The Inform/Alerts InformPoint has been unable to initialize node ID: %P1% of type: %P2%, sampling instance: %P3%, technlology: %P4%, on server: %P5%. Inform/Alerts FocalPoint did not send metric data for this node.~The InformPoint will automatically retry in %P6% seconds.~Make sure i3 FocalPoint and Inform/Alerts FocalPoint are running.",
                                        new Object[]{nodeId, nodeType, nodeInstance, Util.getTechnologyIdName(nodeTechnologyId), nodeServer, (Util.waitForFocalSleep / 1000L)}
                                ));
                        // The retry period is Util.waitForFocalSleep milliseconds; the message
                        // shows it in seconds, so 30000 ms is reported as 30.
                        Thread.sleep(Util.waitForFocalSleep);
                    } catch (Exception e) {
                        rLogger.log(LogServices.WARNING, "3520089", new Object[]{nodeId, nodeInstance}, e);
                    }
                } else {
                    if (rLogger.finerActive()) {
                        rLogger.finer("3520090: Init response for node id-(" + nodeId + ") samping instance-(" + nodeInstance + "):" + xmlIn);
                    }
                    try {
                        xmlIn = xmlIn.trim();
                        SAXBuilder builder = new SAXBuilder();
                        // external entities in the response are not resolved
                        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        // The trimmed text is encoded as UTF-8 bytes, so any leading whitespace
                        // before the XML declaration is gone before parsing.
                        xmlDoc = builder.build(new ByteArrayInputStream(xmlIn.getBytes("UTF-8")));
                        Element xmlRootElement = xmlDoc.getRootElement();
                        // 21 is the request id the init response must echo; a mismatch, a missing
                        // response element or an error element counts as a failure and is retried
                        // after the same sleep.
                        if (true == checkCCErrorInXml(xmlRootElement, 21)) {
                            try {
                                rLogger.log(LogServices.WARNING, "3520091", new Object[]{nodeId, nodeInstance, xmlIn, (Util.waitForFocalSleep / 1000L)});
                                Thread.sleep(Util.waitForFocalSleep);
                            } catch (Exception e) {
                                rLogger.log(LogServices.WARNING, "3520092", new Object[]{nodeId, nodeInstance}, e);
                            }
                            // Clearing xmlIn is what keeps the loop going; without it a failed
                            // response would leave the loop with a bad document.
                            xmlIn = null;
                        }
                    } catch (Exception wexcp) {
                        try {
                            rLogger.log(LogServices.WARNING, "3520093", new Object[]{nodeId, nodeInstance, (Util.waitForFocalSleep / 1000L)}, wexcp);
                            Thread.sleep(Util.waitForFocalSleep);
                        } catch (Exception e) {
                            rLogger.log(LogServices.WARNING, "3520094", new Object[]{nodeId, nodeInstance}, e);
                        }
                        xmlIn = null;
                    }
                }
            }
            // The success message is only reached once a valid document was parsed, so it is never
            // sent in run mode 2.
            IVPController.getInstance().insertHookedIVPMessage(
                    new IVPInfoMessage("com.sydalia.pulse.pulsepoint.sampler.nodes.initNodeState",
                            nodeId,
                            "The initialization status of node id-(" + nodeId + ") of type-(" + nodeType + ") sampling instnce-(" + nodeInstance + ") technology-(" + Util.getTechnologyIdName(nodeTechnologyId) + ") product-(" + nodeProduct + ") on server-(" + nodeServer + ") trying to get the list of metrics to sample from the Alerts/Focalpoint",
                            "DEFAULT_OBJECT_TYPE",
                            "Node Sampling instnce-(" + nodeInstance + ")\n" +
                                    "- Technology-(" + Util.getTechnologyIdName(nodeTechnologyId) + ")\n" +
                                    "- Product-(" + nodeProduct + ")\n" +
                                    "- Type-(" + nodeType + ")\n" +
                                    "- ID-(" + nodeId + ") \n" +
                                    "- On server-(" + nodeServer + ")\n" +
                                    "Initialized successfully (received metrics list)"
                    ));
            return xmlDoc;
        }
    }

    /**
     * Adds every indicator of the given list to the scheduler
     *
     * @param arrayList an ArrayList that contains all the indicators of the node to be insert to the scheduler
     */
    private boolean addIndicatorsToScheduler(ArrayList<Indicator> arrayList) {
        Iterator<Indicator> indIterator = arrayList.iterator();

        while (indIterator.hasNext()) {
            Indicator ind = indIterator.next();
            ind.addMeToScheduler();
        } // while
        return true;
    }

    /*****************************************************************************************************
     * Resamples all the indicators of this node as done on startup
     *
     */
    public int resampleAsStartup() {
        Indicator ind = null;
        Enumeration<Indicator> indListEnum = indList.elements();
        while (indListEnum.hasMoreElements()) {
            ind = indListEnum.nextElement();
            ind.resampleAsStartup();
        }
        return 0;
    }


    /*****************************************************************************************************
     * Access the spsecific node indicator and call the indicator object
     * to preform the indicator_update command
     *
     * @param indicatorId is the id of the indicator as it appears on the FP/Helm  side
     * @return the indicator's result code, or 4 in case the indicator was not found
     */
    public int updateIndicatorSettings(String indicatorId, Element xmlRequestElement) {
        int errorCode;
        // Find the indicator object which is identified as 'indicatorId'
        Indicator ind = indList.get(indicatorId);
        // If the indicator object exists then we call the indicator udapteSettings method that will preform the indicator_update command
        if (ind == null) {
            rLogger.log(LogServices.WARNING, "3520095", new Object[]{indicatorId, nodeId, nodeInstance});
            // 4 means the indicator id is not in indList; other codes come from the indicator
            // itself.
            errorCode = Tags.UPDATE_IND_FAILED_ERROR_CODE;
        } else {
            errorCode = ind.updateIndicatorSettings(xmlRequestElement);
        }
        return errorCode;
    }

    /*****************************************************************************************************
     * Access the specifc node indicator, remove it and delete it from the scheduler
     *
     * @param indicatorId is the id of the indicator as it appears on the FP/Helm  side
     * @return 0 in case the indicator was removed or was not found in the list.<br>
     * In case the indicator was found but we failed to remove it from the schduler then error will be returned<br>
     */
    public int deleteIndicator(String indicatorId) {
        int errorCode = 0;
        // Find the indicator object which is identified as 'indicatorId'
        Indicator ind = indList.get(indicatorId);

        // If the indicator was deleted frmo the sampling instance hash table then remove it fromr the MTS/Scheduler
        if (ind != null) {
            // The indicator is taken out of indList before the scheduler removal, so a failed
            // removal returns 2 while the entry is already gone.
            indList.remove(indicatorId);
            if (rLogger.finerActive())
                rLogger.finer("3520096:" + ind.samplerName + ": indicator id-(" + indicatorId + ") was deleted from the indicator list data structure");
            if (ind.removeMeFromScheduler()) {
                errorCode = 0;
                if (rLogger.finerActive())
                    rLogger.finer("3520097:" + ind.samplerName + ": indicator -(" + indicatorId + ") was deleted from the scheduler (MTS)");
            } else
                errorCode = Tags.DELETE_IND_FAILED_ERROR_CODE;
        }
        // An unknown id returns 0, the same as a successful delete.
        return errorCode;
    }

    /*****************************************************************************************************
     * Add a new indicator to the nodes indicator list and to the scheduler
     *
     * @param indicatorId         the indicator id that is used by the FocalPoint/Helm
     * @param xmlIndicatorElement is the indicator element as it was send in the custom command
     * @return RC is returned
     */
    public int addIndicator(String indicatorId, Element xmlIndicatorElement) {
        int errorCode = 0;
        // Find the indicator object which is identified as 'indicatorId'
        Indicator ind = indList.get(indicatorId);
        if (ind != null) {
            rLogger.log(LogServices.WARNING, "3520098", new Object[]{indicatorId});
            // 3 is returned both for a duplicate id and for a failed scheduler insert.
            errorCode = Tags.ADD_IND_FAILED_ERROR_CODE;
        } else {
            // At this point we have no indicator with such id in the hastable - going on
            Indicator newIndicator = new Indicator();
            newIndicator.indicatorId = indicatorId;
            newIndicator.parentNode = this;
            // Extract the constant information from the xmlElement and store them in the intilized newIndicator
            newIndicator.setIndicatorName(xmlIndicatorElement.getChildText("indicator_name"));
            newIndicator.setSamplerName();
            String enable = xmlIndicatorElement.getAttributeValue("is_enabled");
            if (enable != null) {
                newIndicator.setIsEnabled(enable.equalsIgnoreCase("Y"));
            } else {
                if (rLogger.finerActive())
                    rLogger.finer("3520099:A new indicator id-(" + newIndicator.indicatorId + ") of node id-(" + nodeId + ") sampling instance-(" + nodeInstance + ") will be enabled by default since it was not found in the 'add indicator' settings");
            }
            String ignoreActual = xmlIndicatorElement.getAttributeValue("ignore_actual_downtime");
            if (ignoreActual != null) {
                newIndicator.setIgnoreActualDowntime(ignoreActual);
            } else {
                if (rLogger.finerActive())
                    rLogger.finer("3520100:A new indicator id-(" + newIndicator.indicatorId + ") of node id-(" + nodeId + ") sampling instance-(" + nodeInstance + ") will not ignore the actual downtime by default since its settings was not found");
            }
            String ignorePlanned = xmlIndicatorElement.getAttributeValue("ignore_planned_downtime");
            if (ignorePlanned != null) {
                newIndicator.setIgnorePlannedDowntime(ignorePlanned);
            } else {
                if (rLogger.finerActive())
                    rLogger.finer("3520101:A new indicator id-(" + newIndicator.indicatorId + ") of node id-(" + nodeId + ") sampling instance-(" + nodeInstance + " will not ignore the planned downtime by default since its settings was not found");
            }
            // is_list is required; a missing attribute throws, since the value is not checked for
            // null.
            newIndicator.isList = (xmlIndicatorElement.getAttributeValue("is_list").equalsIgnoreCase("Y")) ? true : false;
            newIndicator.setDataSource(xmlIndicatorElement.getAttributeValue("data_source"));
            newIndicator.setApi(xmlIndicatorElement.getChildText("program"));

            // Getting  newIndicator.setIsReversedThreshold
            String result = xmlIndicatorElement.getAttributeValue("reversed_threshold");
            if (result == null) {
                rLogger.finer("3520245: Unexpeced: Reverse threshold was not found. setting it by default as false");
                newIndicator.setIsReversedThreshold(false);
            } else if (result.equalsIgnoreCase("true") || result.equalsIgnoreCase("Y"))
                newIndicator.setIsReversedThreshold(true);
            else
                newIndicator.setIsReversedThreshold(false);

            // Default thresholds are set in the direction of the threshold: warning 1 and critical
            // 2 normally, warning 1 and critical 0 when reversed.
            if (newIndicator.isReversedThreshold == false) {
                newIndicator.warning = 1.0;
                newIndicator.critical = 2.0;
            } else {
                newIndicator.warning = 1.0;
                newIndicator.critical = 0;
            }
            // These fixed settings come after the attribute reads, so the is_enabled and downtime
            // attributes read above are overridden; a new indicator is always disabled and ignores
            // both kinds of downtime.
            newIndicator.setIgnoreActualDowntime("Y");
            newIndicator.setIgnorePlannedDowntime("Y");
            newIndicator.setTimeTypeDepency(Tags.NONE_TIME_SLICE);
            newIndicator.setMessageCode("NONE");
            newIndicator.setIsEnabled(false);
            // The default sample rate is 3600000 ms, which is one hour.
            newIndicator.sampleRate = 3600000L;
            newIndicator.setIndicatorType("UDF_REGULAR");
            newIndicator.groupId = Tags.UDF_GROUP_ID;
            HashMap<Integer, String> itemNameColumnHashMap = new HashMap<>();
            itemNameColumnHashMap.put(new Integer(0), "0");
            newIndicator.setItemColumnsArrayList(itemNameColumnHashMap);

            // Set the indicator key
            newIndicator.buildIndicatorKey();
            // The indicator is put in indList before the scheduler insert, so it stays in the list
            // even if the insert fails.
            indList.put(newIndicator.indicatorId, newIndicator);
            if (rLogger.finerActive())
                rLogger.finer("3520102: A new indicator id-(" + newIndicator.indicatorId + ") was added to the metrics list of node id-(" + nodeId + ") sampling instance-(" + nodeInstance + ") data structure");

            int status = newIndicator.addMeToScheduler();
            if (status != 0) {
                // In the inserting to scheduler we have encountered a problem
                errorCode = Tags.ADD_IND_FAILED_ERROR_CODE;
                rLogger.log(LogServices.WARNING, "3520103");
            }
        }
        return errorCode;
    }

    /*****************************************************************************************************
     * Resample by demand a spesifc indicator of this node.<br>
     *
     * @param indicatorId the id of the indicator to resample
     * @throws RBDException in case the indicator was not found
     */
    public void resampleByDemand(String indicatorId) throws RBDException {
        Indicator ind = indList.get(indicatorId);
        // An unknown id is reported to the caller as an RBDException with code "703".
        if (ind == null)
            throw new RBDException("703", "Indicator id " + indicatorId + " was not found in the indicators list for " + "node:(" + nodeId + ")");
        ind.resampleByDemand();
    }


    public IdTypeNodePropertySet getIdTypeNodePropertySet() {
        return new IdTypeNodePropertySet(nodeInstanceId, nodeType);
    }

    public NameTypeNodePropertySet getNameTypeNodePropertySet() {
        return new NameTypeNodePropertySet(nodeInstance, nodeServer, nodeType);
    }

    public abstract boolean isNodeLicensed();

    /**
     * This method when invoked will delete all the node's taskable metrics from the scheduler (MTS)<br>
     */
    public void deleteNodeIndicators() {
        Indicator ind = null;
        Enumeration<Indicator> indListEnum = indList.elements();
        if (rLogger.finerActive())
            rLogger.finer("3520104: Removing all the taskable metrics from the mts for node id-(" + nodeId + ") sampling instance" + "(" + nodeInstance + ") sampling instance-(" + nodeInstance + ")");
        while (indListEnum.hasMoreElements()) {
            ind = indListEnum.nextElement();
            // Only taskable indicators are removed from the scheduler; indList itself is not
            // cleared.
            if (ind.isIndicatorTaskable() == true)
                ind.removeMeFromScheduler();
        }
    }

    public String getSyncStatusAsString() {
        String statusStr;

        switch (getSyncStatus()) {
            case TO_INIT:
                statusStr = "TO_INIT";
                break;
            case DELETED:
                statusStr = "DELETED";
                break;
            case TO_UPDATE:
                statusStr = "TO_UPDATE";
                break;
            case NO_CHANGE:
                statusStr = "NO_CHANGE";
                break;
            case NOT_CHANGED:
                statusStr = "NOT_CHANGED";
                break;
            case WAS_UPDATED:
                statusStr = "WAS_UPDATED";
                break;
            case HAS_INITIALIZED:
                statusStr = "HAS_INITIALIZED";
                break;
            default:
                statusStr = "UNKNOWN";
                break;
        }
        return statusStr;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int newStatus) {
        // Every status change records the time of the change, even when the new status equals the
        // old one.
        syncStatusUpdateTime = Util.getI3CommonTime();
        syncStatus = newStatus;
    }

    public long getSyncStatusUpdateTime() {
        return syncStatusUpdateTime;
    }

    /**
     * Create a list of all enabled metrics under this node which are in 'sampling failure'
     *
     * @return the sampling failures
     */
    public ArrayList<SamplingFailure> ivpGetMetricsSamplingFailure() {
        ArrayList<SamplingFailure> ar = new ArrayList<>();
        Enumeration<Indicator> indListEnum = indList.elements();

        while (indListEnum.hasMoreElements()) {
            Indicator ind = indListEnum.nextElement();
            // A metric is counted as failing when alert is -1, it is enabled and it is not running
            // right now.
            if (ind.alert == Tags.GRAY
                    && ind.getIsInExecuteProcessFlag() == false
                    && ind.isEnabled() == true)
                ar.add(ind.getSamplingFailure());
        }

        return ar;
    }

    /**
     * Create a list of the initialized sampling delays of all taskable metrics under this node
     *
     * @return the sampling delays
     */
    public ArrayList<SamplingDelay> ivpGetMetricsSamplingDelay() {
        ArrayList<SamplingDelay> ar = new ArrayList<>();

        Enumeration<Indicator> indListEnum = indList.elements();
        while (indListEnum.hasMoreElements()) {
            Indicator ind = indListEnum.nextElement();
            if (ind.isIndicatorTaskable() == true) {
                SamplingDelay sampleDelay = ind.getSamplingDelay();
                // Only delays already initialized are returned, so a metric that has not sampled
                // yet is left out.
                if (sampleDelay.isInitialized() == true)
                    ar.add(sampleDelay);
            }
        }
        return ar;
    }

}
