/*
 * Keeps one process-wide table of sampled nodes and rebuilds it on each sync. syncNodesList times
 * a chain of installation-database queries and parses each rowset into JKMNode subclasses in the
 * staging table newNodesList. It then filters that table by licence, compares it with the live
 * nodesList, merges it, registers new instances with the shared ICServices and reports the result
 * to the focal side until the report is accepted. Static cross-reference tables map id-type and
 * name-type keys to node ids so on-demand resampling can find a node, and static routers pass
 * indicator requests to nodes. The IVP methods turn sync timings, per-node sync states, sampling
 * failures and sampling delays into status messages.
 */
package com.sydalia.pulse.pulsepoint.sampler;

import com.sydalia.pulse.pulseInfra.ivp.IVPController;
import com.sydalia.pulse.pulseInfra.ivp.IVPErrorMessage;
import com.sydalia.pulse.pulseInfra.ivp.IVPInfoMessage;
import com.sydalia.pulse.pulseInfra.ivp.IVPMessage;
import com.sydalia.pulse.pulseInfra.ivp.IVPSupportable;
import com.sydalia.pulse.pulsepoint.RBDException;
import com.sydalia.pulse.pulsepoint.Util;
import com.sydalia.pulse.pulsepoint.XmlMessage;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Nearly all state is static and shared by every instance: the node tables, the key tables,
 * icManager and the test documents. Only the timing fields belong to the instance that runs
 * syncNodesList, and only that instance's ivpGetQueriesTime can report them.
 */
public class Nodes implements IVPSupportable {
  /**
   * Live table of sampled nodes keyed by node id. The key is the installation id for regular,
   * process availability, Symmetrix and VICOL rows, "-" plus the instance id for OS rows, and the
   * host name for the PUMIP node. A sync changes it only after every node query has succeeded.
   */
  public static Hashtable<String, JKMNode> nodesList = new Hashtable<String, JKMNode>();
  /**
   * Staging table that the query parsers fill during a sync. It is replaced by a fresh table when
   * a sync starts and set to null once its nodes are merged, so it holds data only between those
   * two points.
   */
  public static Hashtable<String, JKMNode> newNodesList = new Hashtable<String, JKMNode>();
  private static LogServices rLogger = LogWizard.getLogger(
      "com.sydalia.alerts.informpoint.sampler", "PU", "PUPNT", true);

  // Static cross reference nodes lists so every newly created node instance will
  // be put in and if the node needs to be acceses its node key (name or id type)
  // will be recognized
  private static Hashtable<NodeKey, String> idTypeNodeIdHash = new Hashtable<NodeKey, String>();
  /**
   * Both key tables gain entries in initializeNewNode and lose them in deleteNode, so they hold
   * only nodes that went through sync status 1. getNodeId reads them for on-demand resampling.
   */
  private static Hashtable<NodeKey, String> nameTypeNodeIdHash = new Hashtable<NodeKey, String>();

  /**
   * Static, but set through the instance method setICManager. It must be set before a sync reaches
   * deleteNode or updateNewNodesInIC, and before printNodesLists runs, because all three call it
   * without a null check.
   */
  private static ICServices icManager;

  /**
   * Wall-clock bounds of the last sync, taken from Util.getI3CommonTime. The end stays null until
   * every query has succeeded, and ivpGetQueriesTime shows a null end as running or not yet run.
   */
  private volatile Date syncNodesListQueriesStartTime;
  private volatile Date syncNodesListQueriesEndTime;
  /**
   * Per-query durations in milliseconds, reset to UNINITIALIZED at the start of each sync. A step
   * that is never reached because an earlier step failed keeps -1. The fields are volatile, so
   * ivpGetQueriesTime sees each write even if it is called on another thread than the sync.
   */
  private volatile long isSmallQueryTime = -1;
  private volatile long isInsightInstalledQueryTime = -1;
  private volatile long pulsePointInitQueryTime = -1;
  private volatile long processAvailabilityInitQueryTime = -1;
  private volatile long getOSInstancesQueryTime = -1;
  private volatile long pumipQueryTime = -1;
  private volatile long getSymmetrixInstancesQueryTime = -1;
  private volatile long vicolProductFocalInstanceNodesQueryTime = -1;
  /**
   * Sentinels for the duration fields: -1 means not measured in the current sync, and -2 means a
   * gate query decided that its main query need not run.
   */
  private final static int UNINITIALIZED = -1;
  private final static int PREVENTED = -2;

  /**
   * Documents that the query helpers return instead of querying the installation database when
   * SamplerManager.runMode is JUNIT_MODE.
   */
  private static Document junitNodesDocument;
  private static Document junitOSNodesDocument;
  private static Document junitSymmetrixNodesDocument;

  /**
   * Caps how many failures per product go into the IVP message parameters. The detail string
   * attached to the same message still lists all of them.
   */
  public static final int IVP_INFRA_MAX_FAILURES_PER_PRODUCT = 5;

  /**
   * Sets the document that both getOSNodesFromI3FP and getSQLOSNodesFromI3FP return in JUNIT_MODE.
   * In that mode both OS passes therefore parse the same rows, and the second pass replaces the
   * first pass's nodes.
   */
  static void setOSNodesList(Document nodesDocument) {
    junitOSNodesDocument = nodesDocument;
  }

  /**
   * Sets the document that both getRegularNodesFromI3FP and getProcessAvailabilityNodesFromI3FP
   * return in JUNIT_MODE, so in that mode the same rows are parsed twice into JKMNodeRegular
   * nodes.
   */
  static void setNodesList(Document nodesDocument) {
    junitNodesDocument = nodesDocument;
  }

  /**
   * Asks every node in nodesList to delete the indicator, so it is removed from whichever nodes
   * hold it. Returns 0 when all nodes report 0, otherwise the last non-zero status in Hashtable
   * enumeration order. For statuses 0, 5, 0, 2 in that order the result is 2.
   */
  public static int deleteIndicator(String indicatorId) {
    int returnStatus = 0;
    Enumeration<JKMNode> nodesListEnum = null;
    nodesListEnum = Nodes.nodesList.elements();
    while (nodesListEnum.hasMoreElements()) {
      JKMNode node = nodesListEnum.nextElement();
      int deleteStatus = node.deleteIndicator(indicatorId);
      if (deleteStatus != 0) {
        returnStatus = deleteStatus;
      }
    }
    return returnStatus;
  }

  /**
   * Routes the request to the node with this id and returns that node's error code. When nodesList
   * has no such node it logs a warning and returns 3 without touching any node.
   */
  public static int addIndicator(String nodeId, String indicatorId, Element xmlRequestElement) {
    JKMNode node = Nodes.nodesList.get(nodeId);
    int errorCode;
    if (node == null) {
      rLogger.log(LogServices.WARNING, "3520005", new Object[] { "null", indicatorId });
      errorCode = 3;
    } else {
      errorCode = node.addIndicator(indicatorId, xmlRequestElement);
    }
    return errorCode;
  }

  /**
   * Runs resampleAsStartup on every current node in Hashtable order. The nodes' own outcomes are
   * not collected, so the method returns 0 in every case.
   */
  public static int resampleAsStartup() {
    Enumeration<JKMNode> nodesListEnum = Nodes.nodesList.elements();
    while (nodesListEnum.hasMoreElements()) {
      JKMNode node = nodesListEnum.nextElement();
      if (rLogger.finerActive()) {
        rLogger.finer("3520006:Running 'Resample As Startup' for node:(" + node.nodeId + ")");
      }
      node.resampleAsStartup();
    }
    return 0;
  }

  /**
   * Routes the request like addIndicator, but a missing node yields 4 instead of 3, so callers can
   * tell the two operations apart.
   */
  public static int updateIndicatorSettings(String nodeId, String indicatorId,
      Element xmlRequestElement) {
    JKMNode node = Nodes.nodesList.get(nodeId);
    int errorCode;
    if (node == null) {
      rLogger.log(LogServices.WARNING, "3520007", new Object[] { "null", indicatorId });
      errorCode = 4;
    } else {
      errorCode = node.updateIndicatorSettings(indicatorId, xmlRequestElement);
    }
    return errorCode;
  }

  /**
   * Resolves one of three key kinds to a node id. An IdIdNodePropertySet carries the id itself,
   * while id-type and name-type keys are looked up in the cross-reference tables. Any other key
   * class, or a key that initializeNewNode never registered, yields null.
   */
  public static String getNodeId(NodeKey key) {
    String nodeId = null;
    if (key instanceof IdIdNodePropertySet) {
      nodeId = ((IdIdNodePropertySet) key).getNodeId();
    } else if (key instanceof IdTypeNodePropertySet) {
      nodeId = idTypeNodeIdHash.get(key);
    } else if (key instanceof NameTypeNodePropertySet) {
      nodeId = nameTypeNodeIdHash.get(key);
    }
    return nodeId;
  }

  /**
   * Looks up the node in two steps: key to node id, then node id to node. A miss at either step is
   * logged and thrown as RBDException with code 702. Callers therefore get the same code whether
   * the key is unknown or the node has already left nodesList.
   */
  public static void resampleByDemand(NodeKey key, String indicatorId) throws RBDException {
    String nodeId = getNodeId(key);
    if (nodeId == null) {
      rLogger.log(LogServices.WARNING, "3520008", new Object[] { indicatorId, key });
      throw new RBDException("702",
          "Node id was not found in the data structure with key:( " + key + ") metric:("
              + indicatorId + ")");
    }
    JKMNode node = nodesList.get(nodeId);
    if (node == null) {
      rLogger.log(LogServices.WARNING, "3520009", new Object[] { nodeId, indicatorId });
      throw new RBDException("702", "Node id was not found in the nodes list for node : (" + nodeId
          + ")");
    }
    node.resampleByDemand(indicatorId);
  }

  /**
   * Builds one text dump of both cross-reference tables, the keys of nodesList and
   * icManager.dumpData(), and logs it at CONFIG level. reportFocalNodesList calls it on every
   * sync, so icManager must already be set.
   */
  public static void printNodesLists() {
    Enumeration<?> htEnum = idTypeNodeIdHash.keys();
    StringBuffer sb = new StringBuffer(
        "\nCross Reference Configuration (Node id keys configuration - RBD)\n-----------------------------------------------------------------");
    sb.append("\nidTypeNodeIdHash nodes hash with values:");
    while (htEnum.hasMoreElements()) {
      NodeKey nodeKey = (NodeKey) htEnum.nextElement();
      sb.append("\nkey:(" + nodeKey + ") ");
      sb.append("value:(" + idTypeNodeIdHash.get(nodeKey) + ")");
    }

    htEnum = nameTypeNodeIdHash.keys();
    sb.append("\n\nnameTypeNodeIdHash nodes hash with values:");
    while (htEnum.hasMoreElements()) {
      NodeKey nodeKey = (NodeKey) htEnum.nextElement();
      sb.append("\nkey:(" + nodeKey + ") ");
      sb.append("value:(" + nameTypeNodeIdHash.get(nodeKey) + ")");
    }

    // Only the keys of nodesList are dumped, not the node contents.
    htEnum = nodesList.keys();
    sb.append("\n\nnodesList nodes hash with values:");
    while (htEnum.hasMoreElements()) {
      String key = (String) htEnum.nextElement();
      sb.append("\nkey:(" + key + ") ");
    }
    sb.append("\n\n" + icManager.dumpData());
    rLogger.log(LogServices.CONFIG, "3520012", new Object[] { sb });
  }

  public void setICManager(ICServices newICManager) {
    icManager = newICManager;
  }

  /**
   * Runs the whole sync and returns false at the first failed node query, before nodesList, the
   * key tables or icManager are touched, so a failed sync leaves the live state unchanged. Each
   * query is timed into its field. When a gate query says no, its main query is marked PREVENTED
   * and the sync goes on. For example, if IsSmallPoint returns ROWS_COUNT 0,
   * pulsePointInitQueryTime becomes -2 and no regular nodes are read.
   */
  public boolean syncNodesList() {
    syncNodesListQueriesStartTime = new Date(Util.getI3CommonTime());
    syncNodesListQueriesEndTime = null;
    isSmallQueryTime = UNINITIALIZED;
    isInsightInstalledQueryTime = UNINITIALIZED;
    pulsePointInitQueryTime = UNINITIALIZED;
    processAvailabilityInitQueryTime = UNINITIALIZED;
    getOSInstancesQueryTime = UNINITIALIZED;
    pumipQueryTime = UNINITIALIZED;
    getSymmetrixInstancesQueryTime = UNINITIALIZED;
    vicolProductFocalInstanceNodesQueryTime = UNINITIALIZED;
    // A fresh staging table is used per sync. Every parser below puts into it, and a later put
    // with the same node id replaces the earlier node.
    newNodesList = new Hashtable<String, JKMNode>();
    boolean rc = false;
    long start = System.currentTimeMillis();
    // Gate query: the IsSmallPoint row count decides whether PulsePointInit runs. Its own duration
    // goes to isSmallQueryTime.
    boolean isQueryToBePerformed = performGetRegularNodesList();
    long end = System.currentTimeMillis();
    isSmallQueryTime = end - start;

    if (isQueryToBePerformed) {
      start = System.currentTimeMillis();
      rc = getRegularNodesList();
      end = System.currentTimeMillis();
      pulsePointInitQueryTime = end - start;
      if (!rc) {
        if (rLogger.finerActive()) {
          rLogger.finer("3520013: Getting 'regular nodes list' has failed");
        }
        return rc;
      }
    } else {
      pulsePointInitQueryTime = PREVENTED;
    }

    // Second gate: IsInsightInstalled decides whether ProcessAvailabilityInit runs. The gate's
    // duration is stored in isInsightInstalledQueryTime.
    start = System.currentTimeMillis();
    isQueryToBePerformed = performGetProcessAvailabilityNodesList();
    end = System.currentTimeMillis();
    isInsightInstalledQueryTime = end - start;

    if (isQueryToBePerformed) {
      start = System.currentTimeMillis();
      rc = getProcessAvailabilityNodesList();
      end = System.currentTimeMillis();
      processAvailabilityInitQueryTime = end - start;
      if (!rc) {
        if (rLogger.finerActive()) {
          rLogger.finer("3520013: Getting 'Process Availability nodes list' has failed");
        }
        return rc;
      }
    } else {
      processAvailabilityInitQueryTime = PREVENTED;
    }

    // The OS, PUMIP, Symmetrix and VICOL passes have no gate and always run once the earlier steps
    // have succeeded.
    start = System.currentTimeMillis();
    rc = getPUOSNodesList();
    end = System.currentTimeMillis();
    getOSInstancesQueryTime = end - start;
    if (!rc) {
      if (rLogger.finerActive()) {
        rLogger.finer("3520014: Getting 'PUOS nodes list' has failed");
      }
      return rc;
    }

    start = System.currentTimeMillis();
    rc = getPUMIPNodesList();
    end = System.currentTimeMillis();
    pumipQueryTime = end - start;
    if (!rc) {
      if (rLogger.finerActive()) {
        rLogger.finer("3520015: Getting 'PUMIP nodes list' has failed");
      }
      return rc;
    }

    start = System.currentTimeMillis();
    rc = getSYMMETRIXNodesList();
    end = System.currentTimeMillis();
    getSymmetrixInstancesQueryTime = end - start;
    if (!rc) {
      if (rLogger.finerActive()) {
        rLogger.finer("3520016: Getting 'SYMETRIX nodes list' has failed");
      }
      return rc;
    }

    start = System.currentTimeMillis();
    rc = getVICOLNodesList();
    end = System.currentTimeMillis();
    vicolProductFocalInstanceNodesQueryTime = end - start;
    if (!rc) {
      if (rLogger.finerActive()) {
        rLogger.finer("3520017: Getting 'Virtual Collector nodes' (VICOL) list has failed");
      }
      return rc;
    }

    // The end time is set only here, after every query has succeeded.
    syncNodesListQueriesEndTime = new Date(Util.getI3CommonTime());
    // The order matters. The licence filter comes first, so an unlicensed node never reaches
    // nodesList, and a live node whose new copy is unlicensed is deleted by the comparison. The
    // comparison must precede the copy, because it removes matched ids from newNodesList and
    // leaves only new nodes to be copied.
    checkNewNodesLicense();
    compareNewToCurrentNodesLists();
    copyNewNodesToNodesList();
    // Any use of newNodesList after this point and before the next sync sees null.
    newNodesList = null;
    // updateNewNodesInIC must run before runNodesSyncStatus. It selects nodes by status 1, and
    // runNodesSyncStatus moves those nodes to status 7.
    updateNewNodesInIC();
    runNodesSyncStatus();

    // Blocks until the focal side accepts the report.
    rc = reportFocalNodesList();
    if (!rc) {
      if (rLogger.finerActive()) {
        rLogger
            .finer("3520018:Failed Sending the report of the sampled nodes, from the InformPoint, to the InformFocal");
      }
      return rc;
    }

    return true;
  }

  /**
   * Removes the new nodes which are not licensed from the new nodes list and logs the license
   * state of each new node.
   */
  private void checkNewNodesLicense() {
    Enumeration<JKMNode> nodesListEnum = null;

    nodesListEnum = newNodesList.elements();
    StringBuffer logOutput = new StringBuffer();

    while (nodesListEnum.hasMoreElements()) {
      JKMNode newNode = nodesListEnum.nextElement();
      // Failing nodes are removed while the table is being enumerated. Hashtable's elements()
      // enumeration is not fail-fast, so the loop continues over the remaining nodes.
      boolean rc = newNode.isNodeLicensed();
      if (!rc) {
        newNodesList.remove(newNode.nodeId);
        rLogger.log(LogServices.WARNING, "3520019", new Object[] { newNode.nodeInstance, newNode.nodeId });
      }
      // Every node's result, licensed or not, is appended, and all results are logged together in
      // one CONFIG message after the loop.
      logOutput.append("\nLicense for product-(" + newNode.nodeProduct + ") with installation type-("
          + newNode.nodeType + ") on server-(" + newNode.nodeServer + ") and node id-("
          + newNode.nodeId + ") is: " + rc);
    }

    rLogger.log(LogServices.CONFIG, "3520260", new Object[] { logOutput });
  }

  /**
   * Moves the staged nodes that survived filtering and comparison into nodesList. Each is expected
   * to carry sync status 1; any other status is logged, but the node is still copied. If nodesList
   * already holds the id, the existing node is kept and the staged one is dropped with a warning.
   */
  private void copyNewNodesToNodesList() {
    Enumeration<JKMNode> nodesListEnum = null;
    nodesListEnum = newNodesList.elements();

    while (nodesListEnum.hasMoreElements()) {
      JKMNode newNode = nodesListEnum.nextElement();
      if (newNode.getSyncStatus() != 1) {
        rLogger.log(LogServices.WARNING, "3520020", new Object[] { newNode.nodeId, newNode.nodeInstance,
            new Integer(newNode.getSyncStatus()) });
      }
      JKMNode testNode = nodesList.get(newNode.nodeId);
      if (testNode != null) {
        rLogger.log(LogServices.WARNING, "3520021", new Object[] { newNode.nodeId, newNode.nodeInstance });
      } else {
        nodesList.put(newNode.nodeId, newNode);
      }
    }
  }

  /**
   * Moves each live node's sync status one step on. Status 1 is initialized and set to 7, 3 is set
   * to 6, 4 is set to 5, and any other value only logs a warning. After comparison and copy, old
   * nodes hold 4 and copied nodes hold the status they were built with. Nodes deleted in this sync
   * are no longer in nodesList and are not visited.
   */
  private void runNodesSyncStatus() {
    Enumeration<JKMNode> nodesListEnum = null;
    nodesListEnum = nodesList.elements();

    while (nodesListEnum.hasMoreElements()) {
      JKMNode node = nodesListEnum.nextElement();
      switch (node.getSyncStatus()) {
        case 1:
          initializeNewNode(node);
          break;
        case 3:
          updateExistingNode(node);
          break;
        case 4:
          notChangedNode(node);
          break;
        default:
          rLogger.log(LogServices.WARNING, "3520022", new Object[] { new Integer(node.getSyncStatus()) });
      }
    }
  }

  /**
   * Registers the node in both cross-reference tables before initNode, so getNodeId and
   * resampleByDemand can resolve it by either key. It then sets status 7, which later syncs
   * overwrite with 4 in the comparison.
   */
  private void initializeNewNode(JKMNode node) {
    NodeKey key = node.getIdTypeNodePropertySet();
    idTypeNodeIdHash.put(key, node.nodeId);
    key = node.getNameTypeNodePropertySet();
    nameTypeNodeIdHash.put(key, node.nodeId);
    if (rLogger.finerActive()) {
      rLogger.finer("3520023: The node id-(" + node.nodeId + ") sampling instance-("
          + node.nodeInstance + ") is going to be initialized");
    }
    node.initNode();
    node.setSyncStatus(7);
  }

  /**
   * Only sets status 6 and logs. Nothing about the node is reinitialized or re-registered.
   */
  private void updateExistingNode(JKMNode node) {
    node.setSyncStatus(6);
    if (rLogger.finerActive()) {
      rLogger.finer("3520024: The node id-(" + node.nodeId + ") sampling instance-("
          + node.nodeInstance + ") has been updated");
    }
  }

  /**
   * Marks a node found in both lists with status 5. Its indicators, key-table entries and
   * icManager instance are left as they are.
   */
  private static void notChangedNode(JKMNode node) {
    node.setSyncStatus(5);
    if (rLogger.finerActive()) {
      rLogger.finer("3520024: The node id-(" + node.nodeId + ") sampling instance-("
          + node.nodeInstance + ") has not been changed");
    }
  }

  /**
   * Walks the live nodes. A node also present in newNodesList is marked 4 and removed from the
   * staging table. A node absent from it is deleted, including a node whose new copy failed the
   * licence check. Only ids are compared, so the live node object is kept even if the database row
   * changed.
   */
  private void compareNewToCurrentNodesLists() {
    Enumeration<JKMNode> nodesListEnum = null;

    nodesListEnum = nodesList.elements();

    while (nodesListEnum.hasMoreElements()) {
      JKMNode node = nodesListEnum.nextElement();
      // Get the matching node from the nodes list
      JKMNode newNode = newNodesList.get(node.nodeId);
      if (newNode != null) {
        checkAndUpdatedsChangesInNode(node, newNode);
      } else {
        // deleteNode removes the node from nodesList while this enumeration is running.
        // Hashtable's elements() enumeration does not throw on that, so the remaining nodes are
        // still visited.
        deleteNode(node);
      }
    }// for each node
  }

  private boolean checkAndUpdatedsChangesInNode(JKMNode node, JKMNode newNode) {
    boolean rc = false;
    // Sets status 4 on the live node. The staged node's fields are not compared with the live
    // node's fields, and the staged object is dropped.
    node.setSyncStatus(4);
    // The node was found in the new nodes list (updated or changed)
    // Delete this node from newNodes list. At end of this procedure the new
    // nodes list will leave only new nodes in the structure

    newNodesList.remove(newNode.nodeId);
    if (rLogger.finerActive()) {
      rLogger
          .finer("3520027: The node id-("
              + node.nodeId
              + ") was removed from the newNodesList since it was found in both lists (updated or changed).\n"
              + "leave only new nodes in the newNodesList");
    }
    return rc;
  }

  /*
   * Deletes all the indicators of the node, removes its instance from icManager, removes it from
   * idTypeNodeIdHash and nameTypeNodeIdHash and removes it from the nodes list.
   */
  private void deleteNode(JKMNode node) {
    if (rLogger.finerActive()) {
      rLogger.finer("3520028: Going to delete node-(" + node.nodeId + ") sampling instance-("
          + node.nodeInstance + ")");
    }
    // Indicators are deleted first, followed by the icManager instance, the key-table entries and
    // finally the nodesList entry.
    node.deleteNodeIndicators();

    try {
      // A failure to remove the instance is only logged, and the node is still removed from every
      // table below.
      icManager.removeInstance(node.nodeInstanceId);
    } catch (IllegalInstanceOperationException e) {
      rLogger.log(LogServices.WARNING, "3520029", new Object[] { node.nodeId, node.nodeInstanceId,
          node.nodeInstance }, e);
    }

    // A missing cross-reference entry is logged as a warning but does not stop the deletion.
    NodeKey key = node.getIdTypeNodePropertySet();
    String ec = idTypeNodeIdHash.remove(key);
    if (ec == null) {
      rLogger.log(LogServices.WARNING, "3520030", new Object[] { node.nodeId, node.nodeInstanceId,
          node.nodeInstance });
    }
    key = node.getNameTypeNodePropertySet();
    ec = nameTypeNodeIdHash.remove(key);
    if (ec == null) {
      rLogger.log(LogServices.WARNING, "3520031", new Object[] { node.nodeId, node.nodeInstanceId,
          node.nodeInstance });
    }
    // Status 2 is set on the node object being dropped, so any code still holding a reference to
    // it sees that status.
    node.setSyncStatus(2);
    nodesList.remove(node.nodeId);

    // Posts an info IVP message keyed by this node id that lists the node's technology, product,
    // type, id and server and reports it as deleted.
    IVPController.getInstance().insertHookedIVPMessage(
        new IVPInfoMessage("com.sydalia.pulse.pulsepoint.sampler.nodes.initNodeState.("
            + node.nodeId + ")", "_none_", "The initialization status"
            + " of node id-(" + node.nodeId + ") of type-(" + node.nodeType + ") "
            + "sampling instnce-(" + node.nodeInstance + ") " + "technology-("
            + Util.getTechnologyIdName(node.nodeTechnologyId) + ") product-("
            + node.nodeProduct + ") on server-(" + node.nodeServer
            + ") trying to get the list of metrics to sample from the Alerts/Focalpoint",
            "DEFAULT_OBJECT_TYPE", "Node Sampling instnce-("
                + node.nodeInstance + ")\n" + "- Technology-("
                + Util.getTechnologyIdName(node.nodeTechnologyId) + ")\n" + "- Product-("
                + node.nodeProduct + ")\n" + "- Type-(" + node.nodeType + ")\n" + "- ID-("
                + node.nodeId + ") \n" + "- On server-(" + node.nodeServer + ")\n" + "Is DELETED"));

  }

  /**
   * Serializes nodesList with XmlMessage.getNodesReportXML and sends it to the "pu-focal" target.
   * It retries indefinitely: a null reply, an unparsable reply, or a reply carrying CC error 210
   * each cause a warning, a sleep of Util.waitForFocalSleep milliseconds and a resend. It returns
   * true only after a usable reply, so a sync blocks here while the focal side is unreachable.
   */
  private boolean reportFocalNodesList() {

    // The report is built once before the loop, so every retry sends the same content even if
    // nodesList changes in the meantime.
    String xmlOut = XmlMessage.getNodesReportXML(nodesList);

    Nodes.printNodesLists(); // This is a debug method

    if (rLogger.finerActive()) {
      rLogger
          .finer("3520032: Going to send to the InformFocal the nodes reports according to the nodesList structures:"
              + xmlOut);
    }

    String xmlIn = null;
    while (null == xmlIn) {
      xmlIn = Util.sendAndRecieveFocalStream("pu-focal", xmlOut,
          Util.communicationTimeoutForSyncReportToFocal);
      // With no reply, an IVP error message is posted with the wait in seconds before the thread
      // sleeps. A waitForFocalSleep of 30000 ms shows as 30.
      if (null == xmlIn) {
        try {
          rLogger.log(LogServices.WARNING, "3520036", new Object[] { xmlOut,
              new Long(Util.waitForFocalSleep / 1000) });
          IVPController
              .getInstance()
              .insertHookedIVPMessage(
                  new IVPErrorMessage(
                      "com.sydalia.pulse.pulsepoint.sampler.nodes.sendSyncReportToFocalState",
                      "_none_",
                      "The status of the sync report send to the Alerts/Focalpoint",
                      "2440",
                      "The Inform/Alerts InformPoint has been unable to perform the dynamic installation update process (Sync). "
                          + "Inform/Alerts FocalPoint"
                          + " had errors receiving the new node list to update"
                          + "in the installation configuration."
                          + "~The InformPoint will automatically retry this action in %P1% seconds."
                          + "~Make sure the Precise FocalPoint and "
                          + "Inform/Alerts FocalPoint" + " are running without errors.",
                      new Object[] { new Long(Util.waitForFocalSleep / 1000) }));

          // An interrupt during this sleep is caught by the generic handler and only logged, so
          // the loop keeps retrying.
          Thread.sleep(Util.waitForFocalSleep);
        } catch (Exception e) {
          rLogger.log(LogServices.WARNING, "3520037", e);
        }
      } else {
        // Analyze the reply from focal, if we get an error code '210' - need
        // to
        // send again
        if (rLogger.finerActive()) {
          rLogger.finer("3520038: Reply from the Alerts FocalPoint for nodes list report is: "
              + xmlIn);
        }
        try {
          // The reply is trimmed because an XML parser rejects any content before the XML
          // declaration, and the reply is parsed from its UTF-8 bytes.
          xmlIn = xmlIn.trim();
          SAXBuilder builder = new SAXBuilder();
          // Do not resolve external entities or external DTDs of the reply
          builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
          builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
          Document xmlDoc = builder.build(new ByteArrayInputStream(xmlIn.getBytes("UTF-8")));
          Element xmlRootElement = xmlDoc.getRootElement();
          // After a 210 reply, resetting xmlIn to null is what keeps the while loop running.
          if (true == Util.checkCCErrorInXml(xmlRootElement, Integer.parseInt("210"))) {
            try {
              rLogger.log(LogServices.WARNING, "3520039", new Object[] { xmlOut, xmlIn,
                  new Long(Util.waitForFocalSleep / 1000) });
              Thread.sleep(Util.waitForFocalSleep);
            } catch (Exception e) {
              rLogger.log(LogServices.WARNING, "3520040", e);
            }
            xmlIn = null;
          }
        } catch (Exception wexcp) {
          try {
            rLogger.log(LogServices.WARNING, "3520041", new Object[] { xmlOut, xmlIn,
                new Long(Util.waitForFocalSleep / 1000) });
            Thread.sleep(Util.waitForFocalSleep);
          } catch (Exception e) {
            rLogger.log(LogServices.WARNING, "3520042", e);
          }
          xmlIn = null;
        }
      }
    }// While

    // This point is reached only after a reply is accepted. The info message is posted under the
    // same key that the retry error uses.
    IVPController.getInstance().insertHookedIVPMessage(
        new IVPInfoMessage(
            "com.sydalia.pulse.pulsepoint.sampler.nodes.sendSyncReportToFocalState",
            "_none_", "The status of the sync report send to the Alerts/Focalpoint",
            "DEFAULT_OBJECT_TYPE",
            "Sync report to Alerts/InformFocal was sent"));

    return true;
  }

  // This method adds all new nodes to the instances structure
  private void updateNewNodesInIC() {
    Enumeration<JKMNode> nodesListEnum = null;
    nodesListEnum = nodesList.elements();
    while (nodesListEnum.hasMoreElements()) {
      JKMNode node = nodesListEnum.nextElement();
      // Status 1 marks the nodes copied in this sync. Each is added to icManager under its
      // instance id and instance name.
      if (node.getSyncStatus() == 1) {
        icManager.addInstance(node.nodeInstanceId, node.nodeInstance);
      }
    }
  }

  /**
   * Queries the InformFocal installation database for the Symmetrix nodes.
   * 
   * @return The XML document representing the result set from the DB query.
   */
  private static Document getSymmetrixNodesFromI3FP() {
    // In JUNIT_MODE this returns the preset document without querying. Otherwise it runs
    // GetSymmetrixInstances with this host's name as SERVER_MACHINE_NAME. Any exception is logged
    // and turned into null, which the caller treats as a failed sync step.
    if (SamplerManager.runMode == SamplerManager.JUNIT_MODE) {
      return junitSymmetrixNodesDocument;
    } else {
      Document xmlDoc;
      try {
        Hashtable<String, String> ht = new Hashtable<String, String>();
        ht.put("SERVER_MACHINE_NAME", Util.getMyHostName());
        if (rLogger.finerActive()) {
          rLogger
              .finer("3520043: Running on server-("
                  + Util.getMyHostName()
                  + ") for query:GetSymmetrixInstances to get the symmetrix nodes list");
        }
        xmlDoc = Util.queryI3InstallationDB("GetSymmetrixInstances", ht);
      } catch (Exception e) {
        rLogger.log(LogServices.WARNING, "3520044", e);
        xmlDoc = null;
      }
      return xmlDoc;
    }
  }

  /*
   * Get the Symmetrix nodes from I3FP and add them to the new nodes list. Return false in case of
   * error on get.
   */
  private boolean getSYMMETRIXNodesList() {
    // Parses the Symmetrix rows into JKMNodeSymetrix nodes keyed by INSTALLATION_ID. A null
    // document or any failure while reading the rows returns false and ends the sync.
    Document xmlDoc = null;
    String xmlIn = null;

    xmlDoc = getSymmetrixNodesFromI3FP();
    if (null == xmlDoc) {
      rLogger.log(LogServices.WARNING, "3520045");
      return false;
    }

    // The whole reply is serialized only for the FINER log line below.
    xmlIn = new XMLOutputter().outputString(xmlDoc);
    if (rLogger.finerActive()) {
      rLogger
          .finer("3520046: Recieved xml reply from infra executing predefined query:GetSymmetrixInstances for getting Symmetrix nodes:\n"
              + xmlIn);
    }
    try {
      Element xmlRootElement = xmlDoc.getRootElement();
      // The reply must have a root, then a rowset, then rows. A missing rowset throws on the next
      // call and the outer handler turns that into false.
      Element xmlRowsetElement = xmlRootElement.getChild("rowset");
      List<?> xmlRowList = xmlRowsetElement.getChildren("row");
      String pulsePointServer = Util.getMyHostName();
      JKMNodeSymetrix currentNode = null;
      int installationsToSample = xmlRowList.size();
      for (int rowCounter = 0; rowCounter < installationsToSample; rowCounter++) {
        String nodeId = null;
        String nodeProduct = null;
        String nodeInstanceServer = null;
        String nodeInstallationServer = null;
        String nodeInstance = null;
        String nodeInstanceId = null;
        String xmlNodeName = null;
        String nodeType = null;
        String nodeTechnologyName = null;
        String nodeFocalPointId = null;
        String nodePort = null;
        Element xmlRowElement = (Element) xmlRowList.get(rowCounter);
        List<?> xmlItemsList = xmlRowElement.getChildren();
        for (int i = 0; i < xmlItemsList.size(); i++) {
          Element xmlItemElement = (Element) xmlItemsList.get(i);
          // Column names are upper-cased before matching, so the reply's column case does not
          // matter. Unknown columns are ignored, and columns that are absent leave their variables
          // null.
          xmlNodeName = EnhancedString.upper(xmlItemElement.getName());

          if (xmlNodeName.equals("INSTALLATION_ID")) {
            nodeId = xmlItemElement.getText();
          } else if (xmlNodeName.equals("INSTALLATION_PRODUCT_CODE")) {
            nodeProduct = xmlItemElement.getText();
          } else if (xmlNodeName.equals("INSTANCE_SERVER_NAME")) {
            nodeInstanceServer = xmlItemElement.getText();
          } else if (xmlNodeName.equals("INSTALLATION_SERVER_NAME")) {
            nodeInstallationServer = xmlItemElement.getText();
          } else if (xmlNodeName.equals("INSTANCE_NAME")) {
            nodeInstance = xmlItemElement.getText();
          } else if (xmlNodeName.equals("INSTANCE_ID")) {
            nodeInstanceId = xmlItemElement.getText();
          } else if (xmlNodeName.equals("INSTALLATION_CODE")) {
            nodeType = xmlItemElement.getText();
          } else if (xmlNodeName.equals("INSTANCE_TECHNOLOGY_CODE")) {
            nodeTechnologyName = xmlItemElement.getText();
          } else if (xmlNodeName.equals("INSTALLATION_FP_ID")) {
            nodeFocalPointId = xmlItemElement.getText();
          } else if (xmlNodeName.equals("SERVER_PORT")) {
            nodePort = xmlItemElement.getText();
          }
        }

        try {
          int nodeProductPort = 0;
          try {
            // A product whose port cannot be resolved is logged and given port 0, and its node is
            // still built.
            nodeProductPort = Util.getProductPort(nodeProduct);
          } catch (CommunicationException e) {
            rLogger.log(LogServices.WARNING, "3520047", new Object[] { nodeProduct }, e);
            nodeProductPort = 0;
          }

          currentNode = new JKMNodeSymetrix(nodeId, nodeInstance, nodeInstanceId,
              nodeInstanceServer, nodeProduct, nodeType, nodeTechnologyName, nodeFocalPointId,
              Util.getPointInstallationId(), nodePort, nodeProductPort, pulsePointServer);
          // A row that repeats an installation id replaces the earlier node in the staging table.
          newNodesList.put(currentNode.nodeId, currentNode);

        } catch (Exception e) {
          // A node that cannot be built ends the pass with false. Nodes already staged from
          // earlier rows stay in newNodesList until the next sync replaces it.
          rLogger.log(LogServices.WARNING, "3520048", new Object[] { nodeId, currentNode.getNodeInstance(),
              nodeFocalPointId, nodeInstallationServer, nodeTechnologyName }, e);
          return false;
        }
      }// for
    } catch (Exception e) {
      rLogger.log(LogServices.WARNING, "3520049", e);
      return false;
    }
    return true;
  }

  /*
   * Registers a PUMIP node of the local server when this is the main InformPoint.
   */
  private boolean getPUMIPNodesList() {
    if (SamplerManager.runMode == SamplerManager.JUNIT_MODE) {
      return true; // no need to add PUMIP node in junit mode
    }
    String nodeId;
    JKMNodePUMIP currentNode = null;
    // Only the main InformPoint gets a PUMIP node, keyed by its own host name. Other points return
    // true without adding anything.
    if (Util.getIsMainInformPoint() == true) {
      String nodeServer = Util.getMyHostName();
      nodeId = nodeServer;
      String pulsePointServer = Util.getMyHostName();
      String pointInstallationId = Util.getPointInstallationId();

      int nodeProductPort = 0;
      try {
        nodeProductPort = Util.getProductPort("IN"); // Override product port
                                                     // by INFORM port
      } catch (CommunicationException e) {
        // If the port lookup fails, the port stays 0 and the node is still created.
        rLogger.log(LogServices.WARNING, "3520050", e);
      }

      // Create new MIP node
      try {
        currentNode = new JKMNodePUMIP(nodeId, pointInstallationId, nodeProductPort,
            pulsePointServer);
        newNodesList.put(currentNode.nodeId, currentNode);
      } catch (Exception e) {
        rLogger.log(LogServices.WARNING, "3520051", new Object[] { nodeServer }, e);
        // Failing to build the PUMIP node fails the sync, unlike a failed port lookup.
        return false;
      }

    }
    return true;
  }

  /**
   * Get regular nodes from the InformFocal and store the hash.
   * 
   * @return boolean indicating if the get succeeded.
   */
  private boolean getRegularNodesList() {
    // Reads the PulsePointInit rows into JKMNodeRegular nodes keyed by INSTALLATION_ID. Column
    // handling, port fallback and failure handling follow the same scheme as
    // getSYMMETRIXNodesList.
    Document xmlDoc = null;
    String xmlIn = null;

    xmlDoc = getRegularNodesFromI3FP();
    if (null == xmlDoc) {
      rLogger.log(LogServices.WARNING, "3520052");
      return false;
    }

    xmlIn = new XMLOutputter().outputString(xmlDoc);
    if (rLogger.finerActive()) {
      rLogger
          .finer("3520053: Recieved xml reply from infra executing predefined query:PulsePointInit for getting regular nodes:\n"
              + xmlIn);
    }
    try {
      Element xmlRootElement = xmlDoc.getRootElement();
      Element xmlRowsetElement = xmlRootElement.getChild("rowset");
      List<?> xmlRowList = xmlRowsetElement.getChildren("row");
      String pulsePointServer = Util.getMyHostName();
      JKMNodeRegular currentNode = null;
      int installationsToSample = xmlRowList.size();
      for (int rowCounter = 0; rowCounter < installationsToSample; rowCounter++) {
        String nodeId = null;
        String nodeProduct = null;
        String nodeInstanceServer = null;
        String nodeInstallationServer = null;
        String nodeInstance = null;
        String nodeInstanceId = null;
        String xmlNodeName = null;
        String nodeType = null;
        String nodeTechnologyName = null;
        String nodeFocalPointId = null;
        String nodePort = null;

        Element xmlRowElement = (Element) xmlRowList.get(rowCounter);
        List<?> xmlItemsList = xmlRowElement.getChildren();
        for (int i = 0; i < xmlItemsList.size(); i++) {
          Element xmlItemElement = (Element) xmlItemsList.get(i);
          xmlNodeName = EnhancedString.upper(xmlItemElement.getName());

          if (xmlNodeName.equals("INSTALLATION_ID")) {
            nodeId = xmlItemElement.getText();
          } else if (xmlNodeName.equals("INSTALLATION_PRODUCT_CODE")) {
            nodeProduct = xmlItemElement.getText();
          } else if (xmlNodeName.equals("INSTANCE_SERVER_NAME")) {
            nodeInstanceServer = xmlItemElement.getText();
          } else if (xmlNodeName.equals("INSTALLATION_SERVER_NAME")) {
            nodeInstallationServer = xmlItemElement.getText();
          } else if (xmlNodeName.equals("INSTANCE_NAME")) {
            nodeInstance = xmlItemElement.getText();
          } else if (xmlNodeName.equals("INSTANCE_ID")) {
            nodeInstanceId = xmlItemElement.getText();
          } else if (xmlNodeName.equals("INSTALLATION_CODE")) {
            nodeType = xmlItemElement.getText();
          } else if (xmlNodeName.equals("INSTANCE_TECHNOLOGY_CODE")) {
            nodeTechnologyName = xmlItemElement.getText();
          } else if (xmlNodeName.equals("INSTALLATION_FP_ID")) {
            nodeFocalPointId = xmlItemElement.getText();
          } else if (xmlNodeName.equals("SERVER_PORT")) {
            nodePort = xmlItemElement.getText();
          }
        }

        try {
          int nodeProductPort = 0;
          try {
            // A failed port lookup is logged with the product name and the node gets port 0.
            nodeProductPort = Util.getProductPort(nodeProduct);
          } catch (CommunicationException e) {
            rLogger.log(LogServices.WARNING, "3520054",
                new Object[] { Util.getProductName(nodeProduct), Util.getProductName(nodeProduct) },
                e);
            nodeProductPort = 0;
          }

          currentNode = new JKMNodeRegular(nodeId, nodeInstance, nodeInstanceId, nodeInstanceServer,
              nodeProduct, nodeType, nodeTechnologyName, nodeFocalPointId,
              Util.getPointInstallationId(), nodePort, nodeProductPort, pulsePointServer);
          // getProcessAvailabilityNodesList runs later in the sync and can replace an entry that
          // has the same installation id.
          newNodesList.put(currentNode.nodeId, currentNode);

        } catch (Exception e) {
          rLogger.log(LogServices.WARNING, "3520055", new Object[] { nodeId, currentNode.getNodeInstance(),
              nodeFocalPointId, nodeInstallationServer, nodeTechnologyName }, e);
          return false;
        }
      }// for
    } catch (Exception e) {
      rLogger.log(LogServices.WARNING, "3520056", e);
      return false;
    }
    return true;
  }

  /**
   * Get Process Availability nodes from the InformFocal and store the hash.
   * 
   * @return boolean indicating if the get succeeded.
   */
  private boolean getProcessAvailabilityNodesList() {
    // Reads the ProcessAvailabilityInit rows into JKMNodeRegular nodes, the same class used for
    // regular nodes. Only the source query and the log codes differ from getRegularNodesList.
    Document xmlDoc = null;
    String xmlIn = null;

    xmlDoc = getProcessAvailabilityNodesFromI3FP();
    if (null == xmlDoc) {
      rLogger.log(LogServices.WARNING, "3520087");
      return false;
    }

    xmlIn = new XMLOutputter().outputString(xmlDoc);
    if (rLogger.finerActive()) {
      rLogger
          .finer("3520053: Recieved xml reply from infra executing predefined query ProcessAvailabilityInit for getting Process Availability nodes:\n"
              + xmlIn);
    }
    try {
      Element xmlRootElement = xmlDoc.getRootElement();
      Element xmlRowsetElement = xmlRootElement.getChild("rowset");
      List<?> xmlRowList = xmlRowsetElement.getChildren("row");
      String pulsePointServer = Util.getMyHostName();
      JKMNodeRegular currentNode = null;
      int installationsToSample = xmlRowList.size();
      for (int rowCounter = 0; rowCounter < installationsToSample; rowCounter++) {
        String nodeId = null;
        String nodeProduct = null;
        String nodeInstanceServer = null;
        String nodeInstallationServer = null;
        String nodeInstance = null;
        String nodeInstanceId = null;
        String xmlNodeName = null;
        String nodeType = null;
        String nodeTechnologyName = null;
        String nodeFocalPointId = null;
        String nodePort = null;

        Element xmlRowElement = (Element) xmlRowList.get(rowCounter);
        List<?> xmlItemsList = xmlRowElement.getChildren();
        for (int i = 0; i < xmlItemsList.size(); i++) {
          Element xmlItemElement = (Element) xmlItemsList.get(i);
          xmlNodeName = EnhancedString.upper(xmlItemElement.getName());

          if (xmlNodeName.equals("INSTALLATION_ID")) {
            nodeId = xmlItemElement.getText();
          } else if (xmlNodeName.equals("INSTALLATION_PRODUCT_CODE")) {
            nodeProduct = xmlItemElement.getText();
          } else if (xmlNodeName.equals("INSTANCE_SERVER_NAME")) {
            nodeInstanceServer = xmlItemElement.getText();
          } else if (xmlNodeName.equals("INSTALLATION_SERVER_NAME")) {
            nodeInstallationServer = xmlItemElement.getText();
          } else if (xmlNodeName.equals("INSTANCE_NAME")) {
            nodeInstance = xmlItemElement.getText();
          } else if (xmlNodeName.equals("INSTANCE_ID")) {
            nodeInstanceId = xmlItemElement.getText();
          } else if (xmlNodeName.equals("INSTALLATION_CODE")) {
            nodeType = xmlItemElement.getText();
          } else if (xmlNodeName.equals("INSTANCE_TECHNOLOGY_CODE")) {
            nodeTechnologyName = xmlItemElement.getText();
          } else if (xmlNodeName.equals("INSTALLATION_FP_ID")) {
            nodeFocalPointId = xmlItemElement.getText();
          } else if (xmlNodeName.equals("SERVER_PORT")) {
            nodePort = xmlItemElement.getText();
          }
        }

        try {
          int nodeProductPort = 0;
          try {
            nodeProductPort = Util.getProductPort(nodeProduct);
          } catch (CommunicationException e) {
            rLogger.log(LogServices.WARNING, "3520054",
                new Object[] { Util.getProductName(nodeProduct), Util.getProductName(nodeProduct) },
                e);
            nodeProductPort = 0;
          }

          currentNode = new JKMNodeRegular(nodeId, nodeInstance, nodeInstanceId, nodeInstanceServer,
              nodeProduct, nodeType, nodeTechnologyName, nodeFocalPointId,
              Util.getPointInstallationId(), nodePort, nodeProductPort, pulsePointServer);
          // Because this pass runs after the regular pass, its node wins when both replies contain
          // the same installation id.
          newNodesList.put(currentNode.nodeId, currentNode);

        } catch (Exception e) {
          rLogger.log(LogServices.WARNING, "3520283", new Object[] { nodeId, currentNode.getNodeInstance(),
              nodeFocalPointId, nodeInstallationServer, nodeTechnologyName }, e);
          return false;
        }
      }// for
    } catch (Exception e) {
      rLogger.log(LogServices.WARNING, "3520284", e);
      return false;
    }
    return true;
  }

  /**
   * Queries the InformFocal installation database for the regular installations. Uses a prepared
   * SQL query.
   */
  private static Document getRegularNodesFromI3FP() {
    // In JUNIT_MODE this returns the preset document. Otherwise it runs PulsePointInit for this
    // host and maps any exception to null, which getRegularNodesList reports as failure.
    if (SamplerManager.runMode == SamplerManager.JUNIT_MODE) {
      return junitNodesDocument;
    } else {
      Document xmlDoc;
      try {
        Hashtable<String, String> ht = new Hashtable<String, String>();
        ht.put("SERVER_MACHINE_NAME", Util.getMyHostName());
        if (rLogger.finerActive()) {
          rLogger.finer("3520057: Running on server-(" + Util.getMyHostName()
              + ") for query PulsePointInit");
        }
        xmlDoc = Util.queryI3InstallationDB("PulsePointInit", ht);
      } catch (Exception e) {
        rLogger.log(LogServices.WARNING, "3520058", e);
        xmlDoc = null;
      }
      return xmlDoc;
    }
  }

  /**
   * Queries the InformFocal installation database for the Process Availability installations.
   * Uses a prepared SQL query.
   */
  private static Document getProcessAvailabilityNodesFromI3FP() {
    // In JUNIT_MODE this returns the same preset document as the regular query. Otherwise it runs
    // ProcessAvailabilityInit and maps any exception to null.
    if (SamplerManager.runMode == SamplerManager.JUNIT_MODE) {
      return junitNodesDocument;
    } else {
      Document xmlDoc;
      try {
        Hashtable<String, String> ht = new Hashtable<String, String>();
        ht.put("SERVER_MACHINE_NAME", Util.getMyHostName());
        if (rLogger.finerActive()) {
          rLogger.finer("3520057: Running on server-(" + Util.getMyHostName()
              + ") for query ProcessAvailabilityInit");
        }
        // This is the only query here that passes a third argument, "pw", to
        // queryI3InstallationDB.
        xmlDoc = Util.queryI3InstallationDB("ProcessAvailabilityInit", ht, "pw");
      } catch (Exception e) {
        rLogger.log(LogServices.WARNING, "3520282", e);
        xmlDoc = null;
      }
      return xmlDoc;
    }
  }

  /**
   * Run query GetOSInstances and fill the new nodes list variables
   * 
   * @return boolean indicating if the get succeeded.
   */
  private boolean getPUOSNodesList() {
    // Builds OS nodes from GetOSInstances and then from GetSQLOSInstances, and both passes must
    // succeed. Every row becomes a JKMNodePUOS with product "PU". There is no installation id,
    // type or focal id in these rows, only the instance, server, technology and port columns.
    boolean rc;
    Document xmlDoc = null;
    String xmlIn = null;

    xmlDoc = getOSNodesFromI3FP();
    if (null == xmlDoc) {
      rLogger.log(LogServices.WARNING, "3520059");
      return false;
    }

    xmlIn = new XMLOutputter().outputString(xmlDoc);
    if (rLogger.finerActive()) {
      rLogger.finer("3520060: Recieved xml reply from get PUOS nodes:" + xmlIn);
    }
    // Loop on all rowsets records and retrieve node details, set the
    // records to the variables
    Element xmlRootElementLoop = null;
    Element xmlRowsetElementLoop = null;
    List<?> xmlRowListLoop = null;
    try {
      String pulsePointServer = Util.getMyHostName();
      JKMNodePUOS currentNode = null;
      xmlRootElementLoop = xmlDoc.getRootElement();
      xmlRowsetElementLoop = xmlRootElementLoop.getChild("rowset");
      xmlRowListLoop = xmlRowsetElementLoop.getChildren("row");
      int numberOfNodes = xmlRowListLoop.size();
      for (int rowCounterOs = 0; rowCounterOs < numberOfNodes; rowCounterOs++) {
        String nodeId = null;
        String nodeServer = null;
        String nodeInstance = null;
        String nodeInstanceId = null;
        String xmlNodeName = null;
        String nodeTechnologyName = null;
        String nodePort = null;

        Element xmlRowElementLoop = (Element) xmlRowListLoop.get(rowCounterOs);
        List<?> xmlItemsListOs = xmlRowElementLoop.getChildren();
        for (int j = 0; j < xmlItemsListOs.size(); j++) {
          Element xmlItemElement = (Element) xmlItemsListOs.get(j);
          xmlNodeName = EnhancedString.upper(xmlItemElement.getName());

          if (xmlNodeName.equals("INSTANCE_ID")) {
            nodeInstanceId = xmlItemElement.getText();
            // OS node ids are "-" followed by INSTANCE_ID. Instance 17 becomes "-17", so in
            // nodesList it does not clash with an installation whose id is 17.
            nodeId = "-" + xmlItemElement.getText();
          } else if (xmlNodeName.equals("SERVER_NAME")) {
            nodeServer = xmlItemElement.getText();
          } else if (xmlNodeName.equals("INSTANCE_NAME")) {
            nodeInstance = xmlItemElement.getText();
          } else if (xmlNodeName.equals("INSTANCE_TECHNOLOGY_CODE")) {
            nodeTechnologyName = xmlItemElement.getText();
          } else if (xmlNodeName.equals("SERVER_PORT")) {
            nodePort = xmlItemElement.getText();
          }
        }

        int nodeProductPort;
        String nodeProduct = "PU";
        nodeProductPort = 0;
        try {
          // Every OS node uses the PU product port. If the lookup fails the port stays 0, and the
          // failure is only logged.
          nodeProductPort = Util.getProductPort(nodeProduct);
        } catch (CommunicationException e) {
          rLogger.log(LogServices.WARNING, "3520061", e);
        }

        // Create a new OS node according to the details retrieved

        // Construct new PUOS node
        try {
          currentNode = new JKMNodePUOS(nodeId, nodeInstance, nodeInstanceId, nodeServer,
              nodeTechnologyName, Util.getPointInstallationId(), nodePort, nodeProductPort,
              pulsePointServer);

          newNodesList.put(currentNode.nodeId, currentNode);
        } catch (Exception e) {
          rLogger.log(LogServices.WARNING, "3520062",
              new Object[] { currentNode.getNodeInstance(), nodeServer, nodeTechnologyName }, e);
          // A node that cannot be built fails the OS pass, and the SQL OS pass below is skipped.
          return false;
        }
      }
    } catch (Exception e) {
      rLogger.log(LogServices.WARNING, "3520063", e);
      return false;
    }

    // Now, run the SQL query and get the records that represent the OS!!!
    rc = getSQLPUOSNodesList();
    if (!rc) {
      if (rLogger.finerActive()) {
        rLogger.finer("3520064: Getting SQL PUOS nodes list has failed");
      }
      return rc;
    }

    return true;

  }

  /**
   * Queries the InformFocal installation database for the OS customization definitions.
   * 
   * @return The XML document representing the result set from the DB query.
   */
  private static Document getOSNodesFromI3FP() {
    // In JUNIT_MODE this returns the preset OS document. Otherwise it runs GetOSInstances for this
    // host and maps any exception to null.
    if (SamplerManager.runMode == SamplerManager.JUNIT_MODE) {
      return junitOSNodesDocument;
    } else {
      Document xmlDoc;
      try {
        Hashtable<String, String> ht = new Hashtable<String, String>();
        ht.put("SERVER_MACHINE_NAME", Util.getMyHostName());
        if (rLogger.finerActive()) {
          rLogger.finer("3520065: Running on server-(" + Util.getMyHostName()
              + ") for query:GetOSInstances");
        }
        xmlDoc = Util.queryI3InstallationDB("GetOSInstances", ht);
      } catch (Exception e) {
        rLogger.log(LogServices.WARNING, "3520066", e);
        xmlDoc = null;
      }
      return xmlDoc;
    }
  }

  /**
   * Run query GetSQLOSInstances and fill the new nodes list variables (SQL PUOS)
   * 
   * @return boolean indicating if the get succeeded.
   */
  private boolean getSQLPUOSNodesList() {
    // Parses the GetSQLOSInstances rows exactly as getPUOSNodesList parses its rows. Since ids are
    // built the same way, an instance id present in both replies ends up with this pass's node.
    Document xmlDoc = null;
    String xmlIn = null;

    xmlDoc = getSQLOSNodesFromI3FP();
    if (null == xmlDoc) {
      rLogger.log(LogServices.WARNING, "3520067");
      return false;
    }

    xmlIn = new XMLOutputter().outputString(xmlDoc);
    if (rLogger.finerActive()) {
      rLogger.finer("3520068: Recieved xml reply from get SQL PUOS nodes:" + xmlIn);
    }
    // Loop on all rowsets records and retrieve node details, set the
    // records to the variables
    Element xmlRootElementLoop = null;
    Element xmlRowsetElementLoop = null;
    List<?> xmlRowListLoop = null;

    try {
      String pulsePointServer = Util.getMyHostName();
      JKMNodePUOS currentNode = null;
      xmlRootElementLoop = xmlDoc.getRootElement();
      xmlRowsetElementLoop = xmlRootElementLoop.getChild("rowset");
      xmlRowListLoop = xmlRowsetElementLoop.getChildren("row");
      int numberOfNodes = xmlRowListLoop.size();
      for (int rowCounterOs = 0; rowCounterOs < numberOfNodes; rowCounterOs++) {
        String nodeId = null;
        String nodeServer = null;
        String nodeInstance = null;
        String nodeInstanceId = null;
        String xmlNodeName = null;
        String nodeTechnologyName = null;
        String nodePort = null;

        Element xmlRowElementLoop = (Element) xmlRowListLoop.get(rowCounterOs);
        List<?> xmlItemsListOs = xmlRowElementLoop.getChildren();
        for (int j = 0; j < xmlItemsListOs.size(); j++) {
          Element xmlItemElement = (Element) xmlItemsListOs.get(j);
          xmlNodeName = EnhancedString.upper(xmlItemElement.getName());

          if (xmlNodeName.equals("INSTANCE_ID")) {
            nodeInstanceId = xmlItemElement.getText();
            nodeId = "-" + xmlItemElement.getText();
          } else if (xmlNodeName.equals("SERVER_NAME")) {
            nodeServer = xmlItemElement.getText();
          } else if (xmlNodeName.equals("INSTANCE_NAME")) {
            nodeInstance = xmlItemElement.getText();
          } else if (xmlNodeName.equals("INSTANCE_TECHNOLOGY_CODE")) {
            nodeTechnologyName = xmlItemElement.getText();
          } else if (xmlNodeName.equals("SERVER_PORT")) {
            nodePort = xmlItemElement.getText();
          }
        }

        int nodeProductPort;
        String nodeProduct = "PU";
        nodeProductPort = 0;
        try {
          nodeProductPort = Util.getProductPort(nodeProduct);
        } catch (CommunicationException e) {
          rLogger.log(LogServices.WARNING, "3520069", e);
        }

        // Create a new OS node according to the details retrieved

        // Construct new PUOS node
        try {
          currentNode = new JKMNodePUOS(nodeId, nodeInstance, nodeInstanceId, nodeServer,
              nodeTechnologyName, Util.getPointInstallationId(), nodePort, nodeProductPort,
              pulsePointServer);
          newNodesList.put(currentNode.nodeId, currentNode);
        } catch (Exception e) {
          rLogger.log(LogServices.WARNING, "3520070",
              new Object[] { currentNode.getNodeInstance(), nodeServer, nodeTechnologyName }, e);
          return false;
        }
      }
    } catch (Exception e) {
      rLogger.log(LogServices.WARNING, "3520071", e);
      return false;
    }
    return true;
  }

  /**
   * Queries the InformFocal installation database for the SQL OS customization definitions.
   * 
   * @return The XML document representing the result set from the DB query.
   */
  private static Document getSQLOSNodesFromI3FP() {
    // In JUNIT_MODE this returns the same OS document as getOSNodesFromI3FP. Otherwise it runs
    // GetSQLOSInstances and maps any exception to null.
    if (SamplerManager.runMode == SamplerManager.JUNIT_MODE) {
      return junitOSNodesDocument;
    } else {
      Document xmlDoc;
      try {
        Hashtable<String, String> ht = new Hashtable<String, String>();
        ht.put("SERVER_MACHINE_NAME", Util.getMyHostName());
        if (rLogger.finerActive()) {
          rLogger.finer("3520072: Running on server-(" + Util.getMyHostName()
              + ") for query:GetSQLOSInstances");
        }
        xmlDoc = Util.queryI3InstallationDB("GetSQLOSInstances", ht);
      } catch (Exception e) {
        rLogger.log(LogServices.WARNING, "3520073", e);
        xmlDoc = null;
      }
      return xmlDoc;
    }
  }

  /**
   * Queries the InformFocal installation database for the VICOL nodes.
   * 
   * @return The XML document representing the result set from the DB query.
   */
  private static Document getVICOLNodesFromI3FP() {
    // In JUNIT_MODE this returns the document used for the Symmetrix pass. Otherwise it runs
    // VICOLProductFocalInstanceNodes for this host and maps any exception to null.
    if (SamplerManager.runMode == SamplerManager.JUNIT_MODE) {
      return junitSymmetrixNodesDocument; // This is the vicol document for unit test
    } else {
      Document xmlDoc;
      try {
        Hashtable<String, String> ht = new Hashtable<String, String>();
        ht.put("SERVER_MACHINE_NAME", Util.getMyHostName());
        if (rLogger.finerActive()) {
          rLogger
              .finer("3520074: Running on server-("
                  + Util.getMyHostName()
                  + ") for query:VICOLProductFocalInstanceNodes to get the VICOL nodes list");
        }
        xmlDoc = Util.queryI3InstallationDB("VICOLProductFocalInstanceNodes", ht);
      } catch (Exception e) {
        rLogger.log(LogServices.WARNING, "3520075", e);
        xmlDoc = null;
      }
      return xmlDoc;
    }
  }

  /*
   * Get VICOL's from I3FP and add them to the new nodes list. Return false in case of error on get.
   */
  private boolean getVICOLNodesList() {
    // Parses the VICOL rows into JKMNodeVICOL nodes keyed by INSTALLATION_ID, with the same
    // column, port and failure handling as the Symmetrix pass.
    Document xmlDoc = null;
    String xmlIn = null;

    xmlDoc = getVICOLNodesFromI3FP();
    if (null == xmlDoc) {
      rLogger.log(LogServices.WARNING, "3520076");
      return false;
    }

    xmlIn = new XMLOutputter().outputString(xmlDoc);
    if (rLogger.finerActive()) {
      rLogger
          .finer("3520077: Recieved xml reply from infra executing predefined query:VICOLProductFocalInstanceNodes for getting VICOL nodes:\n"
              + xmlIn);
    }
    try {
      Element xmlRootElement = xmlDoc.getRootElement();
      Element xmlRowsetElement = xmlRootElement.getChild("rowset");
      List<?> xmlRowList = xmlRowsetElement.getChildren("row");
      String pulsePointServer = Util.getMyHostName();
      JKMNodeVICOL currentNode = null;
      int installationsToSample = xmlRowList.size();
      for (int rowCounter = 0; rowCounter < installationsToSample; rowCounter++) {
        String nodeId = null;
        String nodeProduct = null;
        String nodeInstanceServer = null;
        String nodeInstallationServer = null;
        String nodeInstance = null;
        String nodeInstanceId = null;
        String xmlNodeName = null;
        String nodeType = null;
        String nodeTechnologyName = null;
        String nodeFocalPointId = null;
        String nodePort = null;
        Element xmlRowElement = (Element) xmlRowList.get(rowCounter);
        List<?> xmlItemsList = xmlRowElement.getChildren();
        for (int i = 0; i < xmlItemsList.size(); i++) {
          Element xmlItemElement = (Element) xmlItemsList.get(i);
          xmlNodeName = EnhancedString.upper(xmlItemElement.getName());

          if (xmlNodeName.equals("INSTALLATION_ID")) {
            nodeId = xmlItemElement.getText();
          } else if (xmlNodeName.equals("INSTALLATION_PRODUCT_CODE")) {
            nodeProduct = xmlItemElement.getText();
          } else if (xmlNodeName.equals("INSTANCE_SERVER_NAME")) {
            nodeInstanceServer = xmlItemElement.getText();
          } else if (xmlNodeName.equals("INSTALLATION_SERVER_NAME")) {
            nodeInstallationServer = xmlItemElement.getText();
          } else if (xmlNodeName.equals("INSTANCE_NAME")) {
            nodeInstance = xmlItemElement.getText();
          } else if (xmlNodeName.equals("INSTANCE_ID")) {
            nodeInstanceId = xmlItemElement.getText();
          } else if (xmlNodeName.equals("INSTALLATION_CODE")) {
            nodeType = xmlItemElement.getText();
          } else if (xmlNodeName.equals("INSTANCE_TECHNOLOGY_CODE")) {
            nodeTechnologyName = xmlItemElement.getText();
          } else if (xmlNodeName.equals("INSTALLATION_FP_ID")) {
            nodeFocalPointId = xmlItemElement.getText();
          } else if (xmlNodeName.equals("SERVER_PORT")) {
            nodePort = xmlItemElement.getText();
          }
        }

        try {
          int nodeProductPort = 0;
          try {
            nodeProductPort = Util.getProductPort(nodeProduct);
          } catch (CommunicationException e) {
            rLogger.log(LogServices.WARNING, "3520078", new Object[] { nodeProduct }, e);
            nodeProductPort = 0;
          }

          currentNode = new JKMNodeVICOL(nodeId, nodeInstance, nodeInstanceId, nodeInstanceServer,
              nodeProduct, nodeType, nodeTechnologyName, nodeFocalPointId,
              Util.getPointInstallationId(), nodePort, nodeProductPort, pulsePointServer);
          newNodesList.put(currentNode.nodeId, currentNode);

        } catch (Exception e) {
          rLogger.log(LogServices.WARNING, "3520079", new Object[] { nodeId, currentNode.getNodeInstance(),
              nodeFocalPointId, nodeInstallationServer, nodeTechnologyName }, e);
          return false;
        }
      }// for
    } catch (Exception e) {
      rLogger.log(LogServices.WARNING, "3520080", e);
      return false;
    }
    return true;
  }

  /**
   * Collects the IVP output in a fixed order: node sync states, the SamplingFailure status, one
   * error per product with failures, one delay message per product, and the query timings.
   */
  @Override
  public ArrayList<IVPMessage> generateIVPMessages() {
    ArrayList<IVPMessage> ar = new ArrayList<IVPMessage>();
    ar.add(ivpGetNodesSyncStatus());
    ar.add(SamplingFailure.ivpGetSamplingFailureIVPStatus());
    ar.addAll(ivpGetMetricsSamplingFailure());
    ar.addAll(ivpGetMetricsSamplingDelay());
    ar.add(ivpGetQueriesTime());
    return ar;
  }

  /**
   * Returns only the per-product failure errors that generateIVPMessages also includes.
   */
  public ArrayList<IVPMessage> generateMetricsSamplingFailureIVPMessages() {
    ArrayList<IVPMessage> ar = new ArrayList<IVPMessage>();
    ar.addAll(ivpGetMetricsSamplingFailure());
    return ar;
  }

  /**
   * Turns each sync timing into a property. A null start or end, or a duration of -1, yields a
   * not-defined text. For PulsePointInit and ProcessAvailabilityInit a positive value is a time,
   * -1 is undefined and any other value gets the prevented text. After a sync in which
   * IsSmallPoint returned 0 rows, IsSmall shows its time and PulsePointInit shows the prevented
   * text.
   */
  public IVPInfoMessage ivpGetQueriesTime() {
    Properties properties = new Properties();

    properties.setProperty(
        "syncNodesListQueriesStartTime",
        (syncNodesListQueriesStartTime == null) ? "Sync wasn't run yet" : syncNodesListQueriesStartTime
            .toString());

    properties
        .setProperty(
            "IsSmall",
            (isSmallQueryTime == UNINITIALIZED) ? "Query time isn't defined (" + "UNINITIALIZED"
                + ")" : "Query time:" + isSmallQueryTime);

    properties.setProperty(
        "IsInsightInstalled",
        (isInsightInstalledQueryTime == UNINITIALIZED) ? "Query time isn't defined ("
            + "UNINITIALIZED" + ")" : "Query time:" + isInsightInstalledQueryTime);

    properties.setProperty(
        "GetOSInstances",
        (getOSInstancesQueryTime == UNINITIALIZED) ? "Query time isn't defined (" + "UNINITIALIZED"
            + ")" : "Query time:" + getOSInstancesQueryTime);

    properties.setProperty(
        "PUMIP",
        (pumipQueryTime == UNINITIALIZED) ? "Query time isn't defined (" + "UNINITIALIZED" + ")"
            : "Query time:" + pumipQueryTime);

    properties.setProperty(
        "GetSymmetrixInstances",
        (getSymmetrixInstancesQueryTime == UNINITIALIZED) ? "Query time isn't defined ("
            + "UNINITIALIZED" + ")" : "Query time:" + getSymmetrixInstancesQueryTime);

    properties.setProperty(
        "VICOLProductFocalInstanceNodes",
        (vicolProductFocalInstanceNodesQueryTime == UNINITIALIZED) ? "Query time isn't defined ("
            + "UNINITIALIZED" + ")" : "Query time:" + vicolProductFocalInstanceNodesQueryTime);

    properties.setProperty(
        "syncNodesListQueriesEndTime",
        (syncNodesListQueriesEndTime == null) ? "Running (or wasn't run yet)" : syncNodesListQueriesEndTime
            .toString());

    if (pulsePointInitQueryTime > 0) {
      properties.setProperty("PulsePointInit", "Query time:" + pulsePointInitQueryTime);
    } else {
      if (pulsePointInitQueryTime == UNINITIALIZED) {
        properties.setProperty("PulsePointInit", "Query time isn't defined (" + "UNINITIALIZED"
            + ")");
      } else {
        properties.setProperty("PulsePointInit", "Query was avoided from being run by IsSmall query ("
            + "PREVENTED" + ")");
      }

    }

    if (processAvailabilityInitQueryTime > 0) {
      properties.setProperty("ProcessAvailabilityInit", "Query time:" + processAvailabilityInitQueryTime);
    } else {
      if (processAvailabilityInitQueryTime == UNINITIALIZED) {
        properties.setProperty("ProcessAvailabilityInit", "Query time isn't defined (" + "UNINITIALIZED"
            + ")");
      } else {
        properties.setProperty("ProcessAvailabilityInit", "Query was avoided from being run by IsInsightInstalled query ("
            + "PREVENTED" + ")");
      }

    }

    IVPInfoMessage infoMessage = new IVPInfoMessage(
        "com.sydalia.pulse.pulsepoint.sampler.nodes.syncQueriesTime",
        "_none_",
        "The time in milliseconds of each query which is run in the sync process. Queries without time defined means the sync is currently running. in case the 'IsSmall' prevents the run of the '"
            + "PulsePointInit" + "' the time of the "
            + "PulsePointInit" + " query will not be defined and the other queries time will be filled", "DEFAULT_OBJECT_TYPE",
        properties);
    return infoMessage;
  }

  /**
   * Produces one property per live node, keyed by node id, holding its current sync status as
   * text. Nodes deleted in the last sync are absent.
   */
  public IVPInfoMessage ivpGetNodesSyncStatus() {
    Properties properties = new Properties();
    Enumeration<JKMNode> nodesListEnum = null;
    nodesListEnum = Nodes.nodesList.elements();
    while (nodesListEnum.hasMoreElements()) {
      JKMNode node = nodesListEnum.nextElement();
      properties.setProperty(node.nodeId, node.getSyncStatusAsString());
    }
    IVPInfoMessage infoMessage = new IVPInfoMessage(
        "com.sydalia.pulse.pulsepoint.sampler.nodes.nodesSyncStatus", "_none_",
        "The last sync state of each node", "DEFAULT_OBJECT_TYPE", properties);
    return infoMessage;
  }

  /**
   * Groups every node's failure list by product code. The first node of a product stores its own
   * list, and later nodes of that product are appended to that same list. Two PU nodes with 2 and
   * 3 failures give one PU entry of 5.
   */
  private HashMap<String, ArrayList<SamplingFailure>> getMetricsSamplingFailure() {
    HashMap<String, ArrayList<SamplingFailure>> hmap = new HashMap<String, ArrayList<SamplingFailure>>();
    Enumeration<JKMNode> nodesListEnum = Nodes.nodesList.elements();

    while (nodesListEnum.hasMoreElements()) {
      JKMNode node = nodesListEnum.nextElement();
      ArrayList<SamplingFailure> newArray = node.ivpGetMetricsSamplingFailure();
      ArrayList<SamplingFailure> ar = hmap.get(node.nodeProduct);
      if (ar == null) {
        hmap.put(node.nodeProduct, newArray);
      } else {
        ar.addAll(newArray);
        hmap.put(node.nodeProduct, ar);
      }
    }
    return hmap;
  }

  /**
   * Groups delays by product code in the same way as getMetricsSamplingFailure, appending later
   * nodes' lists to the first node's list.
   */
  private HashMap<String, ArrayList<SamplingDelay>> getMetricsSamplingDelay() {
    HashMap<String, ArrayList<SamplingDelay>> hmap = new HashMap<String, ArrayList<SamplingDelay>>();
    Enumeration<JKMNode> nodesListEnum = Nodes.nodesList.elements();

    while (nodesListEnum.hasMoreElements()) {
      JKMNode node = nodesListEnum.nextElement();
      ArrayList<SamplingDelay> newArray = node.ivpGetMetricsSamplingDelay();
      ArrayList<SamplingDelay> ar = hmap.get(node.nodeProduct);
      if (ar == null) {
        hmap.put(node.nodeProduct, newArray);
      } else {
        ar.addAll(newArray);
        hmap.put(node.nodeProduct, ar);
      }
    }
    return hmap;
  }

  /**
   * An error message is created only for products whose grouped failure list is non-empty.
   */
  public List<IVPMessage> ivpGetMetricsSamplingFailure() {
    ArrayList<IVPMessage> rc = new ArrayList<IVPMessage>();

    Map<String, ArrayList<SamplingFailure>> failuresMap = getMetricsSamplingFailure();
    Iterator<String> productsIter = failuresMap.keySet().iterator();
    while (productsIter.hasNext()) {

      String productCode = productsIter.next();

      List<SamplingFailure> productSamplingFailures = failuresMap.get(productCode);

      if (productSamplingFailures.size() > 0) { // Create error IVP message
        IVPErrorMessage errorMessage = getProductMetricSamplingFailure(productCode,
            productSamplingFailures);
        rc.add(errorMessage);
      }
    }

    return rc;
  }

  /**
   * A delay message is created for every product that has at least one node, even when its delay
   * list is empty.
   */
  public List<IVPMessage> ivpGetMetricsSamplingDelay() {
    ArrayList<IVPMessage> rc = new ArrayList<IVPMessage>();
    Map<String, ArrayList<SamplingDelay>> delaysMap = getMetricsSamplingDelay();
    Iterator<String> productsIter = delaysMap.keySet().iterator();

    while (productsIter.hasNext()) {
      String productCode = productsIter.next();
      List<SamplingDelay> productSamplingDelays = delaysMap.get(productCode);
      IVPMessage message = getProductMetricSamplingDelaySLA(productCode, productSamplingDelays);

      rc.add(message);
    }

    return rc;
  }

  /**
   * Builds two texts: a capped one for the message parameters and a full one attached as detail.
   * With 8 failures the title is " (5 out of 8) ", the parameter text holds the first 5 failures,
   * and the detail holds all 8.
   */
  private IVPErrorMessage getProductMetricSamplingFailure(String productCode,
      List<SamplingFailure> productSamplingFailures) {
    int failuresCount = productSamplingFailures.size();

    String productName = Util.getProductName(productCode);
    String countTitle = "";
    if (failuresCount > IVP_INFRA_MAX_FAILURES_PER_PRODUCT) {
      countTitle = " (" + IVP_INFRA_MAX_FAILURES_PER_PRODUCT + " out of " + failuresCount + ") ";
    }

    String ivpInfraMetricFailuresStr = "";
    for (int i = 0; i < failuresCount && i < IVP_INFRA_MAX_FAILURES_PER_PRODUCT; i++) {
      SamplingFailure samplingFailure = productSamplingFailures.get(i);
      // Newlines become '~', which the message templates below use as their line break.
      ivpInfraMetricFailuresStr += samplingFailure.toIvpInfraString().replace('\n', '~');
    }

    String ivpMetricFailuresStr = "";
    for (int i = 0; i < failuresCount; i++) {
      SamplingFailure samplingFailure = productSamplingFailures.get(i);
      ivpMetricFailuresStr += samplingFailure.toString();
    }

    IVPErrorMessage errorMessage = null;
    // The PU product has its own template with two parameters. Every other product uses a
    // five-parameter template that names the product twice.
    if (productCode.equals("PU")) {
      errorMessage = new IVPErrorMessage(
          "com.sydalia.pulse.pulsepoint.sampler.nodes.samplingFailures",
          productCode,
          "The sampling failures (-1) details and reasons", "2443",

          "The Inform Alerts InformPoint could not sample the following customized metrics %P1%:~~%P2%",

          new Object[] { countTitle, ivpInfraMetricFailuresStr }, null,
          "TO_STRING_OBJECT_TYPE", ivpMetricFailuresStr);
    } else {
      errorMessage = new IVPErrorMessage(
          "com.sydalia.pulse.pulsepoint.sampler.nodes.samplingFailures",
          productCode,
          "The sampling failures (-1) details and reasons", "2442",

          "The Inform/Alerts InformPoint could not sample product %P1% (%P2%) for the following metrics%P3%:~~%P4%~Use the Installation Verification Procedure to make sure that Precise FocalPoint and %P5% are up and running without errors.",

          new Object[] { productName, productCode, countTitle, ivpInfraMetricFailuresStr,
              productName }, null, "TO_STRING_OBJECT_TYPE", ivpMetricFailuresStr);

    }
    return errorMessage;
  }

  /**
   * Counts each delay once, checking critical before warning before normal, and tracks the largest
   * delay in milliseconds and in percent. Delays of 2500 and 800 ms give a longest delay of 2.5
   * seconds. Any warning or critical delay flags the info message as an internal error.
   */
  private IVPMessage getProductMetricSamplingDelaySLA(String productCode,
      List<SamplingDelay> productSamplingDelays) {
    int normalCount = 0;
    int warningCount = 0;
    int criticalCount = 0;
    // Starting at -1 lets the first delay of 0 or more become the maximum. The strict comparison
    // keeps the first of several equal delays.
    long maxDelayTime = -1;
    double maxDelayPercent = -1;
    SamplingDelay delayWithMaxDelayTime = null;
    SamplingDelay delayWithMaxDelayPercent = null;
    int delaysCount = productSamplingDelays.size();

    String productName = Util.getProductName(productCode);

    for (int i = 0; i < delaysCount; i++) {
      SamplingDelay samplingDelay = productSamplingDelays.get(i);
      if (samplingDelay.isCritical()) {
        criticalCount++;
      } else if (samplingDelay.isWarning()) {
        warningCount++;
      } else {
        normalCount++;
      }
      long delayTime = samplingDelay.getDelay();
      double delayPercent = samplingDelay.getDelayPercent();
      if (delayTime > maxDelayTime) {
        maxDelayTime = delayTime;
        delayWithMaxDelayTime = samplingDelay;
      }
      if (delayPercent > maxDelayPercent) {
        maxDelayPercent = delayPercent;
        delayWithMaxDelayPercent = samplingDelay;
      }
    }

    String ivpMetricDelaysStr = "\n- Normal delays           : " + normalCount
        + "\n- Warning delays          : " + warningCount + "\n- Critical delays         : "
        + criticalCount;

    // With an empty list no maximum is found, and only the three counts are reported.
    if (delayWithMaxDelayTime != null) {
      ivpMetricDelaysStr += "\n\n- Longest delay in seconds : " + (maxDelayTime / 1000.0)
          + " seconds" + "\n- Longest delay in percents: " + maxDelayPercent + " %";

      ivpMetricDelaysStr += "\n\n- Longest seconds delay details :\n"
          + delayWithMaxDelayTime.toString();
      ivpMetricDelaysStr += "\n\n- Longest % delay details :\n"
          + delayWithMaxDelayPercent.toString();
    }

    boolean isInternalError = false;
    if (warningCount > 0 || criticalCount > 0) {
      isInternalError = true;
    }

    IVPMessage rc = new IVPInfoMessage(
        "com.sydalia.pulse.pulsepoint.sampler.nodes.samplingDelaysSLA",
        productCode,

        "The sampling delays SLA." + "\nDelay is the gap between the planned sample time "
            + "(which is the calculated nextScheduleTime) and the actual sample time of "
            + "the metric. \nThis count the number of delay in 3 categories: Critical,"
            + " Warning and Normal. The categories determind according to the following"
            + " delay thresholds: Critical=" + SamplingDelay.getSamplingDelayCriticalgPercent()
            + ", Warning=" + SamplingDelay.getSamplingDelayWarningPercent() + "."
            + "\nThis message also display the longest delayed metric details (the \"tail length\")."
            + "."
            + "\nand the most late metric in percents and its details.", "DEFAULT_OBJECT_TYPE",
        ivpMetricDelaysStr, isInternalError);
    return rc;
  }

  /**
   * This is used to find out if the queries of pulse points DB should be run (to the i3 components
   * that running on the same machine).
   */
  private boolean performGetRegularNodesList() {
    try {
      boolean isMultiNodeDB;
      Hashtable<String, String> ht = new Hashtable<String, String>();
      ht.put("SERVER_MACHINE_NAME", Util.getMyHostName());
      if (rLogger.finerActive()) {
        rLogger.finer("3520263: Running on server-(" + Util.getMyHostName()
            + ") for query IsSmallPoint");
      }
      Document xmlDoc = Util.queryI3InstallationDB("IsSmallPoint", ht);
      if (null == xmlDoc) {
        rLogger.log(LogServices.WARNING, "3520280");
        return false;
      }

      String xmlIn = new XMLOutputter().outputString(xmlDoc);
      if (rLogger.finerActive()) {
        rLogger
            .finer("3520264: Recieved xml reply from infra executing predefined query:IsSmallPoint for checking if point is small:\n"
                + xmlIn);
      }
      // Reads the value at root, rowset, row, ROWS_COUNT. A count of "3" runs PulsePointInit and
      // "0" prevents it; a non-numeric value throws and is handled by the catch.
      Element xmlRootElement = xmlDoc.getRootElement();
      xmlRootElement = xmlRootElement.getChild("rowset");
      xmlRootElement = xmlRootElement.getChild("row");
      Element xmlRowsetElement = xmlRootElement.getChild("ROWS_COUNT");
      String rows = xmlRowsetElement.getText();
      int rowsNum = Integer.parseInt(rows);
      if (rowsNum > 0) {
        isMultiNodeDB = true;
      } else {
        isMultiNodeDB = false;
      }
      return isMultiNodeDB;
    } catch (Exception e) {
      rLogger.log(LogServices.WARNING, "3520281", e);
      return true; // Just give chance so the regular nodes will
                   // be searched
    }
  }

  /**
   * Applies the same ROWS_COUNT test to IsInsightInstalled. Both a null reply and any exception
   * return false, so ProcessAvailabilityInit is skipped rather than run on error.
   */
  private boolean performGetProcessAvailabilityNodesList() {
    try {
      boolean isInsightInstalled;
      Hashtable<String, String> ht = new Hashtable<String, String>();
      ht.put("SERVER_MACHINE_NAME", Util.getMyHostName());
      if (rLogger.finerActive()) {
        rLogger.finer("3520263: Running on server-(" + Util.getMyHostName()
            + ") for query IsInsightInstalled");
      }
      Document xmlDoc = Util.queryI3InstallationDB("IsInsightInstalled", ht);
      if (null == xmlDoc) {
        rLogger.log(LogServices.WARNING, "3520285");
        return false;
      }

      String xmlIn = new XMLOutputter().outputString(xmlDoc);
      if (rLogger.finerActive()) {
        rLogger
            .finer("3520264: Recieved xml reply from infra executing predefined query:IsInsightInstalled for checking if point is small:\n"
                + xmlIn);
      }
      Element xmlRootElement = xmlDoc.getRootElement();
      xmlRootElement = xmlRootElement.getChild("rowset");
      xmlRootElement = xmlRootElement.getChild("row");
      Element xmlRowsetElement = xmlRootElement.getChild("ROWS_COUNT");
      String rows = xmlRowsetElement.getText();
      int rowsNum = Integer.parseInt(rows);
      // Any count above zero lets syncNodesList run ProcessAvailabilityInit; zero marks it
      // PREVENTED.
      if (rowsNum > 0) {
        isInsightInstalled = true;
      } else {
        isInsightInstalled = false;
      }
      return isInsightInstalled;
    } catch (Exception e) {
      rLogger.log(LogServices.WARNING, "3520286", e);
      return false;
    }
  }

}
