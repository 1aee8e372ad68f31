/*
 * Turns each time slice's per-root call trees for one environment into correlation and context
 * rows and hands them to a data injector. runStsCorrelation resets per-run state, loads the
 * instance-to-tier and tier-to-tech maps, and checks that every instance in the slice's files is
 * known. CalculateTrees then links nodes to their fathers, prunes lone WS trees and trees with
 * orphan nodes, and walks each remaining tree recursively to compute context hashes, net times,
 * topology links and alerts. applyTopNPerEnvironment picks which trees to keep, and loadTrees
 * writes one row per kept node. Context rows are then added and everything is sent in one sendData
 * call.
 */
package com.sydalia.insight.stc.preCorrelation;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.globalParams.EnvDefaults;
import com.sydalia.insight.shared.Base64;
import com.sydalia.insight.shared.Hashing;
import com.sydalia.insight.stc.STCLogger;
import com.sydalia.insight.stc.StcSingleton;
import com.sydalia.insight.stc.StcUtils;
import com.sydalia.insight.stc.TopologyManager;
import com.sydalia.insight.stc.preCorrelation.statistics.StatisticsManager;
import com.sydalia.insight.stc.sts.StsDataInjector;
import com.sydalia.insight.stc.sts.StsFile;
import com.sydalia.insight.stc.sts.TimeSliceAndEnvironmentData;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.time.PsDateFormat;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StcDetailedCorrelation {
    /**
     * Decimal string of a fixed Base64-decoded long. It is written into an identifier column
     * whenever the root node's identifier for that column is empty.
     */
    private static String NULL_DIM_ID = String.valueOf(Base64.decodeLong("NUL////////"));

    /**
     * Written to only through printNodeToFlowLog, and only when that logger's fine debug level is
     * on.
     */
    private STCLogger recsLogger = STCLogger
            .getLogger("com.sydalia.insight.focal.RecordsFlow");


    /**
     * Replaced by the roots passed to runStsCorrelation. Each container maps a root id to one
     * tree, and each tree maps a node's full color to its node.
     */
    public Map<String, TreesContainer> treesContainerMap;
    /**
     * Instance id to app tier id, loaded per environment from StcSingleton.
     * handleUnMonitoredInstance adds entries for unmonitored instances it resolves, so later
     * lookups in the same run find them.
     */
    public Map<String, String> InstanceApptierHashMap;
    /**
     * App tier id to tier tech type, for example "WW" for web tiers. Tiers added by
     * handleUnMonitoredInstance get "UM".
     */
    public Map<String, String> ApptierTechHashMap;
    /**
     * Kept as read from the slice data. Every consumer multiplies it by 1000 before formatting it
     * as GMT or passing it to the injector, for example 60 becomes 60000.
     */
    private long timeSlice;
    /**
     * When true, rows get the "TPTN" prefix instead of "TPAT" and no alerts are collected in
     * CalculateTrees.
     */
    boolean isCompleteTrees;
    String envId;
    /**
     * String form of the slice size, written as the second column of every correlation row.
     */
    String sizeOfTimeslice;
    //Instance list
    HashSet WebInstancesWithWCWS;

    //To print flow to log
    TimeSliceAndEnvironmentData oneTSenv;

    /**
     * Shared by every instance and formats with at most three fraction digits, so 12.34567 becomes
     * "12.346" and 3.0 becomes "3". DecimalFormat is not thread-safe, which is why DoubleToString
     * locks on it.
     */
    private static DecimalFormat tsWithMiliFormat = new DecimalFormat(
            "###.###");

    /**
     * Reset to "" by init. CreateTreeFromSubTreeList appends it to a new root id before hashing
     * that id into fullRootId.
     */
    private String identifiersHash;
    /**
     * Collects correlation rows and context rows for one run. runStsCorrelation replaces it with a
     * new injector and flushes it with sendData at the end.
     */
    private StsDataInjector injector;
    private boolean networkTimeEnabled;

    private final double NA_VALUE = -1.0;

    /**
     * Root id to the trees chosen for loading. applyTopNPerEnvironment fills it, loadTrees reads
     * it, and init empties it at the start of each run.
     */
    private Map<String, Map<String, SmartLinkDetailedNode>> loadTreesMap;

    /**
     * Context hash to context object, filled during the recursive tree walk and emitted as one
     * context row per entry by loadActivityContextData.
     */
    private Map<Long, TransactionContextObject> activityContextMap;

    static Pattern parseRootSons;
    static Pattern parseRootOnIncoming;

    static {
        // Check DecimalFormatSymbols for some locales have other group/decimal separator
        DecimalFormatSymbols symbols = tsWithMiliFormat.getDecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        tsWithMiliFormat.setDecimalFormatSymbols(symbols);
        // parseRootSons matches keys with exactly two segments after "S", such as "S-R-A", and not
        // "S-R-A-B"; CutRoot uses it to find direct children of a root. In parseRootOnIncoming,
        // group 1 holds everything after the first segment, so "S-R-A-B" gives "-A-B" and "S-R"
        // gives null.
        parseRootSons = Pattern.compile("^S-[^-~]*-[^-~]*$");
        parseRootOnIncoming = Pattern.compile("^S-[^-~]*(-.*)?$");
    }

    /**
     * Formats through the shared static formatter while holding its lock, so concurrent instances
     * can't corrupt its internal state.
     */
    private String DoubleToString(double dbl) {
        synchronized (tsWithMiliFormat) {
            return tsWithMiliFormat.format(dbl);
        }
    }


    /**
     * Sets the environment and loads its web-instance set immediately. No injector is created
     * here; runStsCorrelation always creates one before use.
     */
    StcDetailedCorrelation(String envId) {
        this.envId = envId;
        WebInstancesWithWCWS = StcSingleton
                .GetWebInstancesBothServerAndClient(envId);
        init();
    }

    /**
     * The environment isn't known yet. runStsCorrelation sets envId and reloads the web-instance
     * set before anything reads them.
     */
    public StcDetailedCorrelation() {
        injector = new StsDataInjector();
        init();
    }

    /**
     * Resets all per-run maps so trees, contexts and load choices from an earlier slice don't
     * carry over. runStsCorrelation calls it again at the start of every run.
     */
    private void init() {
        identifiersHash = "";
        treesContainerMap = new HashMap<String, TreesContainer>();
        networkTimeEnabled = Env.get("stc.web_network_time_enabled", false);
        activityContextMap = new HashMap<Long, TransactionContextObject>();
        loadTreesMap = new HashMap<String, Map<String, SmartLinkDetailedNode>>();
    }

    /**
     * Must run after envId is assigned. The resulting set is read by the lone-WS-tree filter in
     * CalculateTrees.
     */
    private void initSts() {
        WebInstancesWithWCWS = StcSingleton
                .GetWebInstancesBothServerAndClient(envId);
    }

    /**
     * Returns "" when the node carries no SAP SID or when extraction or lookup throws (the error
     * is logged). Otherwise it returns whatever the singleton maps that SID to, which callers also
     * check for null.
     */
    private String getSAPInstanceId(SmartLinkDetailedNode node) {

        String instanceId = "";
        try {
            String spSid = node
                    .extractSAPSidIdentifier(node.current);

            if (spSid == null || spSid.equals("")) {
                return instanceId;
            } else {
                instanceId = StcSingleton
                        .getSAPInstanceBySID(envId, spSid);
            }
        } catch (Exception e) {
            PsiLog.logError(new PsiLogMsg("3010476"), e);
        }

        return instanceId;
    }


    /**
     * The root must be stored under its own id in the tree map; otherwise an InsightException is
     * thrown. Any failure reading the root's instance or dimension is also rethrown as
     * InsightException. A PssInternalException from the row loading is only logged, so loadTrees
     * moves on to the next tree.
     */
    void LoadTreeNodes(Map<String, SmartLinkDetailedNode> paths, String aRootId) throws InsightException {

        SmartLinkDetailedNode rootNode = paths.get(aRootId);
        if (rootNode == null) {
            throw new InsightException(new PsiLogMsg("3010480", aRootId));
        }

        String rootInstanceId = null;
        String rootDimId = null;
        Iterator<SmartLinkDetailedNode> iterator = paths.values().iterator();
        try {
            rootInstanceId = rootNode.instanceId;
            // apptierTechType is assigned in CalculateTree from the two lookup maps. If it is
            // still null here, the equals call throws and the failure is reported through the
            // InsightException below.
            if (!rootNode.apptierTechType.equals("WW")) {
                rootDimId = SmartLinkDetailedNode.GetDimIdFromCurrent(rootNode.current);
            } else if (rootNode.apptierTechType.equals("WW")) {
                rootDimId = String.valueOf(Base64.decodeLong(rootNode.urlDimId));
            }
        } catch (Exception e) {
            throw new InsightException(new PsiLogMsg("3010476", rootNode.rootId, rootNode.fullColor), e);
        }

        try {
            iterator = paths.values().iterator();
            loadStsTPMNodes(iterator, rootDimId, rootInstanceId, rootNode);
        } catch (PssInternalException e) {
            PsiLog.logError("3010517", aRootId, e);
        }
    }

    /**
     * Computes the values shared by every row of the tree once (the GMT time of the slice and the
     * root's app tier), then loads one row per node, the root included. Begin and end markers go
     * to the flow log.
     */
    private void loadStsTPMNodes(Iterator<SmartLinkDetailedNode> anIterator,
                                 String aRootDimId, String aRootInstanceId,
                                 SmartLinkDetailedNode aRootNode) throws PssInternalException {

        printNodeToFlowLog("StcDetailedCorrelation - begin tree load to PW. Root Node details: ", aRootNode);

        // Converts the slice value for formatting and for the injector, for example 60 becomes
        // 60000.
        long aTimeslice = timeSlice * 1000;
        String gmtFormat = PsDateFormat.formatGMT(aTimeslice);
        String rootAppTierId = InstanceApptierHashMap.get(aRootNode.getInstanceId());


        while (anIterator.hasNext()) {
            SmartLinkDetailedNode node = anIterator.next();
            loadStsTPMNodesRow(node, gmtFormat, rootAppTierId, aRootNode, aTimeslice);
        }
        printNodeToFlowLog("StcDetailedCorrelation - Tree load finished for root node: ", aRootNode);
    }

    /**
     * Builds one correlation row as an ordered list of strings. Position is the only thing that
     * identifies a column, so adding, removing or reordering an add call shifts every later
     * column. An InsightException thrown here leaves the loop in loadStsTPMNodes, so the rest of
     * this tree's nodes are not loaded.
     */
    private void loadStsTPMNodesRow(SmartLinkDetailedNode node, String gmtFormat,
                                    String rootAppTierId, SmartLinkDetailedNode aRootNode,
                                    long aTimeslice) throws InsightException {
        boolean isWeb = node.apptierTechType.equals("WW");
        String nodeInstanceId = node.instanceId;

        List<String> rows = new ArrayList<String>();

        // The first seven columns are the slice time, slice size, environment, root app tier, root
        // context hash, caller app tier and caller context hash.
        rows.add(gmtFormat);
        rows.add(sizeOfTimeslice);
        rows.add(envId);
        rows.add(rootAppTierId);
        rows.add(String.valueOf(aRootNode.contextHV));

        rows.add(node.callerAppTierId);
        rows.add(String.valueOf(node.callerContextHV));

        String instanceApptierId = InstanceApptierHashMap.get(nodeInstanceId);

        // A DB node whose own instance has no tier is attributed to its caller's tier and
        // instance, so the row is still written instead of failing.
        if ((instanceApptierId == null || instanceApptierId.length() == 0) && node.techType.equals("DB")) {
            instanceApptierId = node.callerAppTierId;
            nodeInstanceId = node.callerInstanceId;
        }

        if (instanceApptierId == null || instanceApptierId.length() == 0) {
            throw new InsightException(new PsiLogMsg("3010532", nodeInstanceId, envId));
        }

        rows.add(instanceApptierId);
        rows.add(nodeInstanceId);

        // Both dimension hashes are required. A missing one aborts this row and, through the
        // exception, the remaining rows of the tree.
        if (node.dim1HV == null || node.dim1HV.length() == 0) {
            throw new InsightException("DIM1_HV is null for instance " + nodeInstanceId);
        }
        rows.add(node.dim1HV);
        if (node.dim2HV == null || node.dim2HV.length() == 0) {
            throw new InsightException("DIM2_HV is null for instance " + nodeInstanceId);
        }
        rows.add(node.dim2HV);
        rows.add(String.valueOf(node.contextHV));
        String theTechTypeName = StcSingleton
                .getTranslatedTechTypeName(node.techType);

        // Ajax client calls get the literal "Ajax" instead of the translated tech name, so they
        // can be told apart from ordinary WC rows.
        if (node.isAjax && node.techType.equals("WC")) {
            rows.add("Ajax");
        } else {
            rows.add(theTechTypeName);
        }

        // If stripping instances from the color fails, the error is logged and this node gets no
        // row. The other nodes of the tree are still loaded.
        try {
            rows.add(node
                    .RemoveInstancesFromColor(node.fullColorWithoutIdentifiers));
        } catch (Exception e) {
            PsiLog.logError(new PsiLogMsg("3010476", node.rootId, node.fullColor), e);
            return;
        }

        //False is leaf true if not leaf
        rows.add(node.isLeaf() ? "F" : "T");

        // Depth comes from the node itself. The identifier columns that follow are read from the
        // root, so every row of one tree carries the same identifier values.
        rows.add(String.valueOf(node.depth));

        // FILL IDGS COLUMNS
        for (int anId : SmartLinkDetailedNode.SUPPORTED_IDENTIFIERS) {
            // An empty identifier becomes NULL_DIM_ID; otherwise the Base64 value is decoded to a
            // long and written in decimal.
            String identifier = aRootNode.getIdentifier(anId);
            rows.add(identifier.equals("") ? NULL_DIM_ID : Long.toString(Base64.decodeLong(identifier)));
        }


        // Both branches add exactly twelve columns, so the columns after this block line up for
        // web and non-web rows alike. Non-web rows fill the web-only metrics with nulls.
        if (isWeb) {
            // WC nodes get a null content type; other web nodes get their own content type.
            if (node.techType.equals("WC") == true) {
                rows.add(null);
            } else {
                rows.add(node.contentType);
            }
            rows.add(node.methodType);

            // The same fixed value is written in both of these columns in both branches.
            rows.add("3386999579969378219");

            rows.add("3386999579969378219");
            rows.add(String.valueOf(node.webErrors));
            rows.add(String.valueOf(node.firstByteTime));
            rows.add(DoubleToString(node.renderingTime));
            // Network time is divided by the parallel factor before formatting, so 3.0 with a
            // factor of 2.0 is written as "1.5".
            double nodeNetowrkTime = node.networkTime / node.parallelFactor;
            rows.add(DoubleToString(nodeNetowrkTime));
            rows.add(String.valueOf(node.size));
            rows.add(String.valueOf(node.abandonedPages));
            rows.add(String.valueOf(node.clientCache));
            rows.add(String.valueOf(node.clientCacheMisses));
        } else {
            rows.add(null);
            rows.add(null);

            rows.add("3386999579969378219");

            rows.add("3386999579969378219");
            rows.add(null);
            rows.add(null);
            rows.add(null);
            rows.add(null);
            rows.add(null);
            rows.add(null);
            rows.add(null);
            rows.add(null);
        }

        // Net time, the per-tech breakdown and the per-file-type times are all divided by the same
        // parallel factor. That factor is set in calcSubTreeContextValues before any row is built.
        double nodeNetTime = node.netoTime / node.parallelFactor;
        rows.add(DoubleToString(nodeNetTime));
        rows.add(DoubleToString(node.duration));
        rows.add(DoubleToString(node.squareSum));
        rows.add(String.valueOf(node.executions));
        rows.add(DoubleToString(node.longestDuration));

        rows.add(String.valueOf(node.notRespondingExecutions));

        rows.add(DoubleToString(node.parallelFactor));

        // One column per breakdown tech, with a fixed count from StcSingleton. The file-type loop
        // below adds as many columns as the node reports supported file types.
        for (int i = 0; i < StcSingleton.BREAKDOWN_COLOUMNS_COUNT; i++) {
            double techNetTime = node.getBreakDownDataForTech(i)
                    / node.parallelFactor;
            rows.add(DoubleToString(techNetTime));
        }

        for (int i = 0; i < node.getSupportedFileTypesCount(); i++) {
            double fileTypeNetTime = node.getNetTimeOfFileType(i)
                    / node.parallelFactor;
            rows.add(DoubleToString(fileTypeNetTime));
        }
        // The four SLA values are written only for web nodes that have an SLA array; every other
        // node gets four "0" columns. The array is read at indices 0 to 3.
        long[] slaArray = node.getSla();
        if (isWeb && slaArray != null) {
            rows.add(String.valueOf(slaArray[0]));
            rows.add(String.valueOf(slaArray[1]));
            rows.add(String.valueOf(slaArray[2]));
            rows.add(String.valueOf(slaArray[3]));
        } else {
            rows.add("0");
            rows.add("0");
            rows.add("0");
            rows.add("0");
        }

        // The group id comes from the root, so the whole tree shares it. Rule, volume, SLA and
        // dollar-value columns come from the node itself.
        rows.add(Long.toString(aRootNode.grpGroupId));
        rows.add(Long.toString(node.grpRuleId));
        rows.add(Long.toString(node.grpForVolume));
        rows.add(Long.toString(node.grpForSLA));
        rows.add(DoubleToString(node.grpDollarValue));


        // Only DB nodes get a connection-string hash. If extraction fails, the error is logged and
        // a null column is written, so the row is still loaded.
        String connStringHV = null;
        if (node.techType.equals("DB")) {
            try {
                connStringHV = SmartLinkDetailedNode.GetDBConnectionStringHVFromCurrent(node.current);
            } catch (Exception e) {
                connStringHV = null;
                PsiLog.logError(new PsiLogMsg("Failed to extract connection string from current: " + node.current), e);
            }
        }
        rows.add(connStringHV);
        rows.add(DoubleToString(node.shortestDuration));

        printNodeToFlowLog("StcDetailedCorrelation - node loaded to PW. Root Node details: ", node);
        // The active-or-complete prefix and the root's current color and URL dimension go with the
        // row to the injector.
        String activeOrCompletePrefix = isCompleteTrees ? "TPTN" : "TPAT";
        injector.addCorrelationRow("TP", activeOrCompletePrefix, rows.toArray(new String[rows.size()]), aTimeslice,
                envId, aRootNode.current, aRootNode.urlDimId);
    }

    /**
     * Delegates to the single-argument form, which links the tree's nodes.
     */
    void CalculateTree(String rootId, Map<String, SmartLinkDetailedNode> currentRoot) throws InsightException {
        CalculateTree(currentRoot);
    }

    /**
     * Returns null for a null or empty map. Otherwise it derives the root id from whichever node
     * the map's iterator returns first, so the result is the same only when every node's color
     * carries the same root.
     */
    String GetRootIdFromPaths(Map<String, SmartLinkDetailedNode> paths) throws Exception {

        if (paths == null || paths.size() == 0) {
            return null;
        }

        SmartLinkDetailedNode node = paths.values().iterator().next();

        return node.GetRootId(node.fullColor);
    }

    /**
     * Links each non-root node to the node stored under its incoming color, which clears its
     * orphan flag and the father's leaf flag and appends it to the father's sonsList. WC fathers
     * also add up their children's size and cache counters. Running this twice on the same nodes
     * without ReCalculateTree's reset would append sons and add counters twice.
     */
    void CalculateTree(Map<String, SmartLinkDetailedNode> paths) {

        String rootId = null;
        try {
            rootId = GetRootIdFromPaths(paths);
            PsiLog.logDebug(PsiConstants.PSI_STC_FINE, "Begin calculating tree :" + rootId);
            for (SmartLinkDetailedNode node : paths.values()) {
                // Set for roots as well, since LoadTreeNodes and processMissingNodeInTree read it.
                // It is null when the instance or its tier is unknown.
                node.apptierTechType = ApptierTechHashMap.get(InstanceApptierHashMap.get(node.instanceId));
                if (node.isRoot) {
                    continue;
                }

                SmartLinkDetailedNode fatherNode = paths.get(node.incoming);
                node.father = fatherNode;
                if (fatherNode != null) {
                    node.isOrphan = false;
                    fatherNode.isLeaf = false;
                    if (fatherNode.techType.equals("WC")) {
                        fatherNode.size += node.size;
                        fatherNode.clientCache += node.clientCache;
                        // Misses are the child's executions that were not served from the client
                        // cache; a child with 10 executions and 7 cache hits adds 3.
                        fatherNode.clientCacheMisses += node.executions
                                - node.clientCache;
                    }

                    fatherNode.sonsList.add(node);
                }
                if (PsiLog.idDebug(PsiConstants.PSI_STC_FINE) == true) {
                    if (fatherNode != null)
                        PsiLog.logDebug(PsiConstants.PSI_STC_FINE, "Calculate node:"
                                + node.toString() + " and father:"
                                + fatherNode.toString());
                    else
                        PsiLog.logDebug(PsiConstants.PSI_STC_FINE, "Calculate node:"
                                + node.toString() + " and father: null");
                }
            }
        } catch (Exception e) {
            // An exception stops linking for the rest of this tree. It is logged with the root id,
            // and the caller goes on to the next tree.
            PsiLog.logError(new PsiLogMsg("3010472", rootId), e);
        }
    }


    /**
     * A tree whose map has no node under its own root id has a synthetic root. CutRoot splits such
     * a tree into one tree per WS child, and true is returned. The map for rootId must exist in
     * Roots.
     */
    boolean ProcessMissingRootNodeTree(
            Map<String, Map<String, SmartLinkDetailedNode>> Roots,
            String rootId) throws Exception {

        Map<String, SmartLinkDetailedNode> paths = Roots.get(rootId);

        if (!paths.containsKey(rootId)) {
            // The tree has a fake root
            CutRoot(rootId, paths, Roots);
            return true;
        }

        return false;
    }

    /**
     * Handles non-root orphan nodes. A JE or DN orphan whose parent instance belongs to a WW tier
     * is cut out together with its subtree, provided the tree has a WS node with a specific URL
     * dimension. Any other orphan removes the whole tree from Roots, and true is returned at once.
     * The method returns false whenever the tree survives, even if nodes were removed.
     */
    boolean processMissingNodeInTree(
            Map<String, Map<String, SmartLinkDetailedNode>> Roots,
            String rootId) throws Exception {

        Map<String, SmartLinkDetailedNode> paths = Roots.get(rootId);

        List<SmartLinkDetailedNode> nodesToRemove = new ArrayList<SmartLinkDetailedNode>();

        SmartLinkDetailedNode wsAdditionalInvocationNode = null;
        boolean lookedForWSAdditionaInvocationlNode = false;

        for (SmartLinkDetailedNode node : paths.values()) {


            if (!node.isRoot && node.isOrphan) {
                // The tree has a node without a parent

                String parentInstanceId = null;
                String parentApptierTechType = null;
                try {
                    // The parent instance is taken from the last instance in the incoming color.
                    // If that fails, the tech type stays null, which sends the tree down the
                    // whole-tree removal path.
                    parentInstanceId = node.getLastInstanceIdFromColor(node.incoming);
                    parentApptierTechType = ApptierTechHashMap.get(InstanceApptierHashMap.get(parentInstanceId));
                } catch (Exception e) {
                    parentApptierTechType = null;
                    PsiLog.logSevere(new PsiLogMsg("3010469", rootId, node.incoming, node.current));
                }

                boolean removeWholeTree = true;
                if ((node.techType.equals("JE") || node.techType.equals("DN"))
                        && parentApptierTechType != null
                        && parentApptierTechType.equals("WW")) {

                    removeWholeTree = false;

                    // The search for the WS node runs at most once per tree, and its result is
                    // reused for every later orphan.
                    if (!lookedForWSAdditionaInvocationlNode) {

                        // look once for the WS node of the additional invocation
                        for (SmartLinkDetailedNode theNode : paths.values()) {
                            if (theNode.isRoot) {
                                continue;
                            }

                            // Only a WS node with this exact URL dimension allows keeping the
                            // tree.
                            if (theNode.techType.equals("WS")
                                    && theNode.urlDimId.equals("AAAAAFx+Wgk")) {
                                wsAdditionalInvocationNode = theNode;
                                break;
                            }
                        }
                        lookedForWSAdditionaInvocationlNode = true;
                    }

                    if (wsAdditionalInvocationNode == null) {
                        removeWholeTree = true;
                    }

                    if (!removeWholeTree) {
                        if (PsiLog.idDebug(PsiConstants.PSI_STC_FINE)) {
                            PsiLog.logDebug(
                                    PsiConstants.PSI_STC_FINE,
                                    new PsiLogMsg("3010489", rootId, node.incoming, node.current));
                        }
                        // The subtree comes from sonsList as CalculateTree built it, so it
                        // includes every descendant linked to this orphan.
                        nodesToRemove.addAll(getSubtreeNodes(paths, node));
                    }
                }

                if (removeWholeTree) {
                    PsiLog.getLogger("com.sydalia.insight.focal.DiscardedRecords").log(Level.FINE, "3010483", null, new String[]{rootId, node.incoming, node.current});
                    PsiLog.logInfo(new PsiLogMsg("3010488", rootId, node.incoming,
                            node.current));

                    Roots.remove(rootId);
                    return true;
                }

            }
        }

        // Removed nodes are dropped by their full-color key. ReCalculateTree then resets and
        // relinks what remains, so fathers' sonsList and accumulated counters no longer include
        // them.
        if (nodesToRemove.size() > 0) {
            long treeSize = paths.size();
            for (SmartLinkDetailedNode smartlinkNode : nodesToRemove) {
                if (paths.containsKey(smartlinkNode.fullColor)) {
                    paths.remove(smartlinkNode.fullColor);
                }
            }
            ReCalculateTree(paths);
            if (PsiLog.idDebug(PsiConstants.PSI_STC_FINE)) {
                PsiLog.log(PsiConstants.PSI_STC_FINE, "Removing sub tree due to top-m filtering, rootId=" + rootId + ", Tree original size=" + treeSize + ", Tree new size=" + paths.size() + ".", "StcCorrelation", "processMissingNodeInTree");
            }

        }

        return false;
    }


    /**
     * Removes the tree under pathsKey from Roots. For each direct child of the root that is a WS
     * node, that child's subtree is rebuilt as a new tree rooted at the child. If Roots already
     * has a tree with that root id, the new tree is merged into it; otherwise it is added. Direct
     * children that are not WS are dropped together with their subtrees.
     */
    void CutRoot(String pathsKey, Map<String, SmartLinkDetailedNode> paths,
                 Map<String, Map<String, SmartLinkDetailedNode>> Roots) throws Exception {

        Roots.remove(pathsKey);
        Set<Map.Entry<String, SmartLinkDetailedNode>> pathsSet = paths.entrySet();
        for (Map.Entry<String, SmartLinkDetailedNode> me : pathsSet) {
            String key = me.getKey();
            SmartLinkDetailedNode node = me.getValue();

            Matcher m = parseRootSons.matcher(key);
            if (m.matches() && node.techType.equals("WS")) {
                List subTree = getSubtreeNodes(paths, node);
                Map<String, SmartLinkDetailedNode> newPaths = CreateTreeFromSubTreeList(subTree);
                String newRootId = null;
                try {
                    // The new root id is derived from the color of whichever node the new map
                    // returns first.
                    SmartLinkDetailedNode firstNode = newPaths.values().iterator().next();
                    newRootId = firstNode.GetRootId(firstNode.fullColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (Roots.containsKey(newRootId)) {

                    // The cast requires the stored tree to be a HashMap.
                    MergeTrees((HashMap) Roots.get(newRootId), newPaths);

                } else {
                    Roots.put(newRootId, newPaths);
                }
            }
        }
    }

    /**
     * Rewrites each node in place so that the old root segment is removed from its incoming color:
     * "S-R-A-B" becomes "S-A-B", and "S-R" becomes "S". Full colors and identifier-free colors are
     * rebuilt from the new incoming. A node whose incoming was only the old root becomes a root
     * and gets a new rootId and hashed fullRootId. Nodes whose incoming doesn't match the pattern
     * are left out, and the new map is relinked before it is returned.
     */
    Map<String, SmartLinkDetailedNode> CreateTreeFromSubTreeList(List subTree) throws Exception {
        Map<String, SmartLinkDetailedNode> paths = new HashMap<String, SmartLinkDetailedNode>();

        for (Object o : subTree) {
            SmartLinkDetailedNode node = (SmartLinkDetailedNode) o;
            Matcher m = parseRootOnIncoming.matcher(node.incoming);
            if (m.matches() == true) {
                String colorAfterRoot = m.group(1);
                if (colorAfterRoot != null) {
                    node.incoming = "S" + colorAfterRoot;
                } else {
                    node.incoming = "S";
                }
                node.fullColor = node.incoming + node.current;
                node.fullColorWithoutIdentifiers = StcUtils.REMOVE_IDENTIFIERS_PATTERN.matcher(node.fullColor).replaceAll("");
                if (colorAfterRoot == null) {
                    node.rootId = node.GetRootId(node.fullColor);
                    node.fullRootId = Long.toString(Hashing.hashKey(node.rootId + identifiersHash));
                }

                paths.put(node.fullColor, node);

            }

        }
        ReCalculateTree(paths);
        return paths;
    }

    /**
     * Pre-order walk over sonsList: the node comes first, then each son's subtree in list order.
     * The recursion depth equals the subtree's depth.
     */
    List<SmartLinkDetailedNode> getSubtreeNodes(Map<String, SmartLinkDetailedNode> paths, SmartLinkDetailedNode node) {

        List<SmartLinkDetailedNode> subTree = new ArrayList<SmartLinkDetailedNode>();
        subTree.add(node);

        for (SmartLinkDetailedNode sonNode : node.sonsList) {
            subTree.addAll(getSubtreeNodes(paths, sonNode));
        }

        return subTree;
    }

    /**
     * Builds a context object from the node's hash fields and invocation path. It stores the
     * object under contextHV when the lookup by the node's contextStrHV finds nothing.
     */
    private void addActivityToContextMap(SmartLinkDetailedNode node) throws Exception {
        TransactionContextObject contextObj = activityContextMap.get(node.contextStrHV);

        if (contextObj == null) {
            contextObj = new TransactionContextObject();
            contextObj.contextHV = node.contextHV;
            contextObj.dim1HV = node.dim1HV;
            contextObj.dim2HV = node.dim2HV;
            contextObj.callerContextHV = node.callerContextHV;
            contextObj.rootContextHV = node.rootNodeContextHV;
            contextObj.invocationPath = node.invocationPath;

            activityContextMap.put(contextObj.contextHV, contextObj);
        }
    }

    /**
     * The root's app tier must be set before its context hashes are computed. The root's context
     * is then registered like every other node's.
     */
    void calcRootNodeContextHashValues(SmartLinkDetailedNode rootNode) throws Exception {
        rootNode.appTierId = InstanceApptierHashMap.get(rootNode.instanceId);
        rootNode.calcRootNodeContextHashValues();
        addActivityToContextMap(rootNode);

    }

    /**
     * For SP nodes, the instance is first replaced by the one mapped to the node's SAP SID, when
     * the lookup returns a non-empty id. A son whose instance has no tier inherits the caller's
     * tier, instance and tier tech if it is DB or SP. Any other son throws, which ends the walk of
     * this tree.
     */
    void setSonAppTierId(SmartLinkDetailedNode sonNode, SmartLinkDetailedNode callerNode) throws InsightException {

        // Get the SAPInstanceId by SP SID - determine the instance
        // dynamically
        if (sonNode.techType.equals("SP")) {
            String spSonInstanceId = getSAPInstanceId(sonNode);

            if (spSonInstanceId != null
                    && spSonInstanceId.equals("") == false) {
                sonNode.instanceId = spSonInstanceId;
            }
        }

        String sonNodeAppTierId = InstanceApptierHashMap
                .get(sonNode.instanceId);

        if (sonNodeAppTierId == null) {

            if (sonNode.techType.equals("DB") || sonNode.techType.equals("SP")) {
                sonNode.appTierId = callerNode.appTierId;
                sonNode.instanceId = callerNode.instanceId;
                sonNode.apptierTechType = callerNode.apptierTechType;
            } else {
                throw new InsightException(new PsiLogMsg("3010532", sonNode.instanceId, envId));
            }

        } else {
            sonNode.appTierId = sonNodeAppTierId;
        }
    }

    /**
     * Acts only on invoked leaf nodes whose appTierId is the same object as the caller's, as
     * happens when setSonAppTierId copied it from the caller. For DB nodes the unmonitored
     * instance is looked up by connection-string hash, and for other nodes by host, port and tech
     * type. The resolved ids are then registered in both lookup maps.
     */
    void handleUnMonitoredInstance(SmartLinkDetailedNode node, SmartLinkDetailedNode callerNode) throws Exception {

        if (node.isInvoked) {
            if (node.sonsList.size() == 0
                    && callerNode.appTierId == node.appTierId) {

                if (node.techType.equals("DB")) {
                    // This extraction sits outside the try, so a failure here propagates and ends
                    // the walk of this tree.
                    String connectionStrHV = SmartLinkDetailedNode.GetDBConnectionStringHVFromCurrent(node.current);
                    TopologyManager.Instance instance = null;
                    try {
                        instance = TopologyManager.getUnmonitoredDbInstance(envId,
                                connectionStrHV);
                    } catch (Exception e) {
                        PsiLog.logError(new PsiLogMsg("3010476"), e);
                    }

                    if (instance != null) {
                        node.instanceId = instance.getId();
                        node.appTierId = instance.getTierId();
                    } else { // Create UM node without name
                        // Fixed ids are used when no unmonitored instance was found or the lookup
                        // threw, so the node still gets an instance and a tier.
                        node.instanceId = "-99999";
                        node.appTierId = "-66666";
                    }
                } else {
                    String hostName = node.hostHV;
                    String port = node.portNumber;
                    TopologyManager.Instance instance = null;
                    try {
                        instance = TopologyManager.getUnmonitoredInstance(envId, hostName,
                                port, node.techType);
                    } catch (Exception e) {
                        PsiLog.logError(new PsiLogMsg("3010476"), e);
                    }
                    if (instance != null) {
                        node.instanceId = instance.getId();
                        node.appTierId = instance.getTierId();
                    } else {
                        node.instanceId = "-77777";
                        node.appTierId = "-44444";
                    }
                }

                // Entries are added only when missing, so an existing mapping is never
                // overwritten. Later nodes in the same run see these entries in setSonAppTierId.
                String apptier = InstanceApptierHashMap.get(node.instanceId);
                if (apptier == null) {
                    InstanceApptierHashMap.put(node.instanceId, node.appTierId);
                }

                String apptierTech = ApptierTechHashMap.get(node.appTierId);
                if (apptierTech == null) {
                    ApptierTechHashMap.put(node.appTierId, "UM");
                }
            }
        }
    }

    /**
     * Records a tier-to-tier connection when the calling and called app tiers differ. For JE or DN
     * called nodes, the calling node's tech is used as the call type, so a WS node calling JE is
     * recorded as "WS".
     */
    void updateTopologySkeleton(SmartLinkDetailedNode callingNode,
                                SmartLinkDetailedNode calledNode) throws InsightException, IOException {

        if (callingNode.appTierId != calledNode.appTierId) {

            String callType = calledNode.techType;
            if (calledNode.techType.equals("JE")
                    || calledNode.techType.equals("DN")) {
                callType = callingNode.techType;
            }
            TopologyManager.addSkeletonConnection(envId, callingNode.appTierId,
                    calledNode.appTierId, callType);
        }
    }

    /**
     * Depth-first walk from the given node. Each son gets its tier and unmonitored handling and
     * then its context hash, which is computed from its father's, so fathers must be hashed first.
     * The son's subtree is processed before its net time is added to the father, so the father
     * receives final values. Breakdown and duration are finalized only after all sons are done.
     */
    void calcSubTreeContextValues(Map<String, SmartLinkDetailedNode> paths,
                                  SmartLinkDetailedNode node) throws Exception {

        node.caculateParallelFactorAndNormalizedDuration();

        for (SmartLinkDetailedNode sonNode : node.sonsList) {

            // A caller without a tier makes the whole tree fail, and the check runs again for each
            // son.
            String callerAppTierId = InstanceApptierHashMap.get(node.instanceId);

            if (callerAppTierId == null) {
                throw new InsightException(new PsiLogMsg("3010532", node.instanceId, envId));
            }

            setSonAppTierId(sonNode, node);
            handleUnMonitoredInstance(sonNode, node);
            sonNode.calcNodeContextHashValues(node);
            addActivityToContextMap(sonNode);
            calcSubTreeContextValues(paths, sonNode);
            node.caculateNodeNetTimeValueAndAddSonsNetTimeValues(sonNode);
            updateTopologySkeleton(node, sonNode);

        }
        node.addNodeNetTimeToBreakDownData();
        node.recalcRootNodeDuration();
    }

    /**
     * Nodes of paths1 whose key is new are added to paths; nodes present in both are merged into
     * the existing node of paths. The target is then reset and relinked so its sons and counters
     * reflect the merged set.
     */
    void MergeTrees(Map<String, SmartLinkDetailedNode> paths,
                    Map<String, SmartLinkDetailedNode> paths1) {
        Set<Map.Entry<String, SmartLinkDetailedNode>> paths1Set = paths1.entrySet();
        for (Map.Entry<String, SmartLinkDetailedNode> me : paths1Set) {
            String nodeKey = me.getKey();
            SmartLinkDetailedNode node = me.getValue();
            if (!paths.containsKey(nodeKey)) {
                paths.put(nodeKey, node);
            } else {
                SmartLinkDetailedNode orgNode = paths.get(nodeKey);
                orgNode.Merge(node);
            }

        }

        ReCalculateTree(paths);
    }

    /**
     * Resets every node before linking, since CalculateTree appends to sonsList and adds into
     * father counters.
     */
    void ReCalculateTree(
            Map<String, SmartLinkDetailedNode> paths) {
        for (SmartLinkDetailedNode node : paths.values()) {
            node.NodeSetDefualtValues();
        }
        CalculateTree(paths);
    }

    /**
     * Replaces the map with the one the singleton returns for the current envId, so envId must be
     * set first.
     */
    void LoadInstancesHashMap() {
        InstanceApptierHashMap = StcSingleton.getInstances(envId);
    }

    void LoadApptiersHashMap() {
        ApptierTechHashMap = StcSingleton.getApptiers(envId);
    }


    /**
     * Indents with one tab per depth level and shows tech, color, gross and net time, and incoming
     * color.
     */
    String printNode(SmartLinkDetailedNode node, int depth) {
        String Tab = new String();
        for (int i = 0; i < depth; i++) {
            Tab += "\t";
        }
        return Tab + node.techType + " " + node.current + " " + "Gross:"
                + String.valueOf(node.duration) + " " + "neto:"
                + String.valueOf(node.netoTime) + " " + node.incoming;
    }

    /**
     * Recursive text dump used only for debug logging; each son is printed one level deeper.
     */
    String PrintSubTree(SmartLinkDetailedNode node, int depth) {

        Iterator itr = node.sonsList.iterator();
        String strTree = printNode(node, depth);
        strTree += System.getProperty("line.separator");
        while (itr.hasNext()) {
            SmartLinkDetailedNode sonNode = (SmartLinkDetailedNode) itr.next();
            strTree += PrintSubTree(sonNode, depth + 1);
        }
        return strTree;
    }

    /**
     * The root must be stored under rootId in that tree.
     */
    String PrintTree(Map<String, Map<String, SmartLinkDetailedNode>> Roots,
                     String rootId) {
        Map<String, SmartLinkDetailedNode> paths = Roots.get(rootId);
        SmartLinkDetailedNode rootNode = paths.get(rootId);
        return PrintSubTree(rootNode, 0);
    }


    /**
     * Loads each selected tree separately. A tree that throws is logged and counted while the
     * others go on, and the count is logged once at the end.
     */
    void loadTrees() {

        long counter = 0;
        long allRootsSize = loadTreesMap.size();

        for (String rootId : loadTreesMap.keySet()) {
            Map<String, SmartLinkDetailedNode> rootMap = loadTreesMap.get(rootId);

            try {

                LoadTreeNodes(rootMap, rootId);
                if (PsiLog.idDebug(PsiConstants.PSI_STC_FINE)) {
                    PsiLog.logDebug(PsiConstants.PSI_STC_FINE, "Tree:" + PrintTree(loadTreesMap, rootId));
                }
            } catch (Exception e) {
                PsiLog.logError(new PsiLogMsg("3010472", rootId), e);
                counter++;
            }
        }
        if (counter > 0) {
            PsiLog.log(PsiConstants.PSI_STC_DBG, "Some trees not loaded! [" + counter + " out of " + allRootsSize + "]", "StcCorrelation.java", "CalculateTrees()");
        }
    }

    /**
     * Runs three passes. The first pass, per container, links each tree, optionally drops lone WS
     * trees, and handles orphan nodes. The second pass computes context values and alerts on
     * whatever trees survived the first. The third step samples the trees and loads them. Each
     * pass catches errors per tree, so one bad tree doesn't stop the rest.
     */
    void CalculateTrees(List<AlertsNode> aListForAlerts) {

        for (TreesContainer currTreesContainer : treesContainerMap.values()) {
            Map<String, Map<String, SmartLinkDetailedNode>> currentRoots = currTreesContainer.getRootsMap();
            for (String rootId : currentRoots.keySet()) {
                Map<String, SmartLinkDetailedNode> rootMap = currentRoots.get(rootId);

                try {

                    CalculateTree(rootId, rootMap);

                } catch (Exception e) {
                    PsiLog.logError(new PsiLogMsg("3010472"), e);
                }
            }
            // On by default. A tree made of a single WS node on an instance in the web-instance
            // set is removed. The loop runs over a copy of the entries because removing from a
            // HashMap while iterating it directly throws ConcurrentModificationException.
            if (Env.get("stc.trees-filters.filter-orphan-ws", true)) {
                List<Map.Entry> EntryList = new LinkedList<Map.Entry>();
                EntryList.addAll(currentRoots.entrySet());
                int counter = 0;
                for (Map.Entry me : EntryList) {
                    String rootId = (String) me.getKey();
                    HashMap paths = (HashMap) me.getValue();

                    if (paths.size() == 1) {
                        SmartLinkDetailedNode node = (SmartLinkDetailedNode) paths
                                .values().iterator().next();
                        if (node.techType.equals("WS")
                                && WebInstancesWithWCWS.contains(node.instanceId)) {

                            /* Should delete the trees */
                            currentRoots.remove(rootId);
                            counter++;
                        }
                    }
                }
                if (counter > 0)
                    PsiLog.log(PsiConstants.PSI_STC_DBG, "Deleted trees with only one WS node (WC node is missing): " + counter, "StcCorrelation.java", "CalculateTrees()");
            }

            // A copy again, because processMissingNodeInTree may remove the tree it is processing
            // from currentRoots.
            List<Map.Entry> EntryList = new ArrayList<>();
            EntryList.addAll(currentRoots.entrySet());
            int counter = 0;
            for (Map.Entry me : EntryList) {
                String rootId = (String) me.getKey();
                try {
                    if (processMissingNodeInTree(currentRoots, rootId) == true)
                        counter++;

                } catch (Exception e) {
                    PsiLog.logError(new PsiLogMsg("3010472"), e);
                }
            }
            if (counter > 0)
                PsiLog.log(PsiConstants.PSI_STC_DBG, "Deleted trees with orphan node: " + counter, "StcCorrelation.java", "CalculateTrees()");
        }
        long startTime = System.currentTimeMillis();

        // The root must be stored under its own id, or the lookup returns null and the failure is
        // logged for that tree. Alerts are collected only for active trees with not-responding
        // executions, and an equal alert already in the list is merged instead of added twice.
        for (TreesContainer currTreesContainer : treesContainerMap.values()) {
            String activityRootId = currTreesContainer.activityRootId;
            Map<String, Map<String, SmartLinkDetailedNode>> currentRoots = currTreesContainer.getRootsMap();
            for (String rootId : currentRoots.keySet()) {
                Map<String, SmartLinkDetailedNode> rootMap = currentRoots.get(rootId);
                try {
                    SmartLinkDetailedNode rootNode = rootMap.get(rootId);
                    calcRootNodeContextHashValues(rootNode);
                    calcSubTreeContextValues(rootMap, rootNode);
                    AlertsNode node = new AlertsNode(activityRootId, rootNode);
                    if (!isCompleteTrees && rootNode.getNotRespondingExecutions() > 0) {
                        if (aListForAlerts.contains(node) == true) {
                            AlertsNode alreadyAddedRoot = aListForAlerts.get(aListForAlerts.indexOf(node));
                            alreadyAddedRoot.merge(node);
                        } else {
                            aListForAlerts.add(node);
                        }
                    }

                } catch (Exception e) {
                    PsiLog.logError(new PsiLogMsg("3010472"), e);
                }
            }
        }
        StatisticsManager.getStatisticsManager().addComponentExecutionTime("Correlation - Recursive calculation", startTime, System.currentTimeMillis(), timeSlice);
        long beforeLoadTreeTime = System.currentTimeMillis();

        // applyTopNPerEnvironment fills loadTreesMap, which loadTrees then reads, so this order is
        // required.
        applyTopNPerEnvironment();

        loadTrees();

        StatisticsManager.getStatisticsManager().addComponentExecutionTime("Correlation - Load all trees", beforeLoadTreeTime, System.currentTimeMillis(), timeSlice);
    }

    /**
     * Copies every tree into the load map by root id. If two containers hold the same root id, the
     * one visited later replaces the earlier one.
     */
    private void insertTreesToLoadMap() {

        for (TreesContainer currTreesContainer : treesContainerMap.values()) {
            Map<String, Map<String, SmartLinkDetailedNode>> currentRoots = currTreesContainer.getRootsMap();
            for (String rootId : currentRoots.keySet()) {
                Map<String, SmartLinkDetailedNode> rootMap = currentRoots.get(rootId);
                loadTreesMap.put(rootId, rootMap);
            }
        }
    }

    /**
     * Computes each root's Top-N grade and groups roots by root instance. It also gathers every
     * tree into a temporary map keyed by root id. A tree without a root under its own id is logged
     * and left out of both maps.
     */
    private void distributeTreesToTopNMaps(Map<String, List<SmartLinkDetailedNode>> instancesRootNodesMap, Map<String, Map<String, SmartLinkDetailedNode>> tempAllTreesMap) {

        for (TreesContainer currTreesContainer : treesContainerMap.values()) {
            Map<String, Map<String, SmartLinkDetailedNode>> currentRoots = currTreesContainer.getRootsMap();
            for (String rootId : currentRoots.keySet()) {
                Map<String, SmartLinkDetailedNode> rootMap = currentRoots.get(rootId);

                try {
                    SmartLinkDetailedNode rootNode = rootMap.get(rootId);
                    if (rootNode == null) {
                        throw new InsightException(new PsiLogMsg("3010480", rootId));
                    }

                    rootNode.calculateTopNGrade();

                    String rootInstanceId = rootNode.getInstanceId();

                    List<SmartLinkDetailedNode> rootNodesList = instancesRootNodesMap.get(rootInstanceId);

                    if (rootNodesList == null) {
                        rootNodesList = new ArrayList<SmartLinkDetailedNode>();
                        instancesRootNodesMap.put(rootInstanceId, rootNodesList);
                    }

                    rootNodesList.add(rootNode);
                    tempAllTreesMap.put(rootId, rootMap);
                } catch (Exception e) {
                    PsiLog.logError(new PsiLogMsg("3010472", rootId), e);
                }
            }
        }
    }

    /**
     * Worked example with a threshold of 10, three root instances and 60 percent. keepPerInstance
     * is (10/3)*60/100, which is 3*60/100 = 1 with integer division. Each instance keeps its first
     * root in sort order, the 7 remaining slots are filled from the other roots sorted together,
     * and the rest are discarded. A threshold of -1 loads everything, and so does a total at or
     * below the threshold.
     */
    private void applyTopNPerEnvironment() {

        int topNPerEnvThreshold = Env.get("stc.top-n-per-env", 2);
        int percentagePerRootInstance = Env.get("stc.top-n-percent-per-instance-in-env", EnvDefaults.STS_TOPN_PER_INSTANCE_IN_ENV);

        //no limit. Do not sample.
        if (topNPerEnvThreshold == -1) {
            insertTreesToLoadMap();
            return;
        }

        Map<String, List<SmartLinkDetailedNode>> instancesRootNodesMap = new HashMap<String, List<SmartLinkDetailedNode>>();

        Map<String, Map<String, SmartLinkDetailedNode>> tempAllTreesMap = new HashMap<String, Map<String, SmartLinkDetailedNode>>();

        // first we need to distribute the trees to Top-N maps:
        // - One TopN list per root instance

        distributeTreesToTopNMaps(instancesRootNodesMap, tempAllTreesMap);

        // Nothing could be graded, so nothing is loaded.
        if (tempAllTreesMap.size() == 0) {
            return;
        }

        // Integer division happens before the percentage is applied, so small thresholds across
        // many instances can give 0. In that case no per-instance share is kept.
        int keepPerInstance = (topNPerEnvThreshold / instancesRootNodesMap.size()) * percentagePerRootInstance / 100;

        List<SmartLinkDetailedNode> allRemainingRootNodesList = new ArrayList<SmartLinkDetailedNode>();

        long numberOfAllTransactions = tempAllTreesMap.size();
        if (numberOfAllTransactions <= topNPerEnvThreshold) {
            //NO Need to discard, number of transactions is smaller than threshold
            insertTreesToLoadMap();
            return;
        }

        // checking for each instance which grade is the cutoff
        for (String rootInstance : instancesRootNodesMap.keySet()) {
            List<SmartLinkDetailedNode> rootNodesList = instancesRootNodesMap.get(rootInstance);

            if (keepPerInstance > 0) {
                Collections.sort(rootNodesList);

                // load the top root nodes. Remove from temp map/list
                Iterator iter = rootNodesList.iterator();
                int numberOfKeptTrees = 0;
                while (iter.hasNext() && numberOfKeptTrees < keepPerInstance) {
                    SmartLinkDetailedNode rootNode = (SmartLinkDetailedNode) iter.next();
                    // The root's rootId must equal the key its tree was stored under in
                    // tempAllTreesMap, or a null tree gets loaded.
                    Map<String, SmartLinkDetailedNode> tree = tempAllTreesMap.remove(rootNode.rootId);
                    loadTreesMap.put(rootNode.rootId, tree);
                    numberOfKeptTrees++;
                    iter.remove();
                }
            }

            allRemainingRootNodesList.addAll(rootNodesList);
        }

        //LOAD remaining trees based on Top-N remaining environment grade
        int deltaToLoadFromRemainingTrees = topNPerEnvThreshold - loadTreesMap.size();
        if (deltaToLoadFromRemainingTrees > 0) {
            Collections.sort(allRemainingRootNodesList); //sort by grade

            // load the top root nodes. Remove from temp map/list
            Iterator iter = allRemainingRootNodesList.iterator();
            int numberOfKeptTrees = 0;
            while (iter.hasNext() && numberOfKeptTrees < deltaToLoadFromRemainingTrees) {
                SmartLinkDetailedNode rootNode = (SmartLinkDetailedNode) iter.next();
                Map<String, SmartLinkDetailedNode> tree = tempAllTreesMap.remove(rootNode.rootId);
                loadTreesMap.put(rootNode.rootId, tree);
                numberOfKeptTrees++;
                iter.remove();
            }
        }


        //Some trees were discarded by the threshold
        if (allRemainingRootNodesList.size() > 0) {

            // The roots left in the list are the discarded trees, and their count is logged
            // against the threshold and the total.
            PsiLog.logConfig(new PsiLogMsg("3010572", String.valueOf(topNPerEnvThreshold), String.valueOf(allRemainingRootNodesList.size()), String.valueOf(numberOfAllTransactions)));
        }
    }

    /**
     * Writes one context row per collected context, stamped with the slice time in the same unit
     * as the correlation rows. The row list is cleared and reused, which works because toArray
     * returns a new array for each row.
     */
    private void loadActivityContextData() {
        long aTimeslice = timeSlice * 1000;
        Iterator<TransactionContextObject> iter = activityContextMap.values().iterator();
        List<String> row = new ArrayList<String>();
        while (iter.hasNext()) {
            row.clear();
            TransactionContextObject currentContextObj = iter.next();
            row.add(String.valueOf(currentContextObj.contextHV));
            row.add(currentContextObj.dim1HV);
            row.add(currentContextObj.dim2HV);
            row.add(String.valueOf(currentContextObj.callerContextHV));
            row.add(String.valueOf(currentContextObj.rootContextHV));
            row.add(currentContextObj.invocationPath);

            injector.addContextRow(row.toArray(new String[row.size()]), aTimeslice, currentContextObj.contextHV, envId);
        }
    }

    /**
     * For WS and WC nodes, replaces the color hash inside the current color with the URL dimension
     * when the two differ. A node that throws is skipped and left unchanged.
     */
    void TreeFilterWWColorToDimId(String rootId, HashMap paths, HashMap Roots) {

        Iterator itr = paths.values().iterator();
        while (itr.hasNext()) {
            SmartLinkDetailedNode node = (SmartLinkDetailedNode) itr.next();
            try {
                if (!(node.techType.equals("WS") || node.techType.equals("WC"))) {
                    continue;
                }
                String colorHash = SmartLinkDetailedNode.GetCurrentColorHash(node.current);
                if (!colorHash.equals(node.urlDimId)) {
                    node.current = node.current.replace(colorHash,
                            node.urlDimId);
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * Every instance named by the slice's files must map to a tier, and that tier must have a tech
     * type. The first failing instance is logged with its tier and tech, and false is returned; an
     * empty file set gives true.
     */
    private boolean areAllInstancesInEnvironment(TimeSliceAndEnvironmentData aTimeSliceAndEnvironmentData) {
        Set<StsFile> files = aTimeSliceAndEnvironmentData.getNSAFilesSet();
        Iterator<StsFile> iterator = files.iterator();
        while (iterator.hasNext()) {
            StsFile fileObj = iterator.next();
            String instanceId = Long.toString(fileObj.getInstanceId());
            String apptierId = InstanceApptierHashMap.get(instanceId);
            String apptierTech = null;
            boolean bValidInstance = true;
            if (apptierId != null) {
                apptierTech = ApptierTechHashMap.get(apptierId);
                if (apptierTech == null) {
                    bValidInstance = false;
                }
            } else {
                bValidInstance = false;
            }
            if (!bValidInstance) {
                StringBuilder builder = new StringBuilder();
                builder.append("Instance = ").append(instanceId).append(". AppTier id = ")
                        .append(apptierId).append(". AppTier tech = ").append(apptierTech).append(".");
                String error = builder.toString();
                PsiLog.logConfig(new PsiLogMsg("3010560", error));
                return false;
            }
        }
        return true;
    }

    /**
     * init runs before anything else, so an early return leaves no state from the previous slice.
     * Empty roots and an unknown instance each end the run before any row is built or sent. envId
     * must be assigned before the maps are loaded and before initSts.
     */
    public void runStsCorrelation(TimeSliceAndEnvironmentData aTimeSliceAndEnvironmentData,
                                  Map<String, TreesContainer> roots, boolean completeTrees, List<AlertsNode> aListForAlerts) {
        isCompleteTrees = completeTrees;
        injector = new StsDataInjector();
        this.init();
        oneTSenv = aTimeSliceAndEnvironmentData;

        if (roots == null || roots.size() == 0) {
            return;
        }
        long startTime = System.currentTimeMillis();

        envId = aTimeSliceAndEnvironmentData.getEnvId();
        treesContainerMap = roots;
        timeSlice = aTimeSliceAndEnvironmentData.getTimeSlice();
        isCompleteTrees = completeTrees;
        sizeOfTimeslice = Long.toString(aTimeSliceAndEnvironmentData.getSlicsSize());
        LoadInstancesHashMap();
        LoadApptiersHashMap();

        if (!areAllInstancesInEnvironment(aTimeSliceAndEnvironmentData)) {
            PsiLog.logConfig(new PsiLogMsg("3010561", envId, Long.toString(aTimeSliceAndEnvironmentData.getTimeSlice())));
            return; //stop the correlation - events which compare to instances which are not in the environment
        }
        // The web-instance set is refreshed here because envId has just changed, and the lone-WS
        // filter in CalculateTrees reads it.
        initSts();

        if (PsiLog.idDebug(PsiConstants.PSI_STC_DBG) == true) {
            PsiLog.log(PsiConstants.PSI_STC_DBG, "Starting STC correlation [timeslice=" + timeSlice + "]", "StcCorrelation.java", "runStsCorrelation");
        }

        long treesTime = System.currentTimeMillis();
        CalculateTrees(aListForAlerts);

        if (PsiLog.idDebug(PsiConstants.PSI_STC_DBG) == true) {
            PsiLog.log(PsiConstants.PSI_STC_DBG, "Finished calculating TREES [timeslice=" + timeSlice + "], elapsed time = "
                    + ((System.currentTimeMillis() - treesTime) / (double) 1000) + " seconds", "StcCorrelation.java", "runStsCorrelation");
        }

        long responsesTime = System.currentTimeMillis();

        long beforeLoadContextDataTime = System.currentTimeMillis();
        // Contexts are registered during the tree walk in CalculateTrees, so the context rows can
        // only be built after it.
        loadActivityContextData();
        StatisticsManager.getStatisticsManager().addComponentExecutionTime("Correlation - Load Context Data", beforeLoadContextDataTime, System.currentTimeMillis(), timeSlice);

        if (PsiLog.idDebug(PsiConstants.PSI_STC_DBG) == true) {
            PsiLog.log(PsiConstants.PSI_STC_DBG, "Finished calculating RESPONSES [timeslice=" + timeSlice + "], elapsed time = "
                    + ((System.currentTimeMillis() - responsesTime) / (double) 1000) + " seconds", "StcCorrelation.java", "runStsCorrelation");
        }

        try {
            // All correlation and context rows of the run go out in this single call; a failure is
            // only logged.
            injector.sendData();
        } catch (PssInternalException e) {
            PsiLog.logError("3010517", e);
        }

        if (PsiLog.idDebug(PsiConstants.PSI_STC_DBG) == true) {

            PsiLog.log(PsiConstants.PSI_STC_DBG, "Finished STC correlation [timeslice=" + timeSlice + "], elapsed time = "
                    + ((System.currentTimeMillis() - startTime) / (double) 1000) + " seconds", "StcCorrelation.java", "runStsCorrelation");
        }

    }

    /**
     * Multiplies by 1000 and truncates toward zero, so 1.2345 becomes "1234".
     */
    public static String convertToMillis(double aValue) {
        return Long.toString((long) (aValue * 1000));
    }

    /**
     * Returns before building the string unless fine debug is on. The environment and slice prefix
     * is added only when runStsCorrelation has set oneTSenv.
     */
    private void printNodeToFlowLog(String description, SmartLinkDetailedNode node) {
        if (!recsLogger.isDebugLevelFine()) {
            return;
        }

        if (oneTSenv != null) {
            recsLogger.fine("env:[" + oneTSenv.getEnvId() + "],Slice [" + oneTSenv.getTimeSlice() + "]---" + description + " " + node.getAsStringForLog());
        } else {
            recsLogger.fine("---" + description + " " + node.getAsStringForLog());
        }
    }

}
