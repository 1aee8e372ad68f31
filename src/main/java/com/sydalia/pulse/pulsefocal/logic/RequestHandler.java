/*
 * Dispatches numbered requests against the Focal database: handleRequest borrows a pooled
 * connection, performs extra steps for some request ids, and for the rest runs the Query built
 * from the id through runQuery. runQuery and its sibling helpers share the one PreparedStatement
 * field pStmt and close the previous statement before preparing the next, so a ResultSet returned
 * by runQuery stays usable only until the next helper call on the same handler. For the same
 * reason isRsEmpty's update-count check must come directly after the runQuery whose result it
 * judges. Loops that issue more queries while reading rows prepare their driving query on a
 * separate local statement. Around this sit node and instance initialization, update-then-insert
 * settings writes, transactional deletions guarded by the FocalController HD lock, SNMP reads and
 * writes, and a database clean cycle that drops the SAMPLES indexes, deletes old history and
 * recreates the indexes with lock retries.
 */
package com.sydalia.pulse.pulsefocal.logic;

import com.sydalia.pulse.pulseInfra.ivp.IVPErrorMessage;
import com.sydalia.pulse.pulseInfra.ivp.IVPInfoMessage;
import com.sydalia.pulse.pulseInfra.ivp.IVPMessage;
import com.sydalia.pulse.pulsefocal.control.FocalController;
import com.sydalia.pulse.pulsefocal.data.DataController;
import com.sydalia.pulse.pulsefocal.data.Query;
import com.sydalia.pulse.pulsefocal.inform.InformController;
import com.sydalia.pulse.pulsefocal.inform.PointsManager;
import com.sydalia.pulse.pulsefocal.util.PssException;
import com.sydalia.pulse.pulsefocal.util.Util;
import com.sydalia.pulse.pulsefocal.xml.Elements;
import com.sydalia.pulse.pulsefocal.xml.XmlManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.informer.InformerParameters;
import com.sydalia.shared.util.informer.InformerRequestor;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.string.EnhancedString;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import oracle.xml.parser.v2.XMLDocument;

/**
 * This class contains the methods to handle the requests of Focal
 */

public class RequestHandler {
	/**
	 * Request ids handed to new Query(id); the values are identifiers, not positions, so gaps and
	 * longer variants such as 1182 and 11821 or 38 and 381 are expected. handleRequest runs any id
	 * that has no case of its own as a plain query, so adding a constant alone adds a request.
	 */
	final int LOAD_ENVIRONMENT = 1;
	final int HEAT_DIAGRAM = 2;
	final int CLEAN_ENVIRONMENT = 3;
	final int GET_SNMP_DEFINITIONS = 4;
	final int SET_SNMP_DEFINITIONS = 5;
	final int GET_NODE_ATTRIBUTES = 6;
	final int UPDATE_NODE_ATTRIBUTES = 7;
	final int GET_INSTANCE_ATTRIBUTES = 8;
	final int DELETE_SNMP_SETTINGS = 9;
	final int INSERT_SNMP_SETTINGS = 10;
	final int ACTIONS = 11;
	final int RESTART_CONTROL_CENTER = 12;
	final int CHECK_INSTANCE_INFRA_DATA = 13;
	final int GET_INSTANCE_TO_DELETE = 14;
	final int SITE_MAP_ALL_APP = 15;
	final int SITE_MAP_OS_TECH = 16;
	final int UPDATE_ENVIRONMENT = 17;
	final int UPDATE_SNMP_STATUS = 171;
	final int GET_SAMPLE_ID = 18;
	final int GET_EVENT_ID = 181;
	final int GET_DEFAULT_MAIL = 19;
	final int SORT_HEAT_DIAGRAM = 20;
	final int INIT_KM = 21;
	final int EXISTING_NODE_REPORT = 210;
	final int MISSING_NODE_REPORT = 211;
	final int UPDATE_HEAT_DIAGRAM = 22;
	final int INSERT_SAMPLE = 24;
	final int INSERT_EVENT = 25;
	final int GET_METRIC_EVENT_ID = 29;
	final int INSERT_NEW_NODE = 36;
	final int GET_SNMP_STATUS = 361;
	final int DELETE_DEPRICATED_NODE = 37;
	final int INIT_NEW_NODE = 38;
	final int INIT_NEW_NODE_IF_UPDATE_FAILS = 384; //in case there is another request in progress that already insert to the same instance_id
	final int INIT_NEW_PUOS_NODE = 381; // in case this is new puos instance
	final int INIT_NEW_PUOS_INSTANCE = 382; // in case this is new puos instance
	final int DELETE_DUPLICATE_PUOS = 383 ; // in case there was duplicate puos.
	final int POINT_IS_DOWN = 39;
	final int INIT_EXISTING_NODE = 40;
	final int UPDATE_EXISTING_NODE = 401;
	final int SNMP_GET_VALUE = 50;
	final int SNMP_GET_DEFENITION = 51;
	final int SNMP_SET_SAMPLING_RATE = 52;
	final int SNMP_SET_WARNING_THRESHOLD = 53;
	final int SNMP_SET_CRITICAL_THRESHOLD = 54;
	final int SNMP_FIRST_SET_SAMPLING_RATE = 55;
	final int SNMP_FIRST_SET_WARNING_THRESHOLD = 56;
	final int SNMP_FIRST_SET_CRITICAL_THRESHOLD = 57;
	final int SNMP_GET_NODE_ID = 58;
	final int SNMP_SET_IS_ENABLED = 59;
	final int SNMP_FIRST_SET_IS_ENABLED = 60;
	final int CLEAN_TRUNCATE_TEMP_A = 6100;
	final int CLEAN_INSERT_INTO_TEMP_A_TBL = 6101;
	final int CLEAN_DROP_SAMPLES_INDX1 = 6102;
	final int CLEAN_DROP_SAMPLES_INDX2 = 6103;
	final int CLEAN_EVENTS = 6104;
	final int CLEAN_SAMPLES_DETAILS = 6105;
	final int CLEAN_SAMPLES = 6106;
	final int CLEAN_CREATE_SAMPLES_INDX1 = 6107;
	final int CLEAN_CREATE_SAMPLES_INDX2 = 6108;
	final int ENVIRONMENT_DETAILS = 1001;
	final int CLEAN_ACTIONS = 64;
	final int CLEAN_UPGRADE_SETTINGS = 65;
	final int CLEAN_UPGRADE_ACTIONS = 66;
	final int DELETE_INSTANCE = 80;
	final int GET_NODES_LIST = 89;
	final int DELETE_NODE = 90;
	final int RESAMPLE = 101;
	final int DELETE_UDF_METRIC = 111;
	final int THRESHOLD_TAB_REQUEST = 112;
	final int THRESHOLD_TAB_TABLE_REQUEST = 1122;
	final int CREATE_UDF_METRIC = 113;
	final int GET_UDF_METRIC_ID = 1131;
	final int CREATE_UDF_METRIC_SETTINGS = 1132;
	final int CREATE_UDF_INSERT_HD = 1133;
	final int GET_OS_NODE_LIST = 1134;
	final int GET_NEW_UDF_METRIC = 1135;
	final int GET_UDF_FINAL_RESULT = 1136;
	final int ACTION_TAB_REQUEST = 114;
	final int TEST_ACTION_REQUEST = 115;
	final int VALUES_TAB_REQUEST = 116;
	final int PARENT_VALUES_TAB_REQUEST = 1163;
	final int SAMPLE_TAB_REQUEST = 117;
	final int UPDATE_SETTINGS = 118;
	final int DISABLE_ALL_METRICS = 119;
	final int ENABLE_AVAILABILITY_METRICS = 120;
	final int DISABLE_ALL_ALERT_MATRIX = 121;
	final int ENABLE_AVAILABILITY_METRICS_MATRIX = 122;
	final int INSERT_SAMPLE_TAB = 1181;
	final int INSERT_SAMPLE_TAB_ENABLED_ONLY = 11811;
	final int UPDATE_SAMPLE_TAB = 1182;
	final int UPDATE_SAMPLE_TAB_ENABLED_ONLY = 11821;
	final int INSERT_THRESHOLD_TAB = 1183;
	final int UPDATE_THRESHOLD_TAB = 1184;
	final int DELETE_ACTION_TAB = 1185;
	final int INSERT_ACTION_TAB = 1186;
	final int CHECK_DEFAULT_ACTIONS = 11861;
	final int INSERT_DEFAULT_ACTIONS = 11862;
	final int INSERT_THRESHOLD_SON = 1187;
	final int UPDATE_THRESHOLD_SON = 1188;
	//GET_ALL_INSTANCES_IN_ENV is used for all the platforms except STS
	final int GET_ALL_INSTANCES_IN_ENV = 1189;
	//GET_ALL_INSTANCES_IN_TECH is used for STS
	final int GET_ALL_INSTANCES_IN_TECH = 1179;
	/**
	 * Used by updateMultipleInstancesSettings when the instance id is -99, to find the instances
	 * whose node ids are collected into element.nodes.
	 */
	final int GET_ALL_INSTANCES_WITHOUT_SPECIAL_SETTINGS = 11791;
	
	final int UPDATE_IS_IMPORTANT = 1190;
	final int INSERT_THRESHOLD_PARENT = 1191;
	final int UPDATE_THRESHOLD_PARENT = 1192;
	final int GET_NODE_ID = 1193;
	final int INSERT_SAMPLE_PARENT = 1194;
	final int UPDATE_SAMPLE_PARENT = 1195;
	final int UPDATE_SAMPLE_SET_HIDDEN = 1196;
	final int UPDATE_SAMPLE_GET_DISPLAY = 1197;
	final int UPDATE_UDF_METRIC = 1199;
	final int UPDATE_UDF_DESCRIPTION_METRIC = 11991;
	final int UPDATE_THRESHOLD_INFRA_TAB = 11992;
	final int INSERT_THRESHOLD_INFRA_TAB = 11993;
	final int INSERT_THRESHOLD_INFRA_LICENSES_TAB = 11994;
	final int UPDATE_THRESHOLD_INFRA_LICENSES_TAB = 11995;
	/**
	 * Read by initSTSNodes to list the nodes it initializes.
	 */
	private static final int INIT_STS_NODES = 88;
	final int UPGRADE_NODE_REQUIRED = 661;
	final int UPDATE_INSTANCE_SETTINGS = 7002;
	final int UPDATE_INSTANCE_SETTINGS_MAIN = 70021;
	final int INSERT_INSTANCE_SETTINGS = 7003;
	final int UPDATE_STATUS_SETTINGS = 7020;
	final int RESTART_STATUS_DEFINITIONS = 7021;

	/**
	 * Instance and node id that getNodeId maps to itself without a lookup; handleRequest also maps
	 * an instance id of "*" to it for the tab requests.
	 */
	public static final String DEFAULT_NODE = "-99";

	/**
	 * Node id that updateEnvironment treats apart: it is inserted with fixed technology name and
	 * snmp status values and is skipped by the change check that can trigger UPDATE_ENVIRONMENT.
	 */
	public final String MIP_NODE = "100000000";

	/**
	 * Statement of the most recent runQuery, runItemQuery or SNMP helper call. Each such call
	 * replaces it and closes the old one, which in JDBC also closes that statement's ResultSet, so
	 * calls on one RequestHandler instance must not overlap or interleave with reading an earlier
	 * result.
	 */
	private PreparedStatement pStmt;
	private static LogServices rLogger = FocalController.rLogger;
	/**
	 * Query ids read by isIndexExists from IVPcheckDBIndexStatus, one per index to be checked.
	 */
	private final int CHECK_INDEX_IS_PUSM_SAMPLES_IND1_INDX = 770;
	private final int CHECK_INDEX_IS_PUSM_SAMPLES_IND2_INDX = 771;
	private final int CHECK_INDEX_IS_PUSM_SAMPLES_PK = 772;

	/**
	 * Retry budgets for the lock-busy error in dropIndices and createIndices. With 22 attempts and
	 * a 3000 ms sleep after failures 1 to 21, one phase can wait about 21 × 3 = 63 seconds before
	 * giving up.
	 */
	final int NUM_OF_RETRIES_TO_CATCH_LOCK_FOR_DRP = 22;
	final int NUM_OF_RETRIES_TO_CATCH_LOCK_FOR_CRT = 22;
	final long SLEEP_TIME_BETWEEN_TWO_RETRIES = 3000; //millisec=3sec

	/**
	 * Progress codes returned by dropIndices and acted on by cleanDB and createIndices: 0 means
	 * nothing was dropped, 1 means only INDEX1 is gone, 2 means both indexes are gone.
	 */
	final int ALL_INDICES_EXIST = 0;
	final int INDX1_IS_DROPPD_AND_INDX2_EXIST = 1;
	final int ALL_INDICES_DO_NOT_EXIST = 2;

	/**
	 * Raised by cleanDB while dropIndices or createIndices runs and lowered afterwards; volatile
	 * so that other threads reading this static see the change without synchronization.
	 */
	public static volatile boolean lockFlag = false;
	
	/**
	 * Used only as the monitor in initSTSNodes, so two calls of initSTSNodes on any handlers run
	 * their node loops one after the other.
	 */
	public static volatile Boolean lockFlag2 = new Boolean(true);

	/**
	 * pStmt starts null so the first close() call has nothing to close.
	 */
	public RequestHandler() {
		pStmt = null;
	}

	/**
	* executes the query in Focal
	* and returns the results
	*
	* @return ResultSet
	*/
	public ResultSet runQuery(
		Connection con,
		int requestId,
		Elements element)
		throws PssException {

		// close() first releases the statement from the previous call before pStmt is reassigned.
		// The returned ResultSet belongs to the new pStmt and stays open until the caller passes
		// it to close(rs) or the next helper call closes the statement.
		try {
			close();
			Query query = new Query(requestId);
			pStmt = query.prepareQuery(con);
			return query.processQuery(con, pStmt, element);
		} catch (PssException pe) {
			throw pe;
		}
	}

	/**
	* executes the query in Focal
	* and returns nothing but closes the resultset
	*/
	public void runQuery(
		Connection con,
		int requestId,
		Elements element,
		boolean closeRs)
		throws PssException {
		// Used when the statement's result is not needed. The finally block closes both the
		// ResultSet and pStmt and sets pStmt to null, so isRsEmpty(rs, true) cannot read this
		// statement's update count afterwards; update-then-insert steps therefore run their update
		// through the returning overload.
		ResultSet rs = null;
		try {
			close();
			Query query = new Query(requestId);
			pStmt = query.prepareQuery(con);
			rs = query.processQuery(con, pStmt, element);
		} catch (PssException pe) {
			throw pe;
		} finally {
			close(rs);
		}
	}

	/**
	* executes the item query in Focal
	* and returns nothing
	*/
	public void runItemQuery(
		Connection con,
		int requestId,
		Elements element,
		int methodCode)
		throws PssException {

		// Same life cycle as runQuery but hands methodCode on to processItemQuery, and pStmt is
		// closed and set to null in finally even when the query fails.
		try {
			close();
			Query query = new Query(requestId);
			pStmt = query.prepareQuery(con);
			query.processItemQuery(con, pStmt, element, methodCode);
		} catch (PssException pe) {
			throw pe;
		} finally {
			close();
		}
	}

	/**
	* Handles the request and establishes the connection to the database
	*
	* @param requestId = Identification number of the request
	* @param element = filled in structure of features
	* @exception PssException
	* @return Resultset for requests that return data
	*/
	public ResultSet handleRequest(int requestId, Elements element) throws PssException {
	
		// The connection is borrowed here and returned to the pool in the finally block, whichever
		// case runs and whether or not it throws.
		Connection con = null;
		ResultSet rs = null;
		// qFlag decides whether the generic query for requestId still runs after the switch; cases
		// that do all their own database work set it to false.
		boolean qFlag = true;

		try {
			con = DataController.getConnection();

			switch (requestId) {
				// Parses the environment XML into element and loads it; loadEnvironment also
				// deletes instances no longer present, so no generic query follows.
				case LOAD_ENVIRONMENT :
					XmlManager.parseEnvironmentXml(element, true);
					loadEnvironment(element, con);
					qFlag = false;
					break;

				// Stamps the current time before the HEAT_DIAGRAM query itself runs after the
				// switch.
				case HEAT_DIAGRAM :
					element.timestamp = setCurrentTime();
					break;

				// setSnmpStatus rewrites element.instance_id and snmp_status from each row it
				// reads, so the GET_SNMP_DEFINITIONS query that then runs sees the values of the
				// last row processed.
				case GET_SNMP_DEFINITIONS:
					setSnmpStatus(element, con);
					break;

				// A timestamp of "*" stands for now; either way actual_sample_time is set to the
				// current time before the ACTIONS query runs.
				case ACTIONS :
					element.actual_sample_time = setCurrentTime();
					if (element.timestamp.equals("*")) {
						element.timestamp = setCurrentTime();
					}
					break;

				case SITE_MAP_ALL_APP :
					rs = getApptierStatus(con, element);
					qFlag = false;
					break;

				// Status definitions are reset first, then every node the points manager lists for
				// the installation is shut down; shutDownPoint logs its own errors instead of
				// throwing.
				case POINT_IS_DOWN :
					qFlag = false;
					restartStatusDefinitions(con, element);
					shutDownPoint(
						element.installation_id,
						InformController.pointsManager.getNodes(element.installation_id));
					break;

				case SITE_MAP_OS_TECH :
					rs = getOSStatus(con, element);
					qFlag = false;
					break;

				// qFlag stays true, so after the node is initialized, registered in Nodes and its
				// point informed with method code 1, the INIT_KM query also runs.
				case INIT_KM :
					initializePulseNode(con, element);
					Nodes.addNode(element);
					pulsePointHandler(element, null, 1);
					break;

				case DELETE_INSTANCE :
					deleteInstance(con, element);
					qFlag = false;
					break;

				case DELETE_UDF_METRIC :
					deleteMetric(con, element);
					qFlag = false;
					break;

				// After the metric rows are created, requestId is swapped so the generic query
				// after the switch returns GET_UDF_FINAL_RESULT instead of running
				// CREATE_UDF_METRIC a second time.
				case CREATE_UDF_METRIC :
					createMetricWithId(con, requestId, element);
					requestId = GET_UDF_FINAL_RESULT;
					break;

				// Only resolves element.node_id for a concrete instance; a lookup failure is
				// logged at finer and swallowed, and since qFlag is false the method returns a
				// null ResultSet.
				case TEST_ACTION_REQUEST :
					try {
						qFlag = false;
						if (!element.instance_id.equalsIgnoreCase("*")) {

							getNodeId(element);
						}
					} catch (Exception e) {
						if (rLogger.finerActive()) {
							rLogger.finer("3570102:Error in handle request", e);
						}
					}
					break;
				case THRESHOLD_TAB_REQUEST :
					// parent metrics use their own threshold tab query
					if (EnhancedString.upper(element.indicator_type).startsWith("PARENT")) {
						requestId = 1121;
					}
				// THRESHOLD_TAB_REQUEST falls through to here on purpose so that, with or without
				// the parent id swap, an instance id of "*" becomes DEFAULT_NODE before the query
				// runs.
				case ACTION_TAB_REQUEST :
				case SAMPLE_TAB_REQUEST :
				case THRESHOLD_TAB_TABLE_REQUEST :
					if (element.instance_id.equals("*")) {
						element.instance_id = DEFAULT_NODE;
					}
					break;

				case UPDATE_SETTINGS :
					// "*", "**", a comma-separated list or -99 go through
					// updateMultipleInstancesSettings; any other value is taken as one instance
					// id.
					if ((element.instance_id.equalsIgnoreCase("*"))
						|| (element.instance_id.equals("**"))
						|| (element.instance_id.indexOf(",") >= 0) ||
						(element.instance_id.equals("-99"))) { // if the metric is UDF and asked to be updated on all instances
						updateMultipleInstancesSettings(con, requestId, element);
					} else {
						updateInstanceSettings(con, requestId, element);
					}
					qFlag = false;
					break;

				case DISABLE_ALL_METRICS :
					// The second runQuery closes the first statement, so only the alert-matrix
					// query's ResultSet is returned; the same holds for the
					// ENABLE_AVAILABILITY_METRICS pair below.
					rs = runQuery(con, DISABLE_ALL_METRICS, element);
					rs = runQuery(con, DISABLE_ALL_ALERT_MATRIX, element);
					qFlag = false;
					break;

				case ENABLE_AVAILABILITY_METRICS :
					rs = runQuery(con, ENABLE_AVAILABILITY_METRICS, element);
					rs = runQuery(con, ENABLE_AVAILABILITY_METRICS_MATRIX, element);
					qFlag = false;
					break;

				case UPDATE_SNMP_STATUS :
					updateSnmpStatus(element, con);
					qFlag = false;
					break;

				// When the stored attributes row for the instance differs in any compared column,
				// updateInstance rewrites it and returns the mismatch count, and the node is
				// re-initialized; updateEnvironment runs whether or not the instance was found.
				case EXISTING_NODE_REPORT:
					rs = runQuery(con, GET_NODE_ATTRIBUTES, element);
					if (instanceExists(element, rs)) {
						int faultCounter = updateInstance(element, rs, con);
						if (faultCounter > 0) {
							initNode(con, element, false);
						}
					}
					updateEnvironment(element, con);
					qFlag = false;
					break;

				// Deletes every stored node that is not in element.nodes; see deleteNodes.
				case MISSING_NODE_REPORT :
					deleteNodes(con, element);
					qFlag=false;
					break;
				// qFlag stays true, so after the in-process status is set and the event inserted,
				// the UPDATE_STATUS_SETTINGS query also runs.
				case UPDATE_STATUS_SETTINGS:
					Nodes.setInProcessStatus(element);
					addEvent(con, element);
					break;
				// Both ids run the UPDATE_INSTANCE_SETTINGS query; when isRsEmpty finds no row
				// updated, the settings row is inserted instead.
				case UPDATE_INSTANCE_SETTINGS_MAIN:
				case UPDATE_INSTANCE_SETTINGS :
					qFlag = false;
					rs = runQuery(con, UPDATE_INSTANCE_SETTINGS, element);
					if (isRsEmpty(rs, true)) {
						runQuery(con, INSERT_INSTANCE_SETTINGS, element, true);
					}
					close(rs);
					break;
			}

			// Runs the query of the possibly replaced requestId, which also covers every id with
			// no case in the switch.
			if (qFlag) {
				rs = runQuery(con, requestId, element);
			}
			return rs;
		} catch (PssException pe) {
			throw pe;

		} catch (ConnectionPoolException cpe) {
			// A pool failure marks the database as DOWN on the controller before being rethrown as
			// PssException 21200; other unexpected failures become 22002.
			FocalController.setDbStatus("DOWN");
			throw new PssException(21200, "RequestHandler.handleRequest", cpe);
		} catch (Exception e) {
			throw new PssException(22002, "RequestHandler.handleRequest", e);
		} finally {
			try {
				if (con != null) {
					DataController.freeConnection(con);
				}
			} catch (Exception ex) {
				FocalController.rLogger.log(LogServices.INFO, "3570103", ex);
			}
		}
	}

	/**
	 * Builds the list of instance ids to update from element.instance_id and then calls
	 * updateInstanceSettings for each, on the same element, whose instance_id and node_id are
	 * overwritten at every step. The driving queries use their own statement allStmt so the
	 * runQuery calls made while reading their rows do not close allRs.
	 */
	private void updateMultipleInstancesSettings(
		Connection con,
		int requestId,
		Elements element)
		throws PssException {

		ResultSet allRs = null;
		PreparedStatement allStmt = null;
		// Starts empty; if no branch below adds to it, no instance is updated.
		List<String> instancesList = new ArrayList<String>();
		try {
			//create the list of the instances in which the metric was updated
			if (element.instance_id.equals("*")) {
				Query allQuery = new Query(GET_ALL_INSTANCES_IN_ENV);
				allStmt = allQuery.prepareQuery(con);
				allRs = allQuery.processQuery(con, allStmt, element);
				// isRsEmpty(..., false) has already moved the cursor onto the first row, which is
				// why the loop reads the current row before calling next().
				if (!isRsEmpty(allRs, false)) {
					do {
						instancesList.add(
							allRs.getString(
								allRs.findColumn("instance_id")));
					} while (allRs.next());
				}
				//add also -99 to the instances list
				instancesList.add(DEFAULT_NODE);
				try {
					allStmt.close();
				allRs.close();
				} catch (SQLException se) {
				}
			} else if (element.instance_id.equals("**")) {
				// Same as the "*" branch but with the query that lists instances by technology;
				// -99 is appended here too.
				Query allQuery = new Query(GET_ALL_INSTANCES_IN_TECH);
				allStmt = allQuery.prepareQuery(con);
				allRs = allQuery.processQuery(con, allStmt, element);
				if (!isRsEmpty(allRs, false)) {
					do {
						instancesList.add(
							allRs.getString(
								allRs.findColumn("instance_id")));
					} while (allRs.next());
				}
				//add also -99 to the instances list
				instancesList.add(DEFAULT_NODE);
				try {
					allStmt.close();
				allRs.close();
				} catch (SQLException se) {
				}
			} else if (element.instance_id.indexOf(",") >= 0) {
				// Empty pieces are skipped: "12,,15" splits into "12", "", "15" and yields
				// instances 12 and 15. Trailing empty pieces are already dropped by String.split.
				String[] instances = element.instance_id.split(",");
				for (int instance_count = 0;
					instance_count < instances.length;
					instance_count++) {
					if (!instances[instance_count].equals("")) {
						instancesList.add(instances[instance_count]);

					}
				}
			} else if (element.instance_id.equals(DEFAULT_NODE)) { //detailed version
				// For -99 the rows only feed element.nodes: each instance id is set on element,
				// getNodeId resolves its node on a connection of its own, and the node is added.
				// instancesList then holds only -99, so only the global settings are written.
				Query allQuery =
					new Query(GET_ALL_INSTANCES_WITHOUT_SPECIAL_SETTINGS);
				allStmt = allQuery.prepareQuery(con);
				allRs = allQuery.processQuery(con, allStmt, element);
				if (!isRsEmpty(allRs, false)) {
					do {
						element.instance_id =
							allRs.getString(
								allRs.findColumn("instance_id"));
						getNodeId(element);
						element.nodes.addElement(element.node_id);
					} while (allRs.next());
				}
				//add also -99 to the instances list
				instancesList.add(DEFAULT_NODE);
				try {
					allStmt.close();
					allRs.close();
				} catch (SQLException se) {
				}

			}
			if (!instancesList.isEmpty()) {
				Iterator<String> instanceIter = instancesList.iterator();

				while (instanceIter.hasNext()) {
					element.instance_id = instanceIter.next();
					try {
						// A failure for one instance is logged at finer and skipped, so the
						// remaining instances are still updated and the method does not report it.
						updateInstanceSettings(con, requestId, element);
						element.nodes.addElement(element.node_id);
					} catch (PssException pe) {
						if (FocalController.rLogger.finerActive()) {
							rLogger.finer(
							"3570153: Error updating settings of instance " +
							element.instance_id +
							" as part of updateAllInstances process of metric " +
							element.indicator_id,
							pe);
						}
					}
				}
			}
		} catch (PssException pe) {
			throw pe;
		} catch (Exception e) {
			throw new PssException(22002, "RequestHandler.updateAllnstances", e);
		}
	}

	/**
	* This method updates the settings in Focal
	*
	* @param Elements element
	*/
	private void updateInstanceSettings(
		Connection con,
		int requestId,
		Elements element)
		throws PssException {
		// Writes each changed part of a metric's settings for one instance. The is...Changed flags
		// choose the parts, and most parts use the same pattern: run the UPDATE query through
		// runQuery, and when isRsEmpty(rs, true) reports no row touched, run the matching INSERT.
		ResultSet rs = null;
		try {
			// resolve the node which the metric is to be updated on
			getNodeId(element);
			// When the UDF flag is set, the UDF query runs only for indicator types starting with
			// "UDF"; when it is not set, the description query runs for any type.
			if (element.isMetricChanged) {
				if (element.isUdfChanged) {
					if (EnhancedString.upper(element.indicator_type).startsWith("UDF")) {
						runQuery(con, UPDATE_UDF_METRIC, element, true);
					}
				}
				else {
					runQuery(con, UPDATE_UDF_DESCRIPTION_METRIC, element, true);
				}
			}
			if (element.isSampleChanged) {
				// first try to update
				rs = runQuery(con, UPDATE_SAMPLE_TAB, element);
				// The update count is read from pStmt, which still belongs to the update just run;
				// another runQuery in between would make this check look at the wrong statement.
				if (isRsEmpty(rs, true)) {
					runQuery(
						con,
						INSERT_SAMPLE_TAB,
						element,
						true);
				}
				close(rs);
				// Parent metrics keep sample settings in a second place, written with the same
				// update-then-insert pattern after the regular row.
				if (EnhancedString.upper(element.indicator_type).startsWith("PARENT")) {
					// first try to update
					rs = runQuery(con, UPDATE_SAMPLE_PARENT, element);
					if (isRsEmpty(rs, true)) {
						runQuery(
							con,
							INSERT_SAMPLE_PARENT,
							element,
							true);
					}
					close(rs);
				}
				// Display type and is-important flag are refreshed from is_enabled after the
				// sample settings are written.
				handleHiddenMetric(con, element);
			}
			// Only the enabled flag is written here, again update first and insert when nothing
			// was updated.
			if (element.isActivityChanged) {
				// first try to update
				rs = runQuery(con, UPDATE_SAMPLE_TAB_ENABLED_ONLY, element);
				if (isRsEmpty(rs, true)) {
					runQuery(
						con,
						INSERT_SAMPLE_TAB_ENABLED_ONLY,
						element,
						true);
				}
				close(rs);
				handleHiddenMetric(con, element);
			}
			if (element.isThresholdsChanged) {
				close(rs);
				if (EnhancedString.upper(element.indicator_type).startsWith("PARENT")) {
					// first try to update
					rs = runQuery(con, UPDATE_THRESHOLD_PARENT, element);
					if (isRsEmpty(rs, true)) {
						runQuery(
							con,
							INSERT_THRESHOLD_PARENT,
							element,
							true);
					}
					close(rs);
					// indicator_id, thresholds, is_enabled and the include and exclude lists are
					// saved in savedElement because the son loop below overwrites them on element.
					Elements.Parent parent = element.new Parent();
					Elements savedElement = new Elements();
					savedElement.indicator_id = element.indicator_id;
					savedElement.warning_threshold =
						element.warning_threshold;
					savedElement.critical_threshold =
						element.critical_threshold;
					savedElement.is_enabled = element.is_enabled;
					savedElement.include_list = element.include_list;
					savedElement.exclude_list = element.exclude_list;
					// Each son threshold is written by loading the son's values into element and
					// running the same update-then-insert pair with the son queries.
					for (int iParent = 0;
						iParent < element.parent.size();
						iParent++) {

						parent = element.parent.elementAt(iParent);
						element.indicator_id = parent.son_indicator_id;
						element.warning_threshold = parent.warning_threshold;
						element.critical_threshold =
							parent.critical_threshold;
						element.is_enabled = parent.is_enabled;
						element.include_list = parent.include_list;
						element.exclude_list = parent.exclude_list;
						rs = runQuery(con, UPDATE_THRESHOLD_SON, element);
						if (isRsEmpty(rs, true)) {
							runQuery(
								con,
								INSERT_THRESHOLD_SON,
								element,
								true);
						}
						close(rs);
					}
					// Restores the parent's fields so that Nodes.updateMetric and the action
					// section below see the parent metric again.
					element.indicator_id = savedElement.indicator_id;
					element.warning_threshold =
						savedElement.warning_threshold;
					element.critical_threshold =
						savedElement.critical_threshold;
					element.is_enabled = savedElement.is_enabled;
					element.include_list = savedElement.include_list;
					element.exclude_list = savedElement.exclude_list;
				} else if (EnhancedString.upper(element.indicator_type).startsWith("FOCALS") ||
					EnhancedString.upper(element.indicator_type).startsWith("AGENTS"))
				{
					// Indicator types starting with FOCALS or AGENTS keep thresholds in the infra
					// table; LICENSES types in a separate licenses table; every other type in the
					// regular threshold table.
					rs = runQuery(con, UPDATE_THRESHOLD_INFRA_TAB, element);
					if (isRsEmpty(rs, true)) {
						runQuery(
							con,
							INSERT_THRESHOLD_INFRA_TAB,
							element,
							true);
					}
					close(rs);
				}
				else if (EnhancedString.upper(element.indicator_type).startsWith("LICENSES")) {
					rs = runQuery(con, UPDATE_THRESHOLD_INFRA_LICENSES_TAB, element);
					if (isRsEmpty(rs, true)) {
						runQuery(
							con,
							INSERT_THRESHOLD_INFRA_LICENSES_TAB,
							element,
							true);
					}
					close(rs);
				}
				else {
					rs = runQuery(con, UPDATE_THRESHOLD_TAB, element);
					if (isRsEmpty(rs, true)) {
						runQuery(
							con,
							INSERT_THRESHOLD_TAB,
							element,
							true);
					}
					close(rs);
				}
			}
			if (element.isActionsChanged) {
				// first remove exiting action settings for this element_id
				runQuery(con, DELETE_ACTION_TAB, element, true);

				// One row is inserted per ActionDefinition, copying its fields onto element
				// because the insert query reads them from there.
				for (int iAction = 0;
					 iAction < element.action.size();
					 iAction++) {
					ActionDefinition act = element.action.elementAt(iAction);

					element.action_type = act.m_actionType;
					element.alert_status = act.m_alertStatus;
					element.lasting_period = act.m_lastingPeriod;
					// An empty lasting period is stored as "1".
					if (element.lasting_period.equals("")) {
						element.lasting_period = "1";
					}
					element.parameters = act.m_parameters;
					// A MAIL action with an empty, non-null parameter string takes the instance's
					// default mail; the chosen value is also written back into the
					// ActionDefinition.
					if (element.action_type.equalsIgnoreCase("MAIL")
						&& element.parameters != null
						&& element.parameters.equals("")) {
						act.m_parameters = getDefaultMail(con, element);
						element.parameters = act.m_parameters;
					}
					String elementText = act.getDefinitionText();
					// truncate action text longer than 4000 characters
					if (elementText.length() > 4000) {
						String truncationStr =
							"...[truncated because the message exceeded the maximum message length of 4000 characters.]";
						// The kept prefix is shortened by the suffix length, so a 5000-character
						// text becomes exactly 4000 characters including the suffix.
						int newSize = 4000 - truncationStr.length();
						elementText =
							elementText.substring(0, newSize) + truncationStr;
						FocalController.rLogger.log(LogServices.CONFIG,"3575102", new Object[]{element.action_type});
					}
					element.text = elementText;
					runQuery(
						con,
						INSERT_ACTION_TAB,
						element,
						true);
				}
			}
			Nodes.updateMetric(element);
		} catch (PssException pe) {
			close(rs);
			throw pe;
		} catch (Exception e) {
			close(rs);
			throw new PssException(
					22002,
					"RequestHandler.updateSettings",
					e);
		}
	}
	
	/**
	 * Derives display_type from is_enabled and writes it with both queries: "N" gives 0, "Y" gives
	 * 2 when is_important is "true" and 1 otherwise. Other is_enabled values change nothing.
	 */
	private void handleHiddenMetric(Connection con, Elements element) throws PssException {
		try {
			if(element.is_enabled.equalsIgnoreCase("N")){
				element.display_type = "0";
				runQuery(con, UPDATE_SAMPLE_SET_HIDDEN, element, true);
				// need to update the display field in the alert _matrix table!
				runQuery(con, UPDATE_IS_IMPORTANT, element, true);
			}
			else if(element.is_enabled.equalsIgnoreCase("Y")) {
				if(element.is_important.equalsIgnoreCase("true")) {
					element.display_type = "2";
				}
				else {
					element.display_type = "1";
				}
				runQuery(con, UPDATE_SAMPLE_SET_HIDDEN, element, true);
				runQuery(con, UPDATE_IS_IMPORTANT, element, true);
			}
		} catch(Exception e) {
			throw new PssException(22002, "handleHiddenMetric", e);
		}
	}

	/**
	* This method updates the node_id field in the element class
	*
	* @param Elements element
	*/
	private void getNodeId(
		Elements element)
		throws PssException {
		// Works on a connection of its own from the pool, freed in finally, yet still uses the
		// shared pStmt through runQuery, so calling it closes any ResultSet the caller got from
		// runQuery.
		Connection con = null;
		ResultSet rs = null;

		try {
			con = DataController.getConnection();
			//node_id=-99 marks global threshold settings.
			if (element.instance_id.equals(DEFAULT_NODE)) {
				element.node_id = DEFAULT_NODE;
			} else {
				// look up the node of the instance
				rs = runQuery(con, GET_NODE_ID, element);
				// Only the first returned row is used.
				if (rs.next()) {
					element.node_id = rs.getString(rs.findColumn("node_id"));
					close(rs);
				} else {
					// No row means the node was not started for this instance, technology and
					// indicator; the PssException 22003 passes through the catch below unchanged.
					close();
					throw new PssException(
							22003,
							"RequestHandler.getNodeId",
							"Node doesn't exist. Make sure node for instance <"
								+ element.instance_id
								+ ">, technology <"
								+ element.technology_id
								+ "> and indicator <"
								+ element.indicator_id
								+ "> was started.");
				}
			}

		} catch (Exception e) {
			close(rs);
			if (e instanceof PssException) {
				PssException ex = (PssException) e;
				throw ex;
			} else {
				throw new PssException(
					22002,
					"RequestHandler.getNodeId",
					e);
			}
		} finally {
			try {
				if (con != null) {
					DataController.freeConnection(con);
				}
			} catch (Exception ex) {
				FocalController.rLogger.log(LogServices.INFO, "3570104", ex);
			}
		}

	}

	/**
	* This method deletes a metric from Focal and then handles the nodes
	*
	* @param Elements element
	*/
	private void deleteMetric(
		Connection con,
		Elements element)
		throws PssException {
		// Runs query ids 1112 to 1116 in one transaction while holding the HD lock when the
		// semaphore is enabled. isHDLockedByMe makes the finally block release the lock only if
		// this call acquired it.
		final int DELETE_UDF_FROM_DB = 1112;
		boolean isHDLockedByMe = false;
		try {
			if (FocalController.HDSemaphore.isEnabled()) {
				try {
					FocalController.acquireHDLock("DELETE_METRIC");
					isHDLockedByMe = true;
				} catch (InterruptedException ie) {
					FocalController.rLogger.log(LogServices.WARNING, "3570247", ie);
					throw ie;
				}
			}

			rLogger.finer(
				"3570105: Deletion of metric ("
					+ element.indicator_id
					+ ") is starting ...");

			con.setAutoCommit(false);

			// Five consecutive ids starting at DELETE_UDF_FROM_DB: 1112, 1113, 1114, 1115 and
			// 1116, in that order.
			for (int req = DELETE_UDF_FROM_DB;
				req < DELETE_UDF_FROM_DB + 5;
				req++) {
				runQuery(con, req, element, true);
			}
			con.commit();
			con.setAutoCommit(true);

			rLogger.finer("3570106: Deletion completed successfully");
			
			//we have to check it each time in case it has changed due to an upgrade
			element.nodes = getOsNodes(con, element);

		} catch (Exception e) {
			// Any failure, including an interrupted lock wait, rolls back the transaction; a
			// failing rollback is reported as 98339 instead of the original 98340.
			try {
				con.rollback();
			} catch (SQLException se) {
				throw new PssException(
					98339,
					"RequestHandler.deleteMetric",
					se);
			}
			throw new PssException(
				98340,
				"RequestHandler.deleteMetric",
				e);

		} finally {
			if (FocalController.HDSemaphore.isEnabled() && isHDLockedByMe) {
				FocalController.releaseHDLock("DELETE_METRIC");
			}
		}
	}

	private void createMetricWithId(
		Connection con,
		int requestId,
		Elements element)
		throws PssException {

		ResultSet rs1 = null;

		// Default thresholds depend on direction: a reversed metric gets critical 0 and warning 1,
		// any other gets critical 2 and warning 1.
		try {
			//identify the threshold direction
			if (element.reversed_threshold.equalsIgnoreCase("Y")) {
				//availability
				element.critical_threshold = "0";
				element.warning_threshold = "1";
			} else {
				//performance/resources
				element.critical_threshold = "2";
				element.warning_threshold = "1";
			}

			// create the metric and set the ID in the element
			runQuery(con, CREATE_UDF_METRIC, element, true);

			//set the settings and default message in threshold table
			runQuery(con, CREATE_UDF_METRIC_SETTINGS, element, true);

			//insert to heat diagram table
			element.actual_sample_time = element.sample_id = setCurrentTime();
			// The same current time is used as both actual_sample_time and sample_id of the heat
			// diagram row.
			runQuery(con, CREATE_UDF_INSERT_HD, element, true);

			//get back all the relevant data from the table
			rs1 = runQuery(con, GET_NEW_UDF_METRIC, element);
			// Only the first row is read, and the element fields are filled from it for the final
			// result query.
			if (rs1.next()) {
				element.instance_name =
					rs1.getString(rs1.findColumn("instance_name"));
				element.technology_name =
					rs1.getString(rs1.findColumn("technology_name"));
				// The first text id is inserted at position 0, then positions 1 to 9 are replaced
				// from columns item_name_text_id2 to item_name_text_id10; for example i = 8 writes
				// position 9 from item_name_text_id10. Those positions must already exist in the
				// list or the call fails.
				element.item_name_text_ids.add(
					0,
					rs1.getString(rs1.findColumn("item_name_text_id")));
				for (int i = 0; i < 9; i++) {
					element.item_name_text_ids.set(
						i + 1,
						rs1.getString(
							rs1.findColumn(
								"item_name_text_id" + (i + 2))));
				}
				element.num_of_item_names =
					rs1.getString(rs1.findColumn("num_of_item_names"));
				element.item_value_text_id =
					rs1.getString(rs1.findColumn("item_value_text_id"));
				element.group_id =
					rs1.getString(rs1.findColumn("group_id"));
				element.group_name =
					rs1.getString(rs1.findColumn("group_name"));
				element.indicator_type =
					rs1.getString(rs1.findColumn("indicator_type"));
				element.sampling_rate =
					rs1.getString(rs1.findColumn("sampling_rate"));
				element.sampling_period =
					rs1.getString(rs1.findColumn("sampling_period"));
				element.timing_base =
					rs1.getString(rs1.findColumn("timing_base"));
			} else {
				close(rs1);
			}

			//get the os nodes
			element.nodes = getOsNodes(con, element);

		} catch (Exception e) {
			throw new PssException(22002, "RequestHandler.createMetric", e);
		} finally {
			close(rs1);
		}
	}

	/**
	 * Returns the node_id column of every GET_OS_NODE_LIST row in order; no rows gives an empty
	 * vector.
	 */
	private Vector<String> getOsNodes(Connection con, Elements element)
		throws PssException {
		ResultSet rs = null;
		try {
			Vector<String> osNodes = new Vector<String>();
			rs = runQuery(con, GET_OS_NODE_LIST, element);
			while (rs.next()) {
				osNodes.addElement(rs.getString(rs.findColumn("node_id")));
			}
			return osNodes;
		} catch (Exception e) {
			throw new PssException(22002, "RequestHandler.getOsNodes", e);
		} finally {
			close(rs);
		}
	}

	/**
	* This method communicates all the information and request to pulseNode
	*
	* @param Elements element = structure with all information extracted from the xml file
	* @param XMLDocument document = network status document
	* @param int methodCode = methodCode for the type of communication with the pointsManager
	* @return String = output from pulseNode after request completion
	*/
	public String pulsePointHandler(
		Elements element,
		XMLDocument xmlDoc,
		int methodCode)
		throws PssException {

		// Method codes: 1 initializes the node on the points manager, 2 sends updated metric
		// settings, 3 adds then 4 deletes the metric in Nodes before forwarding the document, 5
		// forwards it unchanged. Any other code returns null.
		PointsManager pm = InformController.pointsManager;
		try {
			switch (methodCode) {
				case 1 : //initNode
					pm.initNode(element.node_id, element.installation_id);
					return "<root></root>";

				case 2 : // updateMetricSettings
					// For technology SMT no document is sent to a node; an asynchronous informer
					// request is raised and a fixed response with id 118, the UPDATE_SETTINGS
					// request id, is returned.
					if (element.technology_id.equals("SMT")) {
						informSmartlink();

						return "<?xml version=\"1.0\" encoding = 'UTF-8'?> <response id=\"118\" desc=\"update metric settings\"/>";
					} else {
						return pm.communicateToNode(element.node_id, xmlDoc);
					}

				case 3 : // createMetric
					Nodes.addNewMetric(element);
					return pm.communicateToNode(element.node_id, xmlDoc);

				case 4 : // deleteMetric
					Nodes.deleteMetric(element);
					return pm.communicateToNode(element.node_id, xmlDoc);

				case 5 : // resample 
					return pm.communicateToNode(element.node_id, xmlDoc);

				default :
				
			}

		} catch (PssException pe) {
			throw pe;
		} catch (Exception e) {
			throw new PssException(
				2006,
				"RequestHandler.pulsePointHandler" + e.getMessage(),
				e);
		}
		return null;
	}

	private void informSmartlink() throws PssInternalException {

		// The request is sent unsynchronized and with errors suppressed, so send() does not wait
		// for the receiver.
		InformerParameters parameters =
			new InformerParameters("PF", "FP", null, null, "ALERTS_NEW_SETTINGS");
		parameters.setSynchronized(false);
		parameters.setSuppressError(true);
		InformerRequestor requestor = new InformerRequestor();
		requestor.addRequest(parameters);

		requestor.send();
	}

	/**
	 * This method will handle the shutdown of the point
	 *
	 * @param installationId
	 * @param nodesSet
	 */
	public void shutDownPoint(String installationId, Set<String> nodesSet) {
	
		// Errors are logged, never thrown, so callers such as handleRequest carry on even when the
		// point's database update fails.
		boolean isHDLockedByMe = false;
		Connection con = null;
		
		try {
			// remove all nodes of this point from nodes list
			Iterator<String> iter = nodesSet.iterator();
			while (iter.hasNext()) {
				String nodeId = iter.next();

				// A node that fails to shut down is logged and the remaining nodes are still
				// processed.
				try {
					Nodes.shutDownNode(nodeId);
				} catch (Exception ex) {
					if (rLogger.finerActive()) {
						rLogger.finer(
							"3570107: Error shutting down node "
								+ nodeId
								+ " as part of shutdown process of point "
								+ installationId,
							ex);
					}
				}
			} //store current time

			Elements elements = new Elements();

			elements.installation_id = installationId;
			// Takes the connection before the HD lock; the finally block frees the connection
			// first and then releases the lock if this call acquired it.
			elements.actual_sample_time = elements.sample_id = setCurrentTime();

			con = DataController.getConnection();
			if (FocalController.HDSemaphore.isEnabled()) {
				try {
					FocalController.acquireHDLock("SHUT_DOWN_POINT");
					isHDLockedByMe = true;
				} catch (InterruptedException ie) {
					FocalController.rLogger.log(LogServices.WARNING, "3570248", ie);
					throw ie;
				}
			}

			// execute stored procedure for point shut down
			runQuery(con, POINT_IS_DOWN, elements, true);

		} catch (Exception e) {
			rLogger.log(LogServices.WARNING, "3570109", new Object[] { installationId }, e);
		} finally {
			if (con != null) {
				try {
					DataController.freeConnection(con);
				} catch (Exception ex) {
					FocalController.rLogger.log(LogServices.CONFIG, "3570108", ex);
				}
			}
			if (FocalController.HDSemaphore.isEnabled() && isHDLockedByMe) {
				FocalController.releaseHDLock("SHUT_DOWN_POINT");
			}
		}
	}

	/**
	* checks if resultset is null or empty
	*
	* @param ResultSet rs
	* @return boolean
	*/
	public boolean isRsEmpty(ResultSet rs, boolean update) {
		// Reports whether the last statement did nothing. With update set, a positive update count
		// on pStmt means not empty. Otherwise next() and getString(1) are tried, and any
		// exception, including "no current row" after next() returns false, means empty. The call
		// moves the cursor forward by one row, which callers rely on.
		ResultSet tmp = rs;
		try {
			// pStmt must still be the statement that produced rs; if it is null the exception is
			// caught and the result is "empty".
			if (update) {
				int count = pStmt.getUpdateCount();
				if (count > 0) {
					return false;
				}
			}
			if (tmp == null) {
				return true;
			}
			tmp.next();
			tmp.getString(1);
			return false;
		} catch (Exception se) {
			return true;
		}
	}

	/**
	* initializes the node and instance of the element in Focal
	* @param Connection con
	* @param Elements element
	*/
	private void initializePulseNode(Connection con, Elements element)
		throws PssException {
		// Chooses among four cases from whether the node row and the instance row already exist,
		// inserting or re-initializing as needed, and finishes by syncing the environment table
		// and SNMP settings for the instance.
		ResultSet rs = null;
		try {
			rs = runQuery(con, GET_NODE_ATTRIBUTES, element);

			// Look for the node in the table
			if (!isRsEmpty(rs, false)) {
				if (FocalController.rLogger.finerActive()) {
					FocalController.rLogger.finer("Inside initializePulseNode (Node exist, instance exist)");
				}
				
				if (instanceExists(element, rs)) {  					//  for regular nodes
					updateInstance(element, rs, con);
					initNode(con, element, false);
				} else {
					if (FocalController.rLogger.finerActive()) {
						FocalController.rLogger.finer("Inside initializePulseNode (Node exist, instance does NOT exist)");
					}
					// The node row exists but belongs to another instance: the old node row is
					// deleted and the attributes rewritten before the instance is looked up again.
					runQuery(con, DELETE_DEPRICATED_NODE, element, true);
					runQuery(con, UPDATE_NODE_ATTRIBUTES, element, true);
					rs = runQuery(con, GET_INSTANCE_ATTRIBUTES, element);
					if (instanceExists(element, rs)) {
						initNode(con, element, false);
					} else {
						initNode(con, element, true);
					}
					close(rs);
				}
			} else {
				// No node row: the instance lookup decides between re-initializing an existing
				// instance and a first appearance.
				rs = runQuery(con, GET_INSTANCE_ATTRIBUTES, element);

				if (instanceExists(element, rs)) {
					if (FocalController.rLogger.finerActive()) {
						FocalController.rLogger.finer("Inside initializePulseNode (Node does NOT exist, instance exist)");
					}
					//fetch pravious snmp settings
					getSnmpStatus(con, element);
					//this instance does not behave well and so might be a puos instance
					runQuery(con, INSERT_NEW_NODE, element, true);
					// After INSERT_NEW_NODE a node id equal to the negated instance id marks the
					// special node case handled by the PUOS query; for example instance 57 with
					// node -57. Non-numeric ids throw NumberFormatException, reported as
					// PssException 22002.
					if (Long.parseLong(element.node_id) == -(Integer.parseInt(element.instance_id))) {
						element.actual_sample_time = element.sample_id =
							setCurrentTime();
						runQuery(con, INIT_NEW_PUOS_NODE, element, true);
						if (FocalController.rLogger.finestActive()) {
							FocalController.rLogger.finest("3570110:RequestHandler.initNode running query INIT_NEW_PUOS_NODE");
						}
						logDetails(element);
					}
					else {
						initNode(con, element, false);
					}
				} else {
					if (FocalController.rLogger.finerActive()) {
						FocalController.rLogger.finer("Inside initializePulseNode (Node does NOT exist, instance does NOT exist)");
					}
					//fetch pravious snmp settings
					getSnmpStatus(con, element);

					// Same insert as above; with no instance row, the special node case also needs
					// INIT_NEW_PUOS_INSTANCE, and other nodes are initialized as first
					// appearances.
					runQuery(con, INSERT_NEW_NODE, element, true);
					if (Integer.parseInt(element.node_id) == -(Integer.parseInt(element.instance_id))) {
						element.actual_sample_time = element.sample_id =
							setCurrentTime();
						runQuery(con, INIT_NEW_PUOS_NODE, element, true);
						if (FocalController.rLogger.finestActive()) {
							FocalController.rLogger.finest("3570111: RequestHandler.initNode running query INIT_NEW_PUOS_NODE");
						}
						runQuery(con, INIT_NEW_PUOS_INSTANCE, element, true);
						if (FocalController.rLogger.finestActive()) {
							FocalController.rLogger.finest("3570112: RequestHandler.initNode running query INIT_NEW_PUOS_INSTANCE");
						}
						logDetails(element);
					}
					else {
						initNode(con, element, true);
					}
				}
				close(rs);
			}
			// Both steps run after every successful path; setSnmpStatus overwrites
			// element.instance_id with the rows it reads.
			updateEnvironment(element, con);
			setSnmpStatus(element, con);
		} catch (Exception se) {
			close(rs);
			String message = se.getMessage();
 			// A duplicate key message from either database means the instance was already
 			// inserted; the duplicate PUOS rows are deleted on a best-effort basis and the
 			// original error is still thrown.
 			if (message != null && (message.startsWith("ORA-00001: unique constraint") || message.startsWith("Violation of PRIMARY KEY constraint"))) {
				//	duplication - do not initialize
				rLogger.log(LogServices.WARNING, "3570113", new Object[] {element.instance_name, element.server_machine_name});
				try {
					runQuery(con, DELETE_DUPLICATE_PUOS, element, true);
				}
				catch (PssException delException) {
					rLogger.log(LogServices.CONFIG, "3570114", delException);
				}
			}
			throw new PssException(22002, "RequestHandler.initializePulseNode", se);
		}

	}

	/**
	* checks if instance exists in the database
	* @param Elements element
	* @param ResultSet rs
	* @return boolean result
	*/
	private boolean instanceExists(Elements element, ResultSet rs)
		throws PssException {
		// Starts at the current cursor: row 0 (before the first row) is skipped, otherwise the
		// row's instance_id is compared. Returns true with the cursor left on the matching row, or
		// false once rows run out, including for an empty result.
		try {
			do {
				if (rs.getRow() != 0) {
					if (element.instance_id.equals(rs.getString(rs.findColumn("instance_id")))) {
						return true;
					}
				}
			} while (rs.next());
			return false;

		} catch (SQLException se) {
			throw new PssException(
				22002,
				"RequestHandler.nodeExists",
				se);
		}
	}

	/**
	* checks validity of parameters in database
	*
	* @param Elements element
	* @param ResultSet rs
	* @return boolean
	*/
	private boolean checkValidity(
		Elements element,
		ResultSet rs,
		String parameter)
		throws PssException {
		// Compares the element value named parameter with the same-named column of the current
		// row, ignoring case; true when they match.
		try {
			if (!element.getElement(parameter).equalsIgnoreCase(
				rs.getString(rs.findColumn(parameter)))) {
				return false;
			}

		} catch (SQLException se) {
			throw new PssException(
				22002,
				"RequestHandler.checkValidity",
				se);
		}
		return true;

	}

	/**
	* This method initializes the node in Focal
	*
	* @param Connection con
	* @param Elements element
	*/
	public void initNode(
		Connection con,
		Elements element,
		boolean firstAppearance)
		throws PssException {

		// sample_id and actual_sample_time get the current time before either init query runs.
		logDetails(element);
		element.actual_sample_time = element.sample_id = setCurrentTime();

		if (firstAppearance) {
			runQuery(con, INIT_NEW_NODE, element, true);
			if (FocalController.rLogger.finestActive()) {
				FocalController.rLogger.finest("3570115: RequestHandler.initNode running query INIT_NEW_NODE");
			}
		} else {
			// An update that touches no row falls back to the insert variant; otherwise the node's
			// rows are updated and its status definitions reset.
			ResultSet rs = runQuery(con, INIT_EXISTING_NODE, element);
			if (isRsEmpty(rs, true)) {
				//	another process perform initNode on the same instance. Need to call insert_new_instance
				runQuery(con, INIT_NEW_NODE_IF_UPDATE_FAILS, element, true);
				if (FocalController.rLogger.finestActive()) {
					FocalController.rLogger.finest("3570119: RequestHandler.initNode running query "
						+ "INIT_NEW_NODE in after update");
				}
			} else {
				runQuery(con, UPDATE_EXISTING_NODE, element, true);
				restartStatusDefinitions(con, element);
				if (FocalController.rLogger.finestActive()) {
					FocalController.rLogger.finest("3570116: RequestHandler.initNode running query INIT_EXISTING_NODE");
				}
			}
			close(rs);
		}

	}

	/**
	 * Writes server, instance, node, product, installation and technology ids at CONFIG level
	 * under one message code.
	 */
	private void logDetails(Elements element) {

		rLogger.log(
			LogServices.CONFIG,
			"3570117",
			new Object[] {
				element.server_machine_name,
				element.instance_name,
				element.instance_id,
				element.node_id,
				element.product_type,
					element.installation_type,
				element.technology_id }
			);
	}

	/**
	 * Failures to close are logged at finer only; pStmt is set to null when the close succeeds.
	 */
	public void close() {
		try {
			if (pStmt != null) {
				pStmt.close();
			}
			pStmt = null;
		} catch (Exception se) {
			if (rLogger.finerActive()) {
				rLogger.finer(
					"3570118: Error closing Statement" + se.getMessage(),
					se);
			}
		}
	}

	/**
	 * Closes the statement before the ResultSet and swallows any failure.
	 */
	public void close(ResultSet rs) {
		try {
			if (pStmt != null) {
				pStmt.close();
			}
			pStmt = null;
			if (rs != null) {
				rs.close();
			}
			rs = null;
		} catch (Exception se) {
		}
	}

	public String snmpGetNodeId(
		String indicatorId,
		String instanceId,
		Connection con)
		throws PssException {

		// Prepares directly on pStmt and throws 22002 when there is no ResultSet or no row; SQL
		// errors become 27002 with both ids in the message.
		ResultSet rs = null;
		Elements element = new Elements();
		element.indicator_id = indicatorId;
		element.instance_id = instanceId;
		try {
			Query q1 = new Query(SNMP_GET_NODE_ID);
			pStmt = q1.prepareQuery(con);
			rs = q1.processQuery(con, pStmt, element);
			if (rs == null) {
				throw new PssException(
					22002,
					"RequestHandler.snmpGetNodeId",
					"Unable to get result set for query SNMP_GET_NODE_ID:"
						+ SNMP_GET_NODE_ID);
			}
			boolean rc = rs.next();
			if (!rc) {
				throw new PssException(
					22002,
					"RequestHandler.snmpGetNodeId",
					"Unable to get rows values data of SNMP_GET_NODE_ID:"
						+ SNMP_GET_NODE_ID);
			}
			return rs.getString(rs.findColumn("node_id"));

		} catch (SQLException se) {
			throw new PssException(
				27002,
				"RequestHandler.snmpGetNodeId: indicator ID:"
					+ indicatorId
					+ " instance ID:"
					+ instanceId,
				se);
		} finally {
			if (rs != null) {
				close(rs);
			}
		}
	}

	public Metric snmpGetValue(
		String indicatorId,
		String nodeId,
		Connection con)
		throws PssException {

		// Reads the current value row and then the definition row with two queries. A missing
		// value row is filled with "N/A" and alert -1, while a missing definition row throws
		// 22002.
		Metric metric = new Metric();
		metric.metricId = indicatorId;
		ResultSet rs = null;
		Elements element = new Elements();
		element.indicator_id = indicatorId;
		element.node_id = nodeId;
		try {
			Query q1 = new Query(SNMP_GET_VALUE);
			pStmt = q1.prepareQuery(con);
			rs = q1.processQuery(con, pStmt, element);
			if (rs == null) {
				throw new PssException(
					22002,
					"RequestHandler.snmpGetValue",
					"Unable to get result set for query SNMP_GET_VALUE:"
						+ SNMP_GET_VALUE);
			}
			boolean rc = rs.next();

			if (rc) {
				metric.value = metric.getValueString(
						rs.getInt(rs.findColumn("VALUE")));
				metric.alert = rs.getInt(rs.findColumn("ALERT"));
				metric.actualSampleTime = rs.getString(rs.findColumn("ACTUAL_SAMPLE_TIME"));
				metric.instanceName = rs.getString(rs.findColumn("INSTANCE_NAME"));
				metric.instanceId = rs.getString(rs.findColumn("INSTANCE_ID"));
			} else {
				metric.value = "N/A";
				metric.alert = -1;
				metric.actualSampleTime = "N/A";
				metric.instanceName = "N/A";
			}
			close(rs);
			// close(rs) has released the value statement before pStmt is replaced for the
			// definition query.
			Query q2 = new Query(SNMP_GET_DEFENITION);
			pStmt = q2.prepareQuery(con);
			rs = q2.processQuery(con, pStmt, element);
			if (rs == null) {
				throw new PssException(
					22002,
					"RequestHandler.snmpGetValue",
					"Unable to get result set for query SNMP_GET_DEFENITION:"
						+ SNMP_GET_DEFENITION);
			}
			rc = rs.next();
			if (!rc) {
				throw new PssException(
					22002,
					"RequestHandler.snmpGetValue",
					"Unable to get rows values data of SNMP_GET_DEFENITION:"
						+ SNMP_GET_DEFENITION);
			}
			metric.samplingRate = rs.getString(rs.findColumn("SAMPLING_RATE"));
			metric.warningThreshold =
				rs.getString(rs.findColumn("WARNING_THRESHOLD"));
			metric.criticalThreshold =
				rs.getString(rs.findColumn("CRITICAL_THRESHOLD"));
			metric.isEnabled = rs.getString(rs.findColumn("IS_ENABLED"));
			metric.metricName = rs.getString(rs.findColumn("INDICATOR_NAME"));
			metric.metricType = rs.getString(rs.findColumn("INDICATOR_TYPE"));
			close(rs);

			return metric;

		} catch (SQLException se) {
			close(rs);

			throw new PssException(
				22002,
				"RequestHandler.snmpGetValue",
				se);

		} 
	}

	public void snmpSetValue(
		String indicatorId,
		String nodeId,
		String value,
		Connection con,
		int requestId)
		throws PssException {
		// Passes null instance id and metric type.
		snmpSetValue(indicatorId, nodeId, value, con, requestId, null, null);
	}

	public void snmpSetValue(
		String indicatorId,
		String nodeId,
		String value,
		Connection con,
		int requestId,
		String instanceId,
		String metricType)
		throws PssException {

		// Writes one SNMP setting through requestId; when isRsEmpty(rs, true) finds no row
		// updated, the matching FIRST_ query runs instead, for example SNMP_SET_WARNING_THRESHOLD
		// 53 becomes 56. Any other request id runs the same query a second time.
		ResultSet rs = null;

		try {
			Elements element = new Elements();
			element.indicator_id = indicatorId;
			element.node_id = nodeId;
			element.value = value;
			Query q1 = new Query(requestId);
			pStmt = q1.prepareQuery(con);
			rs = q1.processQuery(con, pStmt, element);
			if (isRsEmpty(rs, true)) {
				// means that the sample_definition table in pulse is empty
				// need to fill it with the default values as they appear in indicator_definition
				// then set the snmp settings
				if (requestId == SNMP_SET_SAMPLING_RATE) {
					requestId = SNMP_FIRST_SET_SAMPLING_RATE;
				} else if (requestId == SNMP_SET_WARNING_THRESHOLD) {
					requestId = SNMP_FIRST_SET_WARNING_THRESHOLD;
				} else if (requestId == SNMP_SET_CRITICAL_THRESHOLD) {
					requestId = SNMP_FIRST_SET_CRITICAL_THRESHOLD;
				} else if (requestId == SNMP_SET_IS_ENABLED) {
					requestId = SNMP_FIRST_SET_IS_ENABLED;
				}
				close(rs);
				Query q2 = new Query(requestId);
				pStmt = q2.prepareQuery(con);
				rs = q2.processQuery(con, pStmt, element);
			}

			// if enablement is set to "N", then the metric should still appear in the heatDiagram, but be hidden
			// therefore the display_type has to be set to no-odf (=0) in the UPDATE_SAMPLE_HIDDEN query.
			if (((requestId == SNMP_SET_IS_ENABLED)
				|| (requestId == SNMP_FIRST_SET_IS_ENABLED))
				&& !EnhancedString.upper(metricType).equals("SON")) {
				
				// "Y" shows the metric with display type 1, any other value hides it with 0;
				// unlike handleHiddenMetric, importance is not consulted here.
				if (value.equals("Y")) {
					element.display_type = "1";
					element.instance_id = instanceId;
				} else {
					element.display_type = "0";
					element.instance_id = instanceId;
					// need to update the display field in the alert _matrix table!
				}
				// The is-important row is updated before the hidden flag, each query on a freshly
				// prepared pStmt.
				close(rs);
				Query q3 = new Query(UPDATE_IS_IMPORTANT);
				pStmt = q3.prepareQuery(con);
				rs = q3.processQuery(con, pStmt, element);
				close(rs);
				Query q4 = new Query(UPDATE_SAMPLE_SET_HIDDEN);
				pStmt = q4.prepareQuery(con);
				rs = q4.processQuery(con, pStmt, element);					
			}
			close(rs);
		} catch (Exception se) {
			close(rs);
			
			throw new PssException(
				22002,
				"RequestHandler.snmpSetValue",
				se);

		} 
	}

	public void restartControlCenter(Connection con) {

		try {
			// Runs only when Util.getParam returns 0 for restart-db. Failures are logged, not
			// thrown.
			if (
				(Util.getParam("debug/", "restart-db", 0) == 0)) // production
				{
				Elements element = new Elements();

				runQuery(con, RESTART_CONTROL_CENTER, element, true);
				restartStatusDefinitions(con, element);
				XmlManager.parseEnvironmentXml(element, true);
				loadEnvironment(element, con);
			}
		} catch (PssException e) {
			rLogger.log(LogServices.WARNING, "3570120", e);
		}
	}

	/**
	 * Stores the sample id in DataController.currentSampleID; with no row or an error the previous
	 * value stays.
	 */
	public void getSampleID(Connection con) {
		ResultSet rs = null;
		try {
			Elements element = new Elements();

			rs = runQuery(con, GET_SAMPLE_ID, element);
			if (rs.next()) {
				DataController.currentSampleID = rs.getInt(rs.findColumn("sample_id"));
			}
		} catch (Exception e) {
			rLogger.log(LogServices.WARNING, "3570121", e);
		} finally {
			close(rs);
		}
	}

	public void getSnmpStatus(Connection con, Elements element) {

		ResultSet rs = null;
		// Defaults to "N", which remains when the query returns no row or fails.
		element.snmp_status = "N";
		try {
			//get the latest snmp status to load to infra_data
			rs = runQuery(con, GET_SNMP_STATUS, element);
			if (rs.next()) {
				element.snmp_status = rs.getString(rs.findColumn("SNMP_STATUS"));
			}
		} catch (Exception e) {
			rLogger.log(LogServices.CONFIG, "3570151", new Object[] {element.instance_id}, e);
		} finally {
			close(rs);
		}
	}
	
	/**
	 * Same as getSampleID but for DataController.currentEventID.
	 */
	public void getEventID(Connection con) {
		ResultSet rs = null;
		try {
			Elements element = new Elements();
			rs = runQuery(con, GET_EVENT_ID, element);
			if (rs.next()) {
				DataController.currentEventID = rs.getInt(rs.findColumn("event_id"));
			}
		}	catch (Exception e) {
			rLogger.log(LogServices.WARNING, "3570122", e);
		} finally{
			close(rs);						
		}
	}

	/**
	 * This method handles the event of an alert for a specific metric:
	 * it takes the event ID from the nodes buffer, looks up the latest event
	 * of the metric and inserts the event
	 * 
	 * @param Connection con
	 * @param Elements element = structure with all the needed information
	 */
	public void addEvent(Connection con, Elements element) {
		// The event id buffered in Nodes is taken first, getMetricEvent fills the remaining
		// fields, then the event is inserted; every failure is logged at FINER and swallowed.
		try {
			//Get event_id from buffer
			element.event_id = Nodes.getEventID(element);
			getMetricEvent(con, element);
			runQuery(con, INSERT_EVENT, element, true);
		} catch (Exception e) {
			rLogger.log(LogServices.FINER, "3570123", new Object[] { element.indicator_id, element.instance_id }, e);
		}
	}

	public void getMetricEvent(Connection con, Elements element) {
		ResultSet rs = null;
		try {
			rs = runQuery(con, GET_METRIC_EVENT_ID, element);

			// A buffered event id is kept and only the sample id is read; with no row both are
			// cleared to "", replacing a buffered event id as well.
			if (rs.next()) {
				if (element.event_id == null) {
					element.event_id = rs.getString(rs.findColumn("EVENT_ID"));
				}
				element.sample_id = rs.getString(rs.findColumn("SAMPLE_ID"));

				if (rLogger.finerActive()) {
					rLogger.finer("3570148: Latest Event ID for metric "
							+ element.indicator_id + " is :"
							+ element.event_id);
				}
			} else { // metric is in status OK
				element.event_id = "";
				element.sample_id = "";
			}
		} catch (Exception e) {
			rLogger.log(LogServices.WARNING, "3570149", new Object[] { element.indicator_id }, e);
		} finally {
			close(rs);
		}
	}

	/**
	 * Returns "" when there is no row or the column is null, and null only when the query fails.
	 */
	public String getDefaultMail(Connection con, Elements element) {
		ResultSet rs = null;
		String defaultMail = null;
		try {
			rs = runQuery(con, GET_DEFAULT_MAIL, element);
			if (rs.next()) {
				defaultMail = rs.getString(rs.findColumn("default_mail"));
				if (defaultMail == null) {
					defaultMail = "";
				}
				if (rLogger.finerActive()) {
					rLogger.finer("3570124: Default Mail for instance "
							+ element.instance_id + " is :" + defaultMail);
				}
			} else {
				defaultMail = "";
			}
		} catch (Exception e) {
			rLogger.log(LogServices.WARNING, "3570125", new Object[] { element.instance_id }, e);
		}
		close(rs);
		return defaultMail;
	}

	public void restartStatusDefinitions(Connection con, Elements element) {
		// Holds the HD lock, when the semaphore is enabled, while the definitions are reset with
		// the current time as timestamp; failures are logged, not thrown.
		boolean isHDLockedByMe = false;
		try {
			if (FocalController.HDSemaphore.isEnabled()) {
				try {
					FocalController.acquireHDLock(
						"RESTART_STATUS_DEFINITION");
					isHDLockedByMe = true;
				} catch (InterruptedException ie) {
					FocalController.rLogger.log(LogServices.WARNING, "3570249", ie);
					throw ie;
				}
			}
			element.timestamp = setCurrentTime();
			runQuery(con, RESTART_STATUS_DEFINITIONS,element,true);
		} catch (Exception e) {
			rLogger.log(LogServices.WARNING, "3570126", e);
		} finally {
			if (FocalController.HDSemaphore.isEnabled() && isHDLockedByMe) {
				FocalController.releaseHDLock(
					"RESTART_STATUS_DEFINITION");
			}
		}
	}
	public void cleanDB(Connection con) {
		int indicesStatus = ALL_INDICES_EXIST; //'0'

		rLogger.log(LogServices.CONFIG, "3570127");

		Elements element = new Elements();
		element.clean_db = Util.cleanAlertParameter;
		element.timestamp = setCurrentTime();

		try {
			// Auto-commit is turned off so the temp-table work and the history deletes are
			// committed together by cleanHistory.
			con.setAutoCommit(false);
			runQuery(con, CLEAN_TRUNCATE_TEMP_A, element, true);
			rLogger.finer("3570200: "
					+ " The clean database process truncated all data from the temporary table.");

			runQuery(con, CLEAN_INSERT_INTO_TEMP_A_TBL, element, true);
			rLogger.finer("3570201: "
					+ "The clean database process saved all SAMPLE_IDs to be deleted in a temporary table TEMP_A.");

			lockFlag=true;
			indicesStatus = dropIndices(con, element, indicesStatus);
			lockFlag=false;
			// Status 1 recreates INDEX1 and skips cleaning; status 2 cleans and recreates both
			// indexes; status 0 skips both.
			switch (indicesStatus) {

				case INDX1_IS_DROPPD_AND_INDX2_EXIST : //'1'
					{
						rLogger.finer(
							"3570221: "
								+ "The clean database process failed to drop INDEX2 of "
								+ "SAMPLES table but succeeded to drop INDEX1. Therefore it would "
								+ "try to recreate INDEX1 and exit without cleaning.");
	
						lockFlag=true;
						createIndices(con, element, indicesStatus); //recreate only INDEX1 of SAMPLES table
						lockFlag=false;
					}break;

				case ALL_INDICES_DO_NOT_EXIST : //'2'
					{
						rLogger.finer(
							"3570202: "
								+ "The clean database process dropped temporarily the INDICES of SAMPLES table.");
	
						cleanHistory(con, element);
	
						//please note if indicesStatus=ALL_INDICES_DO_NOT_EXIST then method createIndices() 
						//try to recreate INDEX1 and INDEX2 of SAMPLES table.
						lockFlag=true;
						createIndices(con, element, indicesStatus);
						lockFlag=false;
	
						rLogger.log(LogServices.CONFIG,"3570131");
					}break;
				case ALL_INDICES_EXIST :
					{
					rLogger.finer("3570232: " +
						"The clean database process failed to drop INDICES of" +
						" SAMPLES table. Therefore it would exit without cleaning.");
					}break;
			}

		}  catch (SQLException se) {
			rLogger.log(LogServices.WARNING, "3570128", se);
			FocalController.setCleanerThreadStatus(2,"Error running Cleaner Thread", se);
			try {
				con.rollback();
			} catch (Exception ex1) {
				FocalController.setCleanerThreadStatus(4,"Error running Cleaner Thread rollback after error", se);
				rLogger.log(LogServices.WARNING, "3570129", ex1);
			}
		} catch (PssException pe) {
			rLogger.log(LogServices.WARNING, "3570132", pe);
			FocalController.setCleanerThreadStatus(1,"Error running Cleaner Thread", pe);
			
			try {
				con.rollback();
			} catch (Exception ex1) {
				FocalController.setCleanerThreadStatus(4,"Error running Cleaner Thread rollback after error", pe);
				rLogger.log(LogServices.WARNING, "3570129", ex1);
			}
		}
	}

	/**
	 * Deletes in a fixed order, events, then sample details, then samples, before clearing the
	 * temp table and the action and upgrade tables, and commits once at the end. SQL and Pss
	 * errors roll back; any other Throwable is only logged and reported.
	 */
	public void cleanHistory(Connection con, Elements element) {
		try {
			runQuery(con, CLEAN_EVENTS, element, true);
			rLogger.finer("3570204: "
					+ "The clean database process deleted the old data from EVENTS table.");

			runQuery(con, CLEAN_SAMPLES_DETAILS, element, true);
			rLogger.finer("3570205: "
					+ "The clean database process deleted the old data from SAMPLES_DETAILS table.");

			runQuery(con, CLEAN_SAMPLES, element, true);
			rLogger.finer("3570206: "
					+ "The clean database process deleted the old data from SAMPLES table.");

			runQuery(con, CLEAN_TRUNCATE_TEMP_A, element, true);
			rLogger.finer("3570208: "
					+ "The clean database process truncated all temporary data.");
					
			runQuery(con, CLEAN_ACTIONS, element, true);
			runQuery(con, CLEAN_UPGRADE_SETTINGS, element, true);
			runQuery(con, CLEAN_UPGRADE_ACTIONS, element, true);

			con.commit();
			rLogger.finer("3570231: " +
			"The clean history phase has ended successfully.");
		} catch (SQLException se) {
			rLogger.log(LogServices.WARNING, "3570128", se);
			FocalController.setCleanerThreadStatus(2,"Error running Cleaner Thread", se);
			try {
				con.rollback();
			} catch (Exception ex1) {
				FocalController.setCleanerThreadStatus(4,"Error running Cleaner Thread rollback after error", se);
				rLogger.log(LogServices.WARNING, "3570129", ex1);
			}
		} catch (PssException pe) {
			rLogger.log(LogServices.WARNING, "3570132", pe);
			FocalController.setCleanerThreadStatus(1,"Error running Cleaner Thread", pe);
			
			try {
				con.rollback();
			} catch (Exception ex1) {
				FocalController.setCleanerThreadStatus(4,"Error running Cleaner Thread rollback after error", pe);
				rLogger.log(LogServices.WARNING, "3570129", ex1);
			}
		} catch (Throwable t) {
			rLogger.log(LogServices.WARNING, "3570233", t);
			FocalController.setCleanerThreadStatus(1,"Error running Cleaner Thread", t);
		}
	}
	
	public void createIndices(Connection con, Elements element, int indicesStatus) {
	
		try {
	
			/*
			 * INDEX1 is always recreated;
			 * if indicesStatus=ALL_INDICES_DO_NOT_EXIST then INDEX2 is recreated as well
			 */
			boolean endLoopFlag = false; //flag to indicate if we can exit from loop
			// Counts lock-busy failures on INDEX1; what is left of the budget is handed to the
			// INDEX2 loop below.
			int internal_counter = 0;
			//loop internal_counter times
			do {
				try {
					runQuery(con, CLEAN_CREATE_SAMPLES_INDX1, element, true);
					endLoopFlag = true;
				} catch (PssException pe) {
					// An index that already exists counts as success, matched by either database's
					// message text.
					if (pe.getMessage().indexOf("There is already an index") != -1 ||
						pe.getMessage().indexOf("ORA-00955: name is already used by an existing object") != -1 ) {
						//The clean database process failed to create INDEX1 of SAMPLES
						//table because it is already exists. exit from internal_counter loop.
						endLoopFlag = true;
						rLogger.finer(
							"3570240: The clean database process failed to "+
							"create INDEX1 of SAMPLES table because it is "+
							"already exists!" );
	
					} else if (pe.getMessage().indexOf("ORA-00054: resource busy and acquire with NOWAIT specified") != -1) {
						
						// Retries until 22 failures in total, sleeping 3000 ms between attempts;
						// the CONFIG message 3570237 is logged only on the first failure.
						if (++internal_counter >= NUM_OF_RETRIES_TO_CATCH_LOCK_FOR_CRT) {
							endLoopFlag = true;
							rLogger.log(LogServices.WARNING, "3570227", new Object[] { "" + NUM_OF_RETRIES_TO_CATCH_LOCK_FOR_CRT });
						} else {
							try {
								if (internal_counter==1)
									rLogger.log(LogServices.CONFIG,"3570237");
	
								rLogger.finer(
									"3570223: "+
									"The clean database process failed "
										+ internal_counter
										+ " times to recreate INDEX1 of SAMPLES table "
										+ "because of a lock on the table and will try again in "
										+ (SLEEP_TIME_BETWEEN_TWO_RETRIES / 1000L)
										+ " seconds.");
								Thread.sleep(SLEEP_TIME_BETWEEN_TWO_RETRIES);//continue to next iternation
							} catch (InterruptedException ine) {
								if (FocalController.rLogger.finerActive()) {
									FocalController.rLogger.finer(
										"3560003: Error in the database cleaner process",
										ine);
								}
							}
						}						
					} else {
						rLogger.finer(
							"3570203: "+
							"The clean database process FAILED to create INDEX1 of SAMPLES table because of an unexpected error.",
							pe);
						FocalController.setCleanerThreadStatus(2,"Unexpected error. The clean database process cannot create INDEX1 of SAMPLES table.", pe);
						endLoopFlag = true;
					}
				}
			} while (!endLoopFlag);
	
			if (indicesStatus == ALL_INDICES_DO_NOT_EXIST) {
				//try to recreate INDEX2	
				endLoopFlag = false;
				// INDEX2 gets what INDEX1 left: 5 lock failures on INDEX1 leave 17 attempts here.
				// If INDEX1 used all 22, the counter starts at 0 and the first lock failure ends
				// the loop.
				internal_counter = NUM_OF_RETRIES_TO_CATCH_LOCK_FOR_CRT - internal_counter;
				do {
					try {
						runQuery(con, CLEAN_CREATE_SAMPLES_INDX2, element, true);
						endLoopFlag = true;
						rLogger.finer(
							"3570207: "+
							"The clean database process recreated the INDICES of SAMPLES table.");
					} catch (PssException pe) {
						if (pe.getMessage().indexOf("There is already an index") != -1 ||
							pe.getMessage().indexOf("ORA-00955: name is already used by an existing object") != -1 ) {
							//The clean database process failed to create INDEX2 of SAMPLES table
							//table because it is already exists. exit from internal_counter loop.
							endLoopFlag = true;
							rLogger.finer(
								"3570241: The clean database process failed to "+
								"create INDEX2 of SAMPLES table because it is "+
								"already exists!" );
	
						} else if (pe.getMessage().indexOf("ORA-00054: resource busy and acquire with NOWAIT specified") != -1) {
							// The failure count in the log message continues from INDEX1: with 17
							// left, the first failure here leaves 16 and reports 22 − 16 = 6
							// failures.
							if (--internal_counter <= 0) {
								endLoopFlag = true;
								rLogger.log(LogServices.WARNING, "3570228", new Object[] { "" + NUM_OF_RETRIES_TO_CATCH_LOCK_FOR_CRT });
							} else {
								try {
									if (internal_counter==(NUM_OF_RETRIES_TO_CATCH_LOCK_FOR_CRT-1))
										rLogger.log(LogServices.CONFIG,"3570237");
	
									rLogger.finer(
										"3570229: "+
										"The clean database process failed "
											+ (NUM_OF_RETRIES_TO_CATCH_LOCK_FOR_CRT - internal_counter)
											+ " times to recreate indices of SAMPLES table "
											+ "because of a lock on the table and will try again in "
											+ (SLEEP_TIME_BETWEEN_TWO_RETRIES / 1000L)
											+ " seconds.");
									Thread.sleep(SLEEP_TIME_BETWEEN_TWO_RETRIES);//continue to next iternation
								} catch (InterruptedException ine) {
									if (FocalController.rLogger.finerActive()) {
										FocalController.rLogger.finer(
											"3560003: Error in the database cleaner process",
											ine);
									}
								}
							}
						} else {
							rLogger.finer(
								"3570230: "+
								"The clean database process FAILED to create indices of SAMPLES table because of an unexpected error.",
								pe);
							endLoopFlag = true;
							FocalController.setCleanerThreadStatus(2,"Unexpected error. The clean database process cannot create the indexes of SAMPLES table.", pe);
						}
					}
				} while (!endLoopFlag);
			}
			// Commits on the caller's connection; a commit failure is logged only.
			try {
				con.commit();
			} catch (SQLException se) {
				rLogger.log(LogServices.WARNING, "3570128", se); 
			}
	
		} catch (Throwable t) {
			rLogger.log(LogServices.WARNING, "3570234", t);
			FocalController.setCleanerThreadStatus(1,"Error running Cleaner Thread", t);
		}
	}
	

	/**
	 * Drops INDEX1 and then INDEX2, returning how far it got. A lock-busy error on either retries
	 * the whole sequence; an index that is already missing counts as dropped, so a retry does not
	 * fail on INDEX1 again.
	 */
	public int dropIndices(Connection con, Elements element,int indicesStatus) {
		//loop internal_counter times
		boolean endLoopFlag = false;
		int internal_counter = 0;
		do {
			try {
				try {
					runQuery(con, CLEAN_DROP_SAMPLES_INDX1, element, true);
				} catch (PssException pe) {
					if (pe.getMessage().indexOf("it does not exist") != -1 || 
						pe.getMessage().indexOf("ORA-01418: specified index does not exist") != -1) {
						//The clean database process failed to drop INDEX1 
						//of SAMPLES table because it is already exists!
						rLogger.finer(
							"3570238: The clean database process failed to drop INDEX1 of"+
							" SAMPLES table because it is already exists!" );
					} else { //go to the catch
						throw pe;
					}
				}
		
				// Reached after INDEX1 is gone, so a later failure on INDEX2 returns 1 and cleanDB
				// recreates INDEX1 only.
				indicesStatus = INDX1_IS_DROPPD_AND_INDX2_EXIST; //indicesStatus=1;
				
				try {
					runQuery(con, CLEAN_DROP_SAMPLES_INDX2, element, true);
				} catch (PssException pe) {
					if (pe.getMessage().indexOf("it does not exist") != -1 ||
						pe.getMessage().indexOf("ORA-01418: specified index does not exist") != -1 ) {
						//The clean database process failed to drop INDEX2 
						//of SAMPLES table because it is already exists!
						rLogger.finer(
							"3570239: The clean database process failed to drop INDEX2 of"+
							" SAMPLES table because it is already exists!" );
					} else { //go to the catch
						throw pe;
					}
				}
		
				indicesStatus = ALL_INDICES_DO_NOT_EXIST; //indicesStatus=2;
		
			} catch (PssException pe) {
				if(pe.getMessage().indexOf("ORA-00054: resource busy and acquire with NOWAIT specified") != -1) {
					// After 22 lock failures the loop stops with whatever status was reached and
					// sets cleaner status 2.
					if (++internal_counter >= NUM_OF_RETRIES_TO_CATCH_LOCK_FOR_DRP) {
						endLoopFlag = true;
						rLogger.log(LogServices.CONFIG,"3570224",new Object[]{"" + NUM_OF_RETRIES_TO_CATCH_LOCK_FOR_DRP});
						FocalController.setCleanerThreadStatus(2,"The clean database process failed to drop an INDEX " +
						"of SAMPLES table because of a lock on the table too many times");
					} else {
						try {
							if (internal_counter==1)
								rLogger.log(LogServices.CONFIG,"3570236");
							rLogger.finer(
								"3570223: The clean database process failed "+ internal_counter+
								" times to drop an INDEX of SAMPLES table because of a lock on the table and will try again in " +
								(SLEEP_TIME_BETWEEN_TWO_RETRIES / 1000) + " seconds.");
								
							Thread.sleep(SLEEP_TIME_BETWEEN_TWO_RETRIES);//continue to next iternation
						} catch (InterruptedException ine) {
							if (FocalController.rLogger.finerActive()) {
								FocalController.rLogger.finer(
									"3560003: Error in the database cleaner process",
									ine);
							}
						}
					}
				} else {
					// Any other PssException stops the loop at once, keeping the status already
					// reached.
					rLogger.finer("3570203: The clean database process FAILED to drop the indices of SAMPLES table "+
					"because of an unexpected error.",pe);
					FocalController.setCleanerThreadStatus(2,"The clean database process FAILED to drop the indices of SAMPLES table " +
					"because of an unexpected error.", pe);
					endLoopFlag = true;
				}
			} catch (Throwable t) {
				rLogger.log(LogServices.WARNING, "3570235", t);
				FocalController.setCleanerThreadStatus(1,"Error running Cleaner Thread", t);
				endLoopFlag = true;
			}
		} while (indicesStatus != ALL_INDICES_DO_NOT_EXIST && !endLoopFlag);
		return indicesStatus;
	}

	/**
	 * Wraps runQuery; any failure, including a PssException, is rewrapped as 22002.
	 */
	private ResultSet getApptierStatus(Connection con, Elements element)
		throws PssException {
		try {
			return runQuery(con, SITE_MAP_ALL_APP, element);
		} catch (Exception e) {
			throw new PssException(
				22002,
				"RequestHandler.getApptierStatus",
				e);
		}
	}

	private ResultSet getOSStatus(Connection con, Elements element)
		throws PssException {
		try {
			return runQuery(con, SITE_MAP_OS_TECH, element);

		} catch (Exception e) {
			throw new PssException(
				22002,
				"RequestHandler.getOSStatus",
				e);
		}
	}

	/**
	 * This method deletes an instance from Focal
	 * within a single transaction
	 *
	 * @param Connection con
	 * @param Elements element
	 */
	private void deleteInstance(Connection con, Elements element)
			throws PssException {
		// Runs DELETE_INSTANCE and queries 82 and 85 in one transaction under the HD lock when
		// enabled; any failure rolls back and is reported as 22014.
		boolean isHDLockedByMe = false;
		try {
			if (FocalController.HDSemaphore.isEnabled()) {
				try {
					FocalController.acquireHDLock("DELETE_INSTANCE");
					isHDLockedByMe = true;
				} catch (InterruptedException ie) {
					FocalController.rLogger.log(LogServices.WARNING, "3570245", ie);
					throw ie;
				}
			}

			if (rLogger.finerActive())
				rLogger.finer("3570133: Deletion of instance "
						+ element.server_machine_name + "(" + element.instance_name
						+ ") is starting ...");

			con.setAutoCommit(false);

			runQuery(con, DELETE_INSTANCE, element, true);
			runQuery(con, 82, element, true);
			runQuery(con, 85, element, true);

			con.commit();
			con.setAutoCommit(true);

			if (rLogger.finerActive())
				rLogger.finer("3570134: Deletion of instance "
						+ element.server_machine_name + "("
						+ element.instance_name + ") is completed successfully");

		} catch (Exception e) {
			try {
				con.rollback();
			} catch (SQLException se) {
				throw new PssException(22014,
						"RequestHandler.deleteInstance", se);
			}
			throw new PssException(22014, "RequestHandler.deleteInstance",
					e);

		} finally {
			if (FocalController.HDSemaphore.isEnabled() && isHDLockedByMe) {
				FocalController.releaseHDLock("DELETE_INSTANCE");
			}
		}
	}

	private void deleteNode(Connection con, Elements element)
		throws PssException {
		// Deletes one node in a transaction under the HD lock when enabled; the instance row is
		// removed as well only when query 94 returns no row, then query 96 runs and everything is
		// committed together.
		boolean isHDLockedByMe = false;
		ResultSet rs = null;
		try {
			boolean deleteInstance = false;
			
			if (FocalController.HDSemaphore.isEnabled()) {
				try {
					FocalController.acquireHDLock("DELETE_NODE");
					isHDLockedByMe = true;
				} catch (InterruptedException ie) {
					FocalController.rLogger.log(LogServices.WARNING, "3570246", ie);
					throw ie;
				}
			}
			if (rLogger.finerActive())
				rLogger.finer("3570141: Deletion of node "
						+ element.node_id
						+ " is starting ...");
			con.setAutoCommit(false);

			runQuery(con, DELETE_NODE, element, true);
			rs = runQuery(con, 94, element);
			// With a row returned, deleteInstance stays false; only an empty result sets it true.
			if (rs.next()) {
				if(!(rs.getString(
					rs.findColumn("NODE_ID")).equals(DEFAULT_NODE))) {
						deleteInstance = false;
				}
			}
			else {
				deleteInstance = true;
			}
			//delete the instance only when this is the last technology for the instance
			if(deleteInstance) {
				runQuery(con, DELETE_INSTANCE, element, true);
			}	
			runQuery(con, 96, element, true);
			con.commit();
			con.setAutoCommit(true);
			
			if (rLogger.finerActive())
				rLogger.finer("3570142: Deletion of node "
					+ element.node_id
					+ " is completed successfully");
		} catch (Exception e) {
			try {
				con.rollback();
			} catch (SQLException se) {
				throw new PssException(22014, "RequestHandler.deleteNode", se);
			}
			throw new PssException(22014, "RequestHandler.deleteNode", e);

		} finally {
			close(rs);
			if (FocalController.HDSemaphore.isEnabled() && isHDLockedByMe) {
				FocalController.releaseHDLock("DELETE_NODE");
			}
		}
	}

	/**
	 * This method deletes all nodes+instances that were deleted from the PSS
	 *
	 * Compares two nodes lists.
	 * the source is the nodes list returned by the GET_NODES_LIST query,
	 * the second is the list in the element, it is the nodes that has to be protect from being delted.
	 * Therefore the method pick from the source list,
	 * and check if the node is in the protected list,
	 * if not than its being deleted using deleteNode
	 *
	 * @param Connection con
	 * @param Elements element = contains the pulseNodes List
	 */
	private void deleteNodes(Connection con, Elements element)
		throws PssException {
		// Deletes every node listed by GET_NODES_LIST whose id is missing from element.nodes, then
		// removes it from Nodes and the points manager. An empty element.nodes therefore deletes
		// every listed node.
		PreparedStatement deleteStmt = null;
		ResultSet rs = null;

		try {
			String tmpNode = null;
			boolean nodeFound = false;
			Elements delElement = new Elements();

			// Prepared on deleteStmt rather than pStmt because deleteNode runs further queries
			// through runQuery, which would otherwise close rs mid-loop.
			Query deleteQuery = new Query(GET_NODES_LIST);
			deleteStmt = deleteQuery.prepareQuery(con);
			rs = deleteQuery.processQuery(con, deleteStmt, element);

			while (rs != null && rs.next()) {
				nodeFound = false;
				tmpNode = rs.getString(rs.findColumn("NODE_ID"));
				delElement.node_id = tmpNode;
				delElement.instance_id =
					rs.getString(rs.findColumn("INSTANCE_ID"));
				delElement.installation_id =
					rs.getString(rs.findColumn("INSTALLATION_ID"));
				// Linear scan of the kept node ids with exact string comparison.
				for (int i = 0; i < element.nodes.size(); i++) {
					if (tmpNode.equals(element.nodes.get(i))) {
						nodeFound = true;
						break;
					}
				}
				/*
					If no node was found,
					The node is not in pss
					therefore it should be deleted
				*/
				if (!nodeFound) {
					if (rLogger.finerActive())
						rLogger.finer("3570139: Node "+ tmpNode + " will be deleted due to SYNC operation.");
					// Each deleteNode commits on its own; a failure aborts the remaining nodes
					// while earlier deletions stay committed.
					deleteNode(con, delElement);
					Nodes.removeNode(tmpNode);
					InformController.pointsManager.removeNode(
						delElement.installation_id,
						tmpNode);
					if (rLogger.finerActive())
						rLogger.finer("3570140: Node "+ tmpNode + " was successfully deleted due to SYNC operation.");
				}
			}
		} catch (Exception e) {
			throw new PssException(22014, "RequestHandler.deleteNodes", e); 
		} finally {
			try {
				deleteStmt.close();
				close(rs);
			} catch (SQLException se) {
			}
		}
	}

	/**
	 * This method loads the Environment to Focal and then deletes
	 * the instances that are no longer in it
	 *
	 * @param Connection con
	 * @param Elements element
	 */
	public void loadEnvironment(Elements element, Connection con)
			throws PssException {

		// Replaces the environment rows from element, then deletes the instances the query reports
		// as no longer present, and syncs SNMP settings for all instances.
		ResultSet loadRs = null;
		PreparedStatement loadStmt = null;
		try {
			try {
				// The environment is cleared before the item load with method code 2.
				runQuery(con, CLEAN_ENVIRONMENT, element, true);
				runItemQuery(con, LOAD_ENVIRONMENT, element, 2);

				Elements delElement = new Elements();

				rLogger.log(LogServices.FINER, "Loaded environment:" + element);

				// Prepared on loadStmt so that the handleRequest calls inside the loop, which use
				// pStmt, leave loadRs open.
				Query loadQuery = new Query(GET_INSTANCE_TO_DELETE);
				loadStmt = loadQuery.prepareQuery(con);
				loadRs = loadQuery.processQuery(con, loadStmt, element);

				while (loadRs.next()) {
					delElement.instance_id = loadRs
							.getString(loadRs.findColumn("instance_id"));
					delElement.instance_name = loadRs
							.getString(loadRs.findColumn("instance_name"));
					delElement.server_machine_name = loadRs
							.getString(loadRs.findColumn("server_machine_name"));
					// Each deletion goes through handleRequest, which borrows its own connection
					// and takes the HD lock itself.
					handleRequest(DELETE_INSTANCE, delElement);
				}
			} catch (Exception e) {
				// Errors while cleaning, loading or deleting are logged and swallowed, so the SNMP
				// sync below still runs.
				rLogger.log(LogServices.WARNING, "3570135", e);
			}
			// "*" makes setSnmpStatus process every instance; its errors do propagate.
			element.instance_id = "*";
			setSnmpStatus(element, con);
		} catch (PssException pe) {
			throw pe;
		} finally {
			try {
				if (loadStmt != null) {
					loadStmt.close();
				}
				if (loadRs != null) {
					loadRs.close();
				}
			} catch (SQLException se) {
				if (rLogger.finerActive()) {
					rLogger.finer(
						"3570136: Error - Sql Exception",
						se);
				}
			}
		}
	}

	/**
	 * Update node attributes
	 *
	 * @param element
	 * @param rs
	 * @param con
	 * @return number of faults found
	 * @throws PssException
	 */
	private int updateInstance(
		Elements element,
		ResultSet rs,
		Connection con)
		throws PssException {
		// Compares instance id, name and server machine name on the current row of rs and counts
		// mismatches. For example, only a renamed instance gives 1, which rewrites the node
		// attributes here and makes EXISTING_NODE_REPORT re-initialize the node.
		String[] paramNames =
			{ "instance_id", "instance_name", "server_machine_name" };
		int faultCounter = 0;

		try {
			if (rs == null) {
				throw new PssException(
					22002,
					"RequestHandler.updateInstance",
					"ResultSet is empty");
			}

			for (int i = 0; i < paramNames.length; i++) {
				if (!checkValidity(element, rs, paramNames[i])) {
					faultCounter++;
				}
			}

			// rs and pStmt are closed before UPDATE_NODE_ATTRIBUTES runs through runQuery.
			close(rs);
			if (faultCounter > 0) {
				runQuery(con, UPDATE_NODE_ATTRIBUTES, element, true);
			}
			return faultCounter;

		} catch (PssException pe) {
			throw new PssException(
				22002,
				"RequestHandler.updateInstance",
				pe);
		}
	}

	private void updateEnvironment(Elements element, Connection con)
		throws PssException {
		// Keeps the environment table in line with the instance. A missing row is inserted; an
		// existing row is updated when the first item's values at positions 7 and 8 differ from
		// the stored instance_name or snmp_status.
		ResultSet updateRs = null;
		PreparedStatement updateStmt = null;
		try {
			Query updateQuery = new Query(CHECK_INSTANCE_INFRA_DATA);
			updateStmt = updateQuery.prepareQuery(con);
			updateRs = updateQuery.processQuery(con, updateStmt, element);

			// updateRs is on its own statement, and isRsEmpty has moved it onto the first row,
			// which the comparison below reads.
			if (isRsEmpty(updateRs, false)) { // current instance does not exists in table
				// The MIP node row is written through the plain LOAD_ENVIRONMENT query with fixed
				// values instead of the parsed environment items.
				if (element.node_id.equals(MIP_NODE)) {
					element.setElement(
						"technology_name",
						"i3 Status");
					element.setElement("snmp_status", "N"); //offline
					runQuery(con, LOAD_ENVIRONMENT, element, true);
				} else {
					XmlManager.parseEnvironmentXml(element, false);
					runItemQuery(con, LOAD_ENVIRONMENT, element, 2);
				}
			} else {
				if (!element.node_id.equals(MIP_NODE)) {
					/* 	check if previous instance is different from current instance,
						then update it to be displayed in the matrix*/
					XmlManager.parseEnvironmentXml(element, false);
								
					// With zero parsed items there is nothing to compare and no update runs.
					if(Integer.valueOf(element.total_items).intValue() != 0){	
						if (!element.items[0][7].equalsIgnoreCase(updateRs.getString(updateRs.findColumn("instance_name"))) ||
								(!element.items[0][8].equalsIgnoreCase(updateRs.getString(updateRs.findColumn("snmp_status"))))) {
								runItemQuery(con, UPDATE_ENVIRONMENT, element, 2);
							}
						}
				}	
			} 	
		} catch (SQLException se) {
			if (rLogger.finerActive())
			{
				rLogger.finer(
					"3570137: Error while updating table INFRA_DATA with instance "
						+ element.instance_id
						+ ":"
						+ se.getMessage(),
					se);
			}
			throw new PssException(
				22002,
				"RequestHandler.updateEnvironment",
				se);

		} catch (PssException pe) {
			throw pe;
		} finally {
			try {
				updateStmt.close();
				updateRs.close();
			} catch (SQLException se) {
				if (rLogger.finerActive())
					rLogger.finer(
						"3570138: Error Sql Excpetion",
						se);
			}
		}
	}

	/**
	 * Returns Util.getCurrentTime() as a decimal string for the time and sample-id fields.
	 */
	public String setCurrentTime() {

		return Long.toString(Util.getCurrentTime());
	}

	private void setSnmpStatus(Elements element, Connection con)
		throws PssException {

		// Accepts "*" or an optionally negative integer: "42" and "-99" pass, "4a" throws 22002
		// before any query runs.
		ResultSet rs = null;
		PreparedStatement snmpStmt = null;

		// the instance id is appended to the query text, so it must be numeric
		if (!element.instance_id.equals("*") && !element.instance_id.matches("-?\\d+")) {
			throw new PssException(
				22002,
				"RequestHandler.setSnmpStatus",
				"Invalid instance id: " + element.instance_id);
		}

		try {
			Query q = new Query(GET_SNMP_DEFINITIONS);
			// For one instance, an instance filter is appended to the query text; "*" leaves the
			// query unfiltered.
			if (!element.instance_id.equals("*")) {
				q.queryText += (" AND ND.INSTANCE_ID = " + element.instance_id);
			}
			snmpStmt = q.prepareQuery(con);
			rs = q.processQuery(con, snmpStmt, element);
			// Rows are read from snmpStmt, so the runQuery calls in the loop leave rs open.
			// element.instance_id and snmp_status take each row's values, and after the loop they
			// hold the last row's.
			if (rs != null) {
				while (rs.next()) {
					element.instance_id =
						rs.getString(rs.findColumn("instance_id"));
					String newDef, oldDef;
					element.snmp_status =
						newDef =
							rs.getString(rs.findColumn("new_snmp_def"));
					oldDef =
						rs.getString(rs.findColumn("old_snmp_def"));
					// Equal definitions need no work. A greater new value, for example "Y" against
					// "N", deletes and reinserts the SNMP settings; a smaller one only deletes
					// them.
					if (newDef.compareToIgnoreCase(oldDef) == 0) {
						continue;
					}
					if (newDef.compareToIgnoreCase(oldDef) > 0) {
						runQuery(con, DELETE_SNMP_SETTINGS, element, true);
						runQuery(
							con,
							INSERT_SNMP_SETTINGS,
							element,
							true);
					} else {
						runQuery(con, DELETE_SNMP_SETTINGS, element, true);
					}
					// The stored definition is then set from element, which now carries the new
					// value.
					runQuery(con, SET_SNMP_DEFINITIONS, element, true);
				}
			}
		} catch (PssException pe) {
			throw pe;
		} catch (SQLException se) {
			throw new PssException(
				22002,
				"RequestHandler.setSnmpStatus",
				se);
		} finally {
			try {
				snmpStmt.close();
				rs.close();
			} catch (SQLException ce) {
			}
		}
	}

	private void updateSnmpStatus(Elements element, Connection con)
		throws PssException {

		// Same id check and instance filter as setSnmpStatus.
		PreparedStatement snmpStmt = null;

		// the instance id is appended to the query text, so it must be numeric
		if (!element.instance_id.equals("*") && !element.instance_id.matches("-?\\d+")) {
			throw new PssException(
				22002,
				"RequestHandler.updateSnmpStatus",
				"Invalid instance id: " + element.instance_id);
		}

		try {
			Query q = new Query(UPDATE_SNMP_STATUS);
			if (!element.instance_id.equals("*")) {
				q.queryText += (" AND  INSTANCE_ID = " + element.instance_id);
			}
			snmpStmt = q.prepareQuery(con);
			q.processQuery(con, snmpStmt, element);
			// After the status update, setSnmpStatus brings the SNMP settings in line for the same
			// instance scope.
			setSnmpStatus(element, con);

		} catch (PssException pe) {
			throw pe;
		}
		finally {
			try {
				snmpStmt.close();
			} catch (SQLException ce) {
			}
		}
	}

	public IVPMessage IVPcheckDBIndexStatus() {
		// Checks three indexes and turns the outcome into one IVP message: info when all exist,
		// error 2218 naming each missing one, 2219 when a check fails, and 2217 when no connection
		// could be borrowed.
		Connection conn = null;
		boolean indexQ1, indexQ2, indexQ3;
		try {
			conn = DataController.getConnection();
			indexQ1 = false;
			indexQ2 = false;
			indexQ3 = false;
		} catch (ConnectionPoolException ce) {
			rLogger.log(LogServices.WARNING, "3570210", ce);
			return new IVPErrorMessage(
				"com.sydalia.pulse.pulsefocal.control.cleaner.definedIndex",
				"_none_",
				"Checks indexes are defined on ALERTS_SAMPLES table",
				"2217",
				"Could not check defined indexes on Alerts Tables."
					+ "Failed to get connection to Database."
					+ "~Make sure the Inform/Alerts database is up",
				null,
				null,
				"TO_STRING_OBJECT_TYPE",
				"Could not get connection to DB");
		}

		try {
			indexQ1 = isIndexExists(conn, CHECK_INDEX_IS_PUSM_SAMPLES_IND1_INDX);
			indexQ2 = isIndexExists(conn, CHECK_INDEX_IS_PUSM_SAMPLES_IND2_INDX);
			indexQ3 = isIndexExists(conn, CHECK_INDEX_IS_PUSM_SAMPLES_PK);
			if (indexQ1 && indexQ2 && indexQ3) {
				return new IVPInfoMessage("com.sydalia.pulse.pulsefocal.control.cleaner.definedIndex", "_none_", "Checks indexes are defined on ALERTS_SAMPLES table", "TO_STRING_OBJECT_TYPE", "All indexes were found in ALERTS_SAMPLES table");
			}
			// One part per missing index, each starting with "~", joined in check order.
			String errorMsg = "";
			if (!indexQ1) {
				errorMsg += "~Index IS_PUSM_SAMPLES_IND1_INDX was not found. ";
			}
			if (!indexQ2) {
				errorMsg += "~Index IS_PUSM_SAMPLES_IND2_INDX was not found. ";
			}
			if (!indexQ3) {
				errorMsg += "~Index IS_PUSM_SAMPLES_PK was not found. ";
			}

			return new IVPErrorMessage(
				"com.sydalia.pulse.pulsefocal.control.cleaner.definedIndex",
				"_none_",
				"Checks indexes are defined on ALERTS_SAMPLES table",
				"2218",
				"The following database error returned while checking indexes definitions:%P1%",
				new Object[] { errorMsg},
				null,
				"TO_STRING_OBJECT_TYPE",
				errorMsg);

		} catch (Exception pe) {
			rLogger.log(LogServices.WARNING, "3570214", pe);
			return new IVPErrorMessage(
				"com.sydalia.pulse.pulsefocal.control.cleaner.definedIndex",
				"_none_",
				"Checks indexes are defined on ALERTS_SAMPLES table",
				"2219",
				"Unable check indexes definitions:%P1%",
				new Object[] { pe.getMessage()},
				null,
				"TO_STRING_OBJECT_TYPE",
				pe.getMessage());
		} finally {
			try {
				DataController.freeConnection(conn);
			} catch (ConnectionPoolException cpe) {
				rLogger.log(LogServices.WARNING, "3570215", cpe);
			}
			conn = null;
		}
	}

	/**
	 * True only when the first row's index_number is exactly 1; 0, 2 or no row give false. A null
	 * ResultSet or query failure is logged and thrown to the caller.
	 */
	private boolean isIndexExists(Connection conn, int query)
		throws Exception {
		Elements element = new Elements();
		ResultSet rs = null;
		int total_index = 0;
		boolean result = false;
		try {
			Query q1 = new Query(query);
			pStmt = q1.prepareQuery(conn);
			rs = q1.processQuery(conn, pStmt, element);
			if (rs == null) {
				rLogger.log(LogServices.WARNING, "3570211", new Object[] { new Integer(query)});
				throw new Exception(
					"Unable to get index information from Alerts FocalPoint Database");

			}
			boolean rc = rs.next();
			if (rc) {
				total_index = rs.getInt(rs.findColumn("index_number"));
				if (total_index == 1) {
					result = true;
				}
			} else {
				rLogger.log(LogServices.WARNING, "3570216", new Object[] { new Integer(query)});
				result = false;
			}

		} catch (Exception e) {
			rLogger.log(LogServices.WARNING, "3570212", new Object[] { new Integer(query)}, e);
			throw e;
		} finally {
			close(rs);
		}
		return result;
	}
	
	/*
	* Set the deadlock priority of the current connection as low, so that
	* in case of deadlock this process will be chosen as the victim
	* rather than the sample process of the focals.
	*/
	public void setConnectionLowPriority(Connection con) {
		// Query id 6109 is local to this method; failures are logged, not thrown.
		int SET_CONN_LOW_PRIORITY = 6109;
		Elements element = new Elements();
		try {
			if (rLogger.finerActive())
				rLogger.finer("3570250: current connection set deadlock priority as LOW");
			
			runQuery(con, SET_CONN_LOW_PRIORITY, element, true);			
		} catch (Exception e) {
			rLogger.log(LogServices.WARNING, "3570252", e);
		} 
	}
	
	public void setConnectionNormalPriority(Connection con) {
		// Counterpart of setConnectionLowPriority using query id 6110.
		int SET_CONN_NORMAL_PRIORITY = 6110;
		Elements element = new Elements();
		try {
			if (rLogger.finerActive())
				rLogger.finer("3570251: current connection set deadlock priority as NORMAL");
			
			runQuery(con, SET_CONN_NORMAL_PRIORITY, element, true);			
		} catch (Exception e) {
			rLogger.log(LogServices.WARNING, "3570253", e);
		} 
	}
	
	/**
	 * Initializes the nodes of the technologies which are installed on the focal server,
	 * so that they are initiated even when they did not request it themselves.
	 */
	public void initSTSNodes() {
		// Reads the listed nodes and runs initializePulseNode and Nodes.addNode for each, reusing
		// one Elements object, so fields set for one row stay on it unless a later row overwrites
		// them.
		ResultSet rs = null;
		Connection con = null;
		try {
			Elements element = new Elements();
			con = DataController.getConnection();
			// The monitor is the shared lockFlag2 object, so concurrent initSTSNodes calls do not
			// initialize nodes at the same time.
			synchronized (lockFlag2) {
				Query query = new Query(INIT_STS_NODES);
				PreparedStatement preparedStatement = query.prepareQuery(con);
				rs = query.processQuery(con, preparedStatement, element);
				// The listing is on a local statement; initializePulseNode uses pStmt, so this rs
				// stays open while nodes are initialized.
				while (rs.next()) {
					if (rs.getRow() != 0) {
						element.node_id = rs.getString(rs.findColumn("node_id"));
						element.instance_id = rs.getString(rs.findColumn("instance_id"));
						element.instance_name = rs.getString(rs.findColumn("instance_name"));
						element.technology_id = rs.getString(rs.findColumn("technology_id"));
						element.installation_type = rs.getString(rs.findColumn("installation_type"));
						element.product_type = rs.getString(rs.findColumn("product_type"));
						element.server_machine_name =
								rs.getString(rs.findColumn("server_machine_name"));
						element.installation_id =
								rs.getString(rs.findColumn("point_installation_id"));
						// sort_id takes the instance id.
						element.sort_id =
								rs.getString(rs.findColumn("instance_id"));
						initializePulseNode(con, element);
						Nodes.addNode(element);
					}

				}
			}
		} catch (SQLException e) {
			// The first SQL, Pss or pool error ends the loop, leaving later nodes uninitialized,
			// and is logged as SEVERE.
			rLogger.log(LogServices.SEVERE, "3570254", e);
		} catch (PssException ex) {
			rLogger.log(LogServices.SEVERE, "3570255", ex);
		} catch (ConnectionPoolException exc) {
			rLogger.log(LogServices.SEVERE, "3570256", exc);
		} finally {
			try {
				// Closes the shared pStmt left by the last query; close failures are ignored.
				if (pStmt != null) {
					pStmt.close();
				}
			} catch (Exception ex1) {

			}
			try {
				if (con != null) {
					DataController.freeConnection(con);
				}
			} catch (Exception ex2) {
				// the connection is released on a best-effort basis
			}
		}
	}
}
