/*
 * Rebuilds the statement-related tables of the Performance Warehouse database so that only the
 * statements the user chooses to keep remain, and then asks each Precise for Oracle collector
 * agent to shrink its own statement data. main parses the -s, -u and -c flags and runs a DBShrink
 * instance on a thread in a logging thread group. run calls readConfig first, because every later
 * step reads the fields it fills: the table list, the request templates and the criteria defaults.
 * In a full run it then disables the scheduled processes, measures the tables, asks for keep
 * criteria, exports the rows to keep, truncates and reimports the tables, restores the schedules
 * and contacts the agents. The truncateStarted and updateProcStatus flags decide whether
 * cleanAndExit restores the process schedules on the way out.
 */
package com.sydalia.oracle.utils.dbshrink;

import com.sydalia.shared.loader.LoadHandler;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.unloader.QueriesHandler;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.xml.XmlAnswer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/** Shrinks statements data in the Performance Warehouse database
 * 
 * Executes the needed actions via message queues and triggers the shrink
 * of statements data on the Precise for Oracle collector agents.
 *
 */

public class DBShrink implements Runnable {
	/**
	 * Process exit codes passed to System.exit, either directly from run or through cleanAndExit.
	 */
	public static final int successExitCode = 0;
	public static final int userCancelExitCode = 1;
	public static final int conditionInvalidExitCode = 2;
	public static final int failureExitCode = 3;
	public static final int uploadFailureExitCode = 4;

	// Configuration files
	public static final String dbshrinkFolder = "products/oracle/utils";
	/**
	 * A path relative to the working directory; readConfig parses this XML file before anything
	 * else runs.
	 */
	public static final String dbshrinkFile = dbshrinkFolder
			+ "/dbshrink.xml";
	/**
	 * Holds server and instance names as alternating lines, two lines per failed agent; readConfig
	 * reads it back when -c is given.
	 */
	public static final String failedAgentsFile = dbshrinkFolder
			+ "/failedAgents";
	/**
	 * updateCollectorAgents writes this file during a run and renames it over failedAgentsFile
	 * only once every agent has been tried.
	 */
	public static final String newFailedAgentsFile = dbshrinkFolder
			+ "/failedAgentsNew";

	// Predefined queries file
	public static final String queriesFile = "psor_dbshrink_predefined_queries.xml";
	// Prevefined queries IDS
	public static final String stmtCntQuery = "statements_count";
	/**
	 * Each ID is both the predefined request name in queriesFile and the request ID, so the answer
	 * rowset with that id attribute can be picked out with equals while parsing.
	 */
	public static final String stmtCntAllInstancesQuery = "statements_count_all_instances";
	public static final String keptStmtCntQuery = "kept_statements_count";
	public static final String stmtSizeQuery = "statements_tables_size";
	public static final String purgeParamsQuery = "data_time_to_keep";
	public static final String actualDataQuery = "data_actual_kept";
	public static final String analyzeStatsQuery = "calculate_stats";
	public static final String truncTableQuery = "truncate_table";
	public static final String getConstraintsQuery = "get_foreign_key_constraints";
	public static final String alterConstraintQuery = "alter_foreight_key_state";
	public static final String truncKeepStmtTableQuery = "truncate_keep_statements_table";
	public static final String populateKeepStmtTableQuery = "populate_keep_statements_table";
	public static final String populateKeepStmtTableNoCriteriaQuery = "populate_keep_statements_table_no_time_criteria";
	public static final String getProcessSchedulingQuery = "get_process_scheduling";
	public static final String getORFPInstallId = "get_orfp_install_id";
	/**
	 * Appended to a table name to form the name attribute of the generic unload request; for
	 * example, table STMT_A gives STMT_A_UNLOAD.
	 */
	public static final String unloadQuerySuffix = "_UNLOAD";
	public static final String getORInstances = "get_or_instances";

	// Configuration XML tags
	public static final String tables = "tables";
	/**
	 * Element names looked up in dbshrink.xml by readConfig; table entries are "t" children of the
	 * "tables" element.
	 */
	public static final String queries = "queries";
	public static final String table = "t";
	public static final String criteriaDefaults = "criteria-defaults";
	public static final String dataPathDefault = "data-path-default";
	public static final String controlReqXML = "control-req";
	public static final String updateSchedXML = "update-shed-req";
	public static final String request = "request";

	// Query result fields and variables
	public static final String stmtCntField = "STMT_CNT";
	/**
	 * Column names read from the rows of query answers.
	 */
	public static final String blocksField = "BLOCKS";
	public static final String sizeInMBField = "MBYTES";
	public static final String summLvlField = "SUMMARY_LEVEL";
	public static final String timeToKeppField = "TIME_TO_KEEP";
	public static final String unitInDaysField = "DAYS";
	public static final String unitsField = "UNITS";
	public static final String dataAgeField = "AGE";
	public static final String installIdField = "INSTALL_ID";
	public static final String serverNameField = "SERVER_NAME";
	public static final String enabledField = "ENABLED";
	/**
	 * Prefix that maps a bind-variable id to the column holding its value; for example, bind
	 * variable id "2" is filled from column B2 of the scheduling row.
	 */
	public static final String bindVarField = "B";
	public static final String procIdField = "PROC_ID";

	/**
	 * Parameter names put into the Hashtables passed to predefined requests; the time-limit names
	 * also match child element names under criteria-defaults.
	 */
	public static final String tableNameVar = "table-name";
	public static final String tableListVar = "table-list";
	public static final String stateVar = "state";
	public static final String constraintNameVar = "constraint-name";
	public static final String recentDaysVar = "recent-days";
	public static final String tsTimeVar = "ts-time-limit";
	public static final String dTimeVar = "d-time-limit";
	public static final String wTimeVar = "w-time-limit";
	public static final String mTimeVar = "m-time-limit";

	// Default criteria parameters
	public float recentDaysDefault = 14;
	/**
	 * Numeric defaults used on empty input or in silent mode; getCriteria multiplies the four time
	 * limits, given in hours, by 3600 to get seconds.
	 */
	public float tsTimeDefault = 1;
	public float dTimeDefault = 3;
	public float wTimeDefault = 12;
	public float mTimeDefault = 36;

	// Default criteria parameters as defined in the configuration file
	public String recentDaysDefaultStr = "14";
	/**
	 * Text copies of the defaults, kept exactly as configured, so prompts and logs show "14"
	 * rather than the float text "14.0".
	 */
	public String tsTimeDefaultStr = "1";
	public String dTimeDefaultStr = "3";
	public String wTimeDefaultStr = "12";
	public String mTimeDefaultStr = "36";

	// Locally used vars
	private Document unloadQueries;
	/**
	 * Keyed by the predefined-request id attribute; doUnload uses the entry whose key equals a
	 * table name instead of the generic unloadQueries document.
	 */
	private Hashtable<String, Document> specialUnloadQueries = new Hashtable<String, Document>();
	/**
	 * Control request text; checkRunConditions inserts the install ID after the first "-l", and
	 * executeControlReq inserts the action after the first "-o" on a per-call copy.
	 */
	private String controlReq;
	/**
	 * Server name of the focal point install, used to address control messages to it.
	 */
	private String fpHost;
	/**
	 * Its root collects one filled-in clone of updateScheduleReq per process, and
	 * updateProcessesSchedule sends the whole document in one message.
	 */
	private Document updateScheduleReqDoc;
	private Element updateScheduleReq;
	/**
	 * Upper-cased table names in configuration order; the import loads them in this order and the
	 * truncate goes through them in reverse.
	 */
	private String[] tableList;
	private BufferedReader userInputReader;
	/**
	 * Total distinct statement count set by evaluateDBSize; evaluateImpact divides by it.
	 */
	private int allStmtCnt = 0;
	private String exportDataFolderName;
	private File exportDataFolder;
	private boolean silent = false;
	private boolean uploadOnly = false;
	private boolean collectorUpdateOnly = false;
	private boolean updateProcStatus = false;
	/**
	 * Set just before truncation and cleared after a full import; while it is true, cleanAndExit
	 * leaves the processes disabled and run prints the recovery message.
	 */
	private boolean truncateStarted = false;
	/**
	 * Set when the user enters 0 recent days; doShrink then skips its data-loss warning.
	 */
	private boolean noTimeCriteria = false;
	/**
	 * Quoted, comma-separated table names for SQL IN lists; for example, 'STMT_A', 'STMT_B'.
	 */
	private String tablesInVar = "";
	/**
	 * Parallel lists: the entry at index i in failedServers pairs with the entry at index i in
	 * failedInstances.
	 */
	private ArrayList<String> failedServers = new ArrayList<String>();
	private ArrayList<String> failedInstances = new ArrayList<String>();

	private Logger log = LogService.loadLoggerUniqueComponent(
			"oracle.utils.dbshrink", "PW", null, null);

	/**
	 * Only stores the mode flags; configuration and the console are not touched until run is
	 * called.
	 */
	public DBShrink(boolean silent, boolean uploadOnly,
			boolean collectorUpdateOnly) {
		this.silent = silent;
		this.uploadOnly = uploadOnly;
		this.collectorUpdateOnly = collectorUpdateOnly;
	}

	/**
	 * Reads the configuration information from the dbshrink.xml file 1. The
	 * list of tables to be shrinked 2. Criteria defaults 3. Queries definitions
	 * 4. Control request and update agents schedule request
	 * 
	 * @throws Throwable
	 */
	private void readConfig() throws Throwable {
		try {
			// The relative dbshrinkFile path is resolved against the process working directory.
			SAXBuilder builder = new SAXBuilder();
			Document doc = builder.build(new File(dbshrinkFile));
			Element confRoot = doc.getRootElement();
			// Read complete list of statements tables
			List tableElList = confRoot.getChild(tables).getChildren(table);
			tableList = new String[tableElList.size()];
			int i = 0;
			for (Iterator t = confRoot.getChild(tables).getChildren(table)
					.iterator(); t.hasNext();) {
				// Trimming and upper-casing with a fixed locale makes names comparable with the
				// keys in specialUnloadQueries and with the export file prefixes; for example, "
				// stmt_a " becomes STMT_A.
				tableList[i] = ((Element) t.next()).getText().trim()
						.toUpperCase(Locale.ENGLISH);
				// The separator is added only before the second and later names, giving 'A' and
				// then 'A', 'B'.
				if (tablesInVar.length() != 0) {
					tablesInVar = tablesInVar + ", ";
				}
				tablesInVar = tablesInVar + "'" + tableList[i] + "'";
				i++;
			}

			// Read criteria defaults
			for (Iterator p = confRoot.getChild(criteriaDefaults).getChildren()
					.iterator(); p.hasNext();) {
				// Unrecognised child elements are ignored; non-numeric text makes parseFloat
				// throw, and the catch below logs the failure and rethrows it.
				Element criteriaParam = (Element) p.next();
				String pName = criteriaParam.getName();
				if (pName.equals(recentDaysVar)) {
					recentDaysDefaultStr = criteriaParam.getText();
					recentDaysDefault = Float.parseFloat(recentDaysDefaultStr);
				} else if (pName.equals(tsTimeVar)) {
					tsTimeDefaultStr = criteriaParam.getText();
					tsTimeDefault = Float.parseFloat(tsTimeDefaultStr);
				} else if (pName.equals(dTimeVar)) {
					dTimeDefaultStr = criteriaParam.getText();
					dTimeDefault = Float.parseFloat(dTimeDefaultStr);
				} else if (pName.equals(wTimeVar)) {
					wTimeDefaultStr = criteriaParam.getText();
					wTimeDefault = Float.parseFloat(wTimeDefaultStr);
				} else if (pName.equals(mTimeVar)) {
					mTimeDefaultStr = criteriaParam.getText();
					mTimeDefault = Float.parseFloat(mTimeDefaultStr);
				}
			}

			// Get default export data location
			exportDataFolderName = confRoot.getChildText(dataPathDefault);

			// Read query definitions
			Object queryReqs[] = confRoot.getChildren(queries).toArray();
			for (int uqi = 0; uqi < queryReqs.length; uqi++) {
				Element uq = (Element) queryReqs[uqi];
				// Detaching is required because a JDOM element can belong to only one parent; each
				// query becomes the root of its own Document so it can be run alone.
				Document uqdoc = new Document((Element) uq.detach());
				String qId = (uq.getChild("predefined-request")).getAttributeValue("id");
				// A non-empty id marks a table-specific unload query; without an id the document
				// becomes the generic one, and if several such documents exist, the last one wins.
				if (qId != null && qId.length() > 0) {
					specialUnloadQueries.put(qId, uqdoc);
				} else {
					unloadQueries = uqdoc;
				}
			}

			// Read the control request
			controlReq = confRoot.getChildText(controlReqXML);

			// Read the update schedule request template
			updateScheduleReq = (Element) confRoot.getChild(updateSchedXML)
					.getChild("request").detach();
			updateScheduleReqDoc = new Document(new Element("root"));
			// Update requests for the processes are added to this document
			// in checkRunConditions

			userInputReader = new BufferedReader(new InputStreamReader(
					System.in));

			log.config("-1", "Tables to be rebuilt: " + Arrays.toString(tableList),
					null);
			log.config("-1",
					"Data keep default criteria: recent-days="
							+ recentDaysDefaultStr + " ts-time-limit="
							+ tsTimeDefaultStr + " d-time-limit="
							+ dTimeDefaultStr + " w-time-limit="
							+ wTimeDefaultStr + " m-time-limit="
							+ mTimeDefaultStr, null);

			// if -c is specified, get failed agents list
			if (collectorUpdateOnly) {
				if ((new File(failedAgentsFile)).exists()) {
					BufferedReader failedAgentsReader = new BufferedReader(
							new FileReader(failedAgentsFile));
					while (true) {
						String server = failedAgentsReader.readLine();
						String instance = failedAgentsReader.readLine();
						if (server == null || instance == null) {
							break;
						}
						failedServers.add(server);
						failedInstances.add(instance);
					}
					failedAgentsReader.close();
				}
			}
		} catch (Throwable t) {
			log.severe("2050005",
					"Unable to read configuration file: %s.",
					new Object[] { dbshrinkFile }, t);
			System.err.println("Failed to read utility configuration.");
			throw t;
		}
	}

	/**
	 * Reads the scheduling of the Performance Warehouse processes and the ID
	 * of the focal point install, and disables the enabled processes
	 *
	 * @throws Throwable
	 */
	public boolean checkRunConditions() throws Throwable {
		try {
			// Read processes scheduling and ID of the FP install
			QueriesBuilder qb = new QueriesBuilder("pw", false);
			qb.addPreDefinedRequest(getProcessSchedulingQuery,
					getProcessSchedulingQuery, null, null, queriesFile, null,
					null, null);
			qb.addPreDefinedRequest(getORFPInstallId, getORFPInstallId, null,
					null, queriesFile, null, null, null);
			// Run queries
			Element res = (qb.runRequestInFocal()).getRootElement();
			XmlAnswer.checkNoErrorAllLevels(res);
			for (Iterator r = res.getChildren("rowset").iterator(); r.hasNext();) {
				Element rowset = (Element) r.next();
				String id = rowset.getAttributeValue("id");
				// The install row supplies the focal point host for control messages and the ID
				// inserted into controlReq after the first "-l".
				if (id.equals(getORFPInstallId)) {
					Element row = rowset.getChild("row");
					String installId = row.getChildText(installIdField);
					fpHost = row.getChildText(serverNameField);
					controlReq = controlReq.replaceFirst("-l", "-l\n"
							+ installId);
				} else if (id.equals(getProcessSchedulingQuery)) {
					for (Iterator rowi = rowset.getChildren("row").iterator(); rowi
							.hasNext();) {
						Element row = (Element) rowi.next();
						String procEnabled = row.getChildText(enabledField);
						// Normally only enabled processes ("T") are recorded; in upload-only mode
						// disabled ones are recorded too, so later schedule updates cover them as
						// well.
						if (!procEnabled.equals("T") && !uploadOnly) {
							continue;
						}
						// A single enabled process is enough to require disableProcesses and a
						// later schedule restore.
						if (procEnabled.equals("T")) {
							updateProcStatus = true;
						}
						// A fresh clone is filled for each row so values from one process never
						// leak into the next one.
						Element procUpdate = (Element) updateScheduleReq.clone();
						procUpdate.setAttribute("id",
								row.getChildText(procIdField));
						Element bv;
						String bvidx;
						Element bvValueEl;
						String bvValue;
						// Each bind variable takes its value from column "B" plus its id; a
						// missing column keeps the template value, and empty text is sent as the
						// NULL_VALUE marker.
						for (Iterator bvi = procUpdate.getChild(
								"predefined-request").getChildren(
								"bind-variable").iterator(); bvi.hasNext();) {
							bv = (Element) bvi.next();
							bvidx = bindVarField
									+ bv.getAttributeValue("id");
							bvValueEl = row.getChild(bvidx);
							if (bvValueEl == null) {
								continue;
							}
							bvValue = bvValueEl.getText();
							if (bvValue == null || bvValue.length() == 0) {
								bvValue = "NULL_VALUE";
							}
							bv.setAttribute("value", bvValue);
						}
						updateScheduleReqDoc.getRootElement().addContent(
								procUpdate);
					}
				}
			}
			if (updateProcStatus) {
				disableProcesses();
			}
		} catch (Throwable t) {
			log.severe("2050037", "%s", new Object[] { "Unable to check execution conditions" }, t);
			System.err
			.println("Unable to check execution conditions");
			throw t;
		}
		// Returns true on success; failures surface only as the rethrown exception.
		return true;
	}

	private boolean disableProcesses() {
		try {
			// In upload-only mode the enabled processes point to an earlier run that left them
			// enabled, so the user must confirm before they are switched off.
			if (uploadOnly) {
				System.out
				.println("Warning: \n"
						+ "Some Performance Warehouse processes which use the truncated tables are enabled.\n"
						+ "Recent data may be lost.");
				if (!silent) {
					if (!getUserConfirmation("Do you want to continue? [Y/N] ",
							false)) {
						cleanAndExit(userCancelExitCode);
					}
				}
			}
			System.out.println("\nDisabling Performance Warehouse processes.");
			// Bind variable 1 of every recorded request becomes "F"; if that update fails, the
			// agent is not restarted.
			if (!updateProcessesSchedule("F")) {
				return false;
			}
			// Restart the ORFP agent if it is running
			String orfpStatus = executeControlReq("status");
			// The agent is restarted only when its reported status is START, and stop is sent
			// before start.
			if (orfpStatus != null && orfpStatus.equals("START")) {
				System.out.println("\nRestarting Oracle Focal Point agent.");
				executeControlReq("stop");
				executeControlReq("start");
			}
		} catch (Throwable t) {
			log.severe("2050037", "%s", new Object[] { "Unable to restart Precise for Oracle FocalPoint agent." }, t);
			System.err
			.println("Unable to restart the Precise for Oracle FocalPoint process.");
			return false;
		}
		return true;
	}

	/**
	 * Sends control comman to the Focal Point
	 * 
	 * @param action
	 *            - start, stop or status
	 * @return Agent response
	 * @throws Exception
	 */
	private String executeControlReq(String action) throws Exception {
		// Works on a copy, so controlReq keeps its "-o" placeholder for the next action; for
		// example, "status" ends up on the line after "-o".
		String reqData = controlReq.replaceFirst("-o", "-o\n" + action);
		// Sent to the in-am-control queue at the focal point host's IN address.
		ClientRequestor commReq = new ClientRequestor("in-am-control",
				"/server_n_code/" + fpHost + "/IN");
		ClientData resp = commReq.sendAndReceive(new ClientData(
				new ByteArrayInputStream(reqData.getBytes())));
		BufferedReader br = new BufferedReader(new InputStreamReader(resp
				.getReturnedInputStream()));
		try {
			String line = br.readLine();
			String status = "";
			boolean reqState = false;
			// A FAIL line throws at once; a SUCCESS line marks the reply valid; any other "+" line
			// sets the status, so "+ START" gives START and the last such line wins. Lines not
			// starting with "+" are ignored.
			while (line != null) {
				if (line.startsWith("+FAIL") || line.startsWith("+ FAIL")) {
					throw new Exception("Agent responds with status FAIL");
				}
				if (line.startsWith("+")) {
					if (line.startsWith("+SUCCESS")
							|| line.startsWith("+ SUCCESS")) {
						reqState = true;
					} else {
						status = line.substring(1).trim();
					}
				}
				line = br.readLine();
			}
			// A reply without a SUCCESS line is rejected even when a status was read.
			if (!reqState) {
				throw new Exception("Incorrect respons format.");
			}
			return status;
		} finally {
			try {
				br.close();
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Reschedules PW processes that use statemnts tables. 
	 * 
	 * @param choice - "T" reschedule all processes to the state prior to the utility execution
	 *                 "F" disable all processes enabled on entry to utility execution
	 * @return if reschedule succedded
	 */
	private boolean updateProcessesSchedule(String choice) {
		try {
			// Only bind variable "1" is changed, in every recorded request; the other bind
			// variables keep the values copied from the scheduling rows.
			for (Iterator reqi = updateScheduleReqDoc.getRootElement()
					.getChildren().iterator(); reqi.hasNext();) {
				Element req = (Element) reqi.next();
				for (Iterator bvi = req.getChild("predefined-request")
						.getChildren("bind-variable").iterator(); bvi.hasNext();) {
					Element bv = (Element) bvi.next();
					if (bv.getAttributeValue("id").equals("1")) {
						bv.setAttribute("value", choice);
						break;
					}
				}
			}
			// All process updates go to the PW focal point's pw-gui-data-retrieve service in a
			// single message.
			ClientRequestor commReq = new ClientRequestor(
					"pw-gui-data-retrieve",
					"/product_n_code/"
					+ CommunicationConsts.PRODUCTCODE_PW
					+ "/FP");
			ClientData resp = commReq.sendAndReceive(new ClientData(
					updateScheduleReqDoc));
			XmlAnswer.checkNoErrorAllLevels(resp.getReturnedXml()
					.getRootElement());
		} catch (Throwable t) {
			log.severe("2050037", "%s", new Object[] { "Unable to change PW processes schedule parameters." }, t);
			System.err
			.println("Unable to change PW processes schedule parameters.");
			return false;
		}
		return true;
	}

	/**
	 * Reschedules PW processes that use stateemnts tables and deletes temp
	 * files.
	 */
	private void cleanup() {
		try {
			// Schedules are restored when processes were disabled by this run, and always in
			// upload-only mode.
			if (updateProcStatus || uploadOnly) {
				updateProcessesSchedule("T");
			}
			// Cleared so that a later cleanAndExit does not send the restore request a second
			// time.
			updateProcStatus = false;
			// Runs after a successful import, so the export files are no longer needed.
			deleteOldDataFiles();
		} catch (Throwable t) {
			log.config("-1",
					"Failed to cleanup after dbshrink execution", null, t);
		}
	}

	/**
	 * Reschedules PW processes that use statemnts tables if truncate has not
	 * started, logs a message and exits
	 * 
	 * @param exitCode -
	 *            Reason for utility exit
	 */
	private void cleanAndExit(int exitCode) {
		// Once truncation has begun, the processes deliberately stay disabled so they cannot load
		// into half-filled tables.
		if (updateProcStatus && !uploadOnly && !truncateStarted) {
			updateProcessesSchedule("T");
		}
		if (exitCode == userCancelExitCode) {
			log.config("-1",
					"User requested cancel of the dbshrink utility.", null);
		}
		// System.exit never returns, so code after any cleanAndExit call, such as a use of a null
		// user answer, is never reached.
		System.exit(exitCode);
	}

	/**
	 * Triggers statements data shrink on the Precise for Oracle agents, or
	 * only on the agents that failed previously
	 * 
	 * @return - if update succeeded for all collector agents
	 */
	private boolean updateCollectorAgents() {
		try {
			boolean updateSuccess = true;
			// The new list is written first; the old file is replaced only after every agent has
			// been tried.
			File failedAgents = new File(newFailedAgentsFile);
			FileWriter failedAgentsWriter = new FileWriter(failedAgents);

			// With no previous failures, which covers runs without -c and -c runs with no list,
			// every Oracle instance is queried from the warehouse.
			if (failedServers.size() == 0) {
				QueriesBuilder qb = new QueriesBuilder("pw", true);
				qb.addPreDefinedRequest(getORInstances,
						getORInstances, null, null, queriesFile, null,
						null, null);
				Element res = (qb.runRequestInFocal()).getRootElement();
				XmlAnswer.checkNoErrorAllLevels(res);
				List orInstances = res.getChild("rowset").getChildren("row");
				Iterator r = orInstances.iterator();
				while (r.hasNext()) {
					Element row = (Element) r.next();
					String instance = row.getChildText("INSTANCE_NAME");
					String server = row.getChildText("SERVER_NAME");

					// The non-short-circuit &= still calls updateAgent for every remaining agent
					// after an earlier failure.
					updateSuccess &= updateAgent(server, instance,
							failedAgentsWriter);
				}
			} else {
				for (int i = 0; i < failedServers.size(); i++) {
					updateSuccess &= updateAgent(failedServers.get(i),
							failedInstances.get(i),
							failedAgentsWriter);
				}
			}
			// After the rename, failedAgentsFile lists only this run's failures; an all-success
			// run leaves it empty, so the next -c run falls back to every instance.
			failedAgentsWriter.close();
			File oldFailedAgents = new File(failedAgentsFile);
			oldFailedAgents.delete();
			failedAgents.renameTo(oldFailedAgents);
			return updateSuccess;
		} catch (Throwable t) {
			System.err
			.println("Unable to get list of Precise for Oracle Collector agents.");
			log.severe("2050037", "%s", new Object[] { "Unable to get list of Precise for Oracle Collector agents." }, t);
			return false;
		}
	}

	/**
	 * Sends a triggering message to a specific Precise for Oracle agent
	 * 
	 * @param server -
	 *            host where agent runs
	 * @param instance -
	 *            instance monitored by the agent
	 * @param failedWriter -
	 *            to store failed agents data in a file
	 * @return - if update succeeded
	 */
	private boolean updateAgent(String server, String instance,
			FileWriter failedWriter) throws IOException {
		try {
			System.out.println("\nShrinking statements data on agent "
					+ instance + " running on " + server);
			log.config("-1", "Shrinkg statements data on agent "
					+ instance + " running on " + server, null);
			// Send instance name to the agent queue
			ClientData reqIn = new ClientData(new ByteArrayInputStream(
					(instance + "\n").getBytes()));
			ClientRequestor request = new ClientRequestor(
					"or-shrink-sql-text",
					"/server_n_code/" + server + "/IN");
			ClientData reqOut = request.sendAndReceive(reqIn);
			// Read response
			BufferedReader updateState = new BufferedReader(
					new InputStreamReader(reqOut.getReturnedInputStream()));
			// "+ SUCCESS" ends the read as OK; "+ FAIL" marks failure, and the next "+" line
			// supplies the reason without its first two characters, so "+ disk full" gives "disk
			// full". A reply with none of these lines counts as OK.
			boolean updateOK = true;
			String reason = "Internal error";
			String line = updateState.readLine();
			while (line != null) {
				if (line.startsWith("+ SUCCESS")) {
					updateOK = true;
					break;
				} else if (line.startsWith("+ FAIL")) {
					updateOK = false;
				} else if (line.startsWith("+") && !updateOK) {
					reason = line.substring(2);
					break;
				}
				line = updateState.readLine();
			}
			updateState.close();
			if (!updateOK) {
				System.out.println("Failed to update " + instance + " on "
						+ server + ".\n" + reason);
				log.severe("2050037", "%s", new Object[] { "Failed to complete shrink on " + instance
						+ " running on " + server + "\n" + reason });
				// Written in the same two-line format that readConfig reads back for -c.
				failedWriter.write(server + "\n" + instance + "\n");
			}
			return updateOK;
		} catch (Throwable t) {
			System.out.println("Failed to update " + instance + " on "
					+ server);
			log.severe("2050037", "%s", new Object[] { "Failed to complete shrink on " + instance + " running on " + server }, t);
			failedWriter.write(server + "\n" + instance + "\n");
			return false;
		}
	}

	/**
	 * Computes statistics of the statements tables
	 * 
	 * @throws Throwable
	 */
	public void computeStats() throws Throwable {
		String table = "dbshrink tables";
		try {
			log.config(
					"-1",
					"Analyzing statistics for statements Performance Warehouse tables.",
					null);
			System.out
					.println("\nAnalyzing statistics for statements Performance Warehouse tables.");
			// One analyze request per table, each with the ID "calculate_stats_" plus the table
			// name, all run in a single batch.
			QueriesBuilder qb = new QueriesBuilder("pw", true);
			Hashtable params;
			// Compute statistics of each table
			for (int i = 0; i < tableList.length; i++) {
				table = tableList[i];
				params = new Hashtable();
				params.put(tableNameVar, table);
				qb.addPreDefinedRequest(analyzeStatsQuery + "_" + table,
						analyzeStatsQuery, null, null, queriesFile, null,
						params, null);
			}
			// The table variable holds the last name added, so it is not necessarily the table
			// whose request failed.
			Element res = (qb.runRequestInFocal()).getRootElement();
			XmlAnswer.checkNoErrorAllLevels(res);
		} catch (Throwable t) {
			log.severe("2000312",
					"Unable to calculate statistics for: %s.",
					new Object[] { table }, t);
			System.err
					.println("Failed to calculate statistics for statements Performance Warehouse tables.");
			throw t;
		}
	}

	/**
	 * Evaluates the size of the statements tables and shows how long the
	 * performance statistics data is preserved
	 * 
	 * @throws Throwable
	 */
	public void evaluateDBSize() throws Throwable {
		try {
			System.out.println("\nStatements tables size evaluation.");
			QueriesBuilder qb = new QueriesBuilder("pw", false);
			qb.addPreDefinedRequest(stmtCntQuery,
					stmtCntQuery, null, null, queriesFile,
					null, null, null);
			qb.addPreDefinedRequest(stmtCntAllInstancesQuery,
					stmtCntAllInstancesQuery, null, null,
					queriesFile, null, null, null);
			// tablesInVar, for example 'A', 'B', fills the table-list parameter of the size query.
			Hashtable params = new Hashtable();
			params.put(tableListVar, tablesInVar);
			qb.addPreDefinedRequest(stmtSizeQuery,
					stmtSizeQuery, null, null, queriesFile,
					null, params, null);
			qb.addPreDefinedRequest(purgeParamsQuery,
					purgeParamsQuery, null, null, queriesFile,
					null, null, null);

			// Run queries
			Element res = (qb.runRequestInFocal()).getRootElement();
			XmlAnswer.checkNoErrorAllLevels(res);

			String stmtCnt, stmtCntAllInstances = null, blocks = null, mb = null;
			String summLvl[] = null, timeToKeep[] = null, units[] = null, dataAge[] = null;
			Hashtable unitsInDays;
			Iterator rowi;
			Element row;
			QueriesBuilder dataAgeQB;
			String id;
			// Parse results of all queries
			for (Iterator r = res.getChildren("rowset").iterator(); r.hasNext();) {
				Element rowset = (Element) r.next();
				id = rowset.getAttributeValue("id");
				if (id.equals(stmtCntQuery)) {
					row = rowset.getChild("row");
					stmtCnt = row.getChildText(stmtCntField);
					// A non-numeric count throws NumberFormatException, which the catch logs and
					// rethrows.
					allStmtCnt = (Integer.parseInt(stmtCnt));
				}
				if (id.equals(stmtCntAllInstancesQuery)) {
					row = rowset.getChild("row");
					stmtCntAllInstances = row.getChildText(stmtCntField);
				}
				if (id.equals(stmtSizeQuery)) {
					row = rowset.getChild("row");
					blocks = row.getChildText(blocksField);
					mb = row.getChildText(sizeInMBField);
				}
				// Each row describes one summary level; unitsInDays maps the level name to its
				// DAYS text and becomes the parameter set of the actual-age query.
				if (id.equals(purgeParamsQuery)) {
					List rows = rowset.getChildren("row");
					summLvl = new String[rows.size()];
					timeToKeep = new String[rows.size()];
					units = new String[rows.size()];
					dataAge = new String[rows.size()];

					unitsInDays = new Hashtable();
					int idx = 0;
					for (rowi = rowset.getChildren("row").iterator(); rowi
							.hasNext(); idx++) {
						row = (Element) rowi.next();
						summLvl[idx] = row.getChildText(summLvlField);
						timeToKeep[idx] = row.getChildText(timeToKeppField);
						units[idx] = row.getChildText(unitsField);
						unitsInDays.put(summLvl[idx], (row
								.getChildText(unitInDaysField)));
					}
					// This second query runs inside the loop because its parameters come from the
					// purge rows just read.
					dataAgeQB = new QueriesBuilder("pw", true);
					dataAgeQB.addPreDefinedRequest(actualDataQuery,
							actualDataQuery, null, null, queriesFile,
							null, unitsInDays, null);
					Element dataAgeRes = (dataAgeQB.runRequestInFocal())
							.getRootElement();
					XmlAnswer.checkNoErrorAllLevels(dataAgeRes);
					// Calculate age of data in each table
					idx = 0;
					// Ages are matched to levels by row position, so the age row at index idx is
					// printed with the summary level at index idx; an empty age prints as 0.
					for (rowi = dataAgeRes.getChild("rowset").getChildren(
							"row").iterator(); rowi.hasNext(); idx++) {
						row = (Element) rowi.next();
						dataAge[idx] = row.getChildText(dataAgeField);
						if (dataAge[idx].length() == 0) {
							dataAge[idx] = "0";
						}
					}
				}

			}
			System.out.println();
			// The log entry uses "~" separators where the console output uses separate lines.
			String logMsg = "Data size evaluation results:"
					+ "~Number of distinct statement texts is " + allStmtCnt
					+ "~Number of statements collected for all instances is "
					+ stmtCntAllInstances + "~Statement tables size = " + mb
					+ "MB" + "~Statement tables used blocks = " + blocks
					+ "~Performance statistics data is preserved";
			System.out.println("Number of distinct statement texts is "
					+ allStmtCnt);
			System.out.println("Number of statements collected for all instances is "
					+ stmtCntAllInstances);
			System.out.println("Statement tables size = " + mb + "MB");
			System.out.println("Statement tables used blocks = " + blocks);
			System.out.println("Performance statistics data is preserved as follows:");
			for (int idx = 0; idx < summLvl.length; idx++) {
				System.out.println("    In " + summLvl[idx] + " tables for "
						+ timeToKeep[idx] + " " + units[idx]
						+ ", actual data age: " + dataAge[idx] + " "
						+ units[idx]);
				logMsg += "~    In " + summLvl[idx] + " tables for "
						+ timeToKeep[idx] + " " + units[idx]
						+ ", actual data age: " + dataAge[idx] + " "
						+ units[idx];
			}
			log.config("-1", logMsg, null);
		} catch (Throwable t) {
			System.err
					.println("Unable to evaluate the statements table size.");
			log.severe("2050037", "%s", new Object[] { "Unable to evailuate the statements table size." }, t);
			throw t;
		}
	}

	/**
	 * Gets from the user statements keep criteria
	 * 
	 * @throws Throwable
	 */
	private void getCriteria() throws Throwable {
		try {
			/* Read keep data criteria from the user or use the defaults */
			System.out
					.println("\nPlease define the criteria for statements to be retained in the database "
							+ "after dbshrink execution.");
			Hashtable criteria;
			// Each pass asks for the criteria and shows their impact; silent mode makes exactly
			// one pass using the defaults.
			do { /* Iterations of criteria selection and analusis */
				float recentDays = getUserInput(
						"Keep statements running for the last n days: "
								+ recentDaysDefaultStr
								+ " [q for quit, 0 for no time criteria] ",
						recentDaysDefault);
				// Zero recent days selects the no-criteria population query and suppresses the
				// later data-loss warning.
				if (recentDays == 0) { /* Keep all statements */
					evaluateImpact(null);
					noTimeCriteria  = true;
				} else { /* Keep criteria are specified */
					criteria = new Hashtable();
					criteria.put(recentDaysVar, "" + recentDays);
					// Hours become seconds in float text; for example, the default of 1 hour is
					// stored as "3600.0".
					criteria.put(tsTimeVar, ""
							+ (3600 * (getUserInput(
									"For timeslice tables keep "
											+ "statements having at least n hours of In Oracle time. : "
											+ tsTimeDefaultStr + " [q for quit] ",
									tsTimeDefault))));
					criteria.put(dTimeVar, ""
							+ (3600 * (getUserInput(
									"For daily tables keep statements having at least n "
											+ "hours of In Oracle time. : "
											+ dTimeDefaultStr + " [q for quit] ",
									dTimeDefault))));
					criteria.put(wTimeVar, ""
							+ (3600 * (getUserInput(
									"For weekly tables keep statements having at least n "
											+ "hours of In Oracle time. : "
											+ wTimeDefaultStr + " [q for quit] ",
									wTimeDefault))));
					criteria.put(mTimeVar, ""
							+ (3600 * (getUserInput(
									"For monthly tables keep statements having at least "
											+ "n hours of In Oracle time. : "
											+ mTimeDefaultStr + " [q for quit] ",
									mTimeDefault))));
					// The impact is shown before the user decides whether to redefine the
					// criteria.
					evaluateImpact(criteria);
				}
			} while (!silent
					&& getUserConfirmation(
							"\nDo you want to redefine criteria parameters? [Y/N] ",
							false));
		} catch (Throwable t) {
			log.severe("2050037", "%s", new Object[] { "Failed to get keep data criteria parameters." }, t);
			System.err
					.println("Failed to get keep data criteria parameters.");
			throw t;
		}
	}

	/**
	 * Reads float from standard input stream
	 * 
	 * @param prompt -
	 *            text shown to the user
	 * @param defaultInp -
	 *            default value to be used at silent mode or on empty input
	 * @return - read value
	 * @throws IOException
	 */
	private float getUserInput(String prompt, float defaultInp)
			throws IOException {
		while (true) {
			System.out.println();
			System.out.print(prompt);
			// In silent mode the prompt is still printed, but the default is returned without
			// reading input.
			if (silent) {
				return defaultInp;
			}
			String userAnswer = userInputReader.readLine();
			// End of input or "q" exits the program, so execution never reaches the length check
			// with a null answer.
			if (userAnswer == null || userAnswer.equalsIgnoreCase("q")) {
				cleanAndExit(userCancelExitCode);
			}
			if (userAnswer.length() == 0) {
				return defaultInp;
			}
			// Negative or non-numeric input, such as "-1" or "abc", prints an error and asks
			// again; "2.5" is accepted.
			try {
				// Accept only non-negative numbers
				float res = Float.parseFloat(userAnswer);
				if (res >= 0) {
					return res;
				}
			} catch (NumberFormatException ne) {
			}
			System.out.println("    Please specify valid input.");
		}
	}

	/**
	 * Reads string from standard input stream
	 * 
	 * @param prompt -
	 *            text shown to the user
	 * @param defaultInp -
	 *            default value to be used at silent mode or on empty input
	 * @return - read value
	 * @throws IOException
	 */
	private String getUserInput(String prompt, String defaultInp)
			throws IOException {
		System.out.println();
		System.out.print(prompt);
		// Unlike the float version there is no validation and no retry; any non-empty text is
		// returned as typed.
		if (silent) {
			return defaultInp;
		}
		String userAnswer = userInputReader.readLine();
		if (userAnswer == null || userAnswer.equalsIgnoreCase("q")) {
			cleanAndExit(userCancelExitCode);
		}
		if (userAnswer.length() == 0) {
			return defaultInp;
		} else {
			return userAnswer;
		}
	}

	/**
	 * Reads Y or N from standard input stream
	 * 
	 * @param prompt -
	 *            text shown to the user
	 * @param defVal -
	 *            value returned for empty or unrecognized input
	 * @return - true if read value is Y or Yes
	 * @throws IOException
	 */
	private boolean getUserConfirmation(String prompt, boolean defVal)
			throws IOException {
		// There is no silent shortcut here; every caller reaches this prompt only when silent is
		// false.
		System.out.print(prompt);
		String userAnswer = userInputReader.readLine();
		if (userAnswer == null || userAnswer.equalsIgnoreCase("q")) {
			cleanAndExit(userCancelExitCode);
		}
		// The comparison ignores case, so "Y", "yes" and "YES" all confirm.
		if ((userAnswer.equalsIgnoreCase("y")
				|| userAnswer.equalsIgnoreCase("yes"))) {
			return true;
		} else if (userAnswer.equalsIgnoreCase("n")
				|| userAnswer.equalsIgnoreCase("no")) {
			return false;
		}
		return defVal; // enter and any other input return the default value
	}

	/**
	 * Evaluates the impact of dbshrink with specific criteria by copying the
	 * Ids of performance statements to a dedicated staging table and
	 * reporting the percentage of statements to be purged
	 * 
	 * @param criteria -
	 *            user defined or defaults, if null keep all data
	 * @throws Throwable
	 */
	private void evaluateImpact(Hashtable criteria) throws Throwable {
		try {
			log.config("-1",
					"\nEvaluating dbshrink impact with selected criteria "
							+ criteria, null);
			System.out.println("Evaluating impact. This may take a few minutes.");
			QueriesBuilder qb = new QueriesBuilder("pw", true);
			// The three requests run in order in one batch: clear the staging table, fill it with
			// the IDs to keep, then count them.
			qb.addPreDefinedRequest(truncKeepStmtTableQuery,
					truncKeepStmtTableQuery, null, null, queriesFile,
					null, null, null);
			if (criteria == null) {
				qb.addPreDefinedRequest(populateKeepStmtTableNoCriteriaQuery,
						populateKeepStmtTableNoCriteriaQuery, null, null, queriesFile,
						null, null, null);
			} else {
				qb.addPreDefinedRequest(populateKeepStmtTableQuery,
						populateKeepStmtTableQuery, null, null, queriesFile,
						null, criteria, null);
			}	
			qb.addPreDefinedRequest(keptStmtCntQuery,
					keptStmtCntQuery, null, null, queriesFile,
					null, null, null);
			// Run queries
			Element res = (qb.runRequestInFocal()).getRootElement();
			XmlAnswer.checkNoErrorAllLevels(res);
			// Parse results
			String id;
			for (Iterator r = res.getChildren("rowset").iterator(); r.hasNext();) {
				Element rowset = (Element) r.next();
				id = rowset.getAttributeValue("id");
				if (id.equals(keptStmtCntQuery)) {
					Element row = rowset.getChild("row");
					String stmtCnt = row.getChildText(stmtCntField);
					String allInstancesCnt = row
							.getChildText("STMT_INST_CNT");
					// The division is integer, so 250 kept of 1000 gives 75% and 333 kept of 1000
					// gives 66%; an allStmtCnt of 0 throws ArithmeticException, which the catch
					// logs and rethrows.
					int purgeStmtPct = ((allStmtCnt - Integer
							.parseInt(stmtCnt)) * 100)
							/ allStmtCnt;
					log.config("-1", "The utility will keep "
							+ stmtCnt + " of " + allStmtCnt
							+ ", all instances statement count = "
							+ allInstancesCnt + ", " + purgeStmtPct
							+ "% will be purged.", null);
					System.out.println("\nThe database shrink utility purges about "
							+ purgeStmtPct + "% of statements data using the "
							+ "specified criteria.");
				}
			}
		} catch (Throwable t) {
			log.severe("2050037", "%s",  new Object[] { "Unable to evaluate keep criteria impact." }, t);
			System.err.println("Unable to evaluate dbshrink impact.");
			throw t;
		}
	}

	/**
	 * Rebuilds tables by exporting to files the data to be preserved in the
	 * tables than truncating the tables and importing the previously exported
	 * data.
	 * 
	 * @throws Throwable
	 */
	private void doShrink() throws Throwable {
		File exportDir = null;
		String exportDirName = null;
		// The user is asked repeatedly until the folder exists; in silent mode a missing folder
		// ends the run with an exception.
		do {
			// Ask for the export directory until it exists
			exportDirName = getUserInput(
					"Please specify the location of export data: "
							+ exportDataFolderName + " [q for quit] ",
					exportDataFolderName);
			exportDir = new File(exportDirName);
			if (!exportDir.exists()) {
				System.err.println("Export data folder " + exportDirName
						+ " does not exist.");
				if (silent) {
					throw new Exception("Export data folder " + exportDirName
							+ " does not exist.");
				}
				// The answer is ignored; this only pauses so the user can create the folder before
				// it is checked again.
				getUserConfirmation(
						"Create the folder and click <ENTER> to "
						+ "continue. [q for quit]", true);
			}
		} while (!exportDir.exists());
		// A dbshrink_export subfolder is used; for example, /data becomes /data/dbshrink_export/,
		// which doUnload creates if it is missing.
		exportDataFolderName = exportDirName + "/dbshrink_export/";
		exportDataFolder = new File(exportDataFolderName);
		log.config("-1", "Export data location " + exportDataFolderName,
				null);
		
		// Upload-only runs skip the export and import the files left in the folder by an earlier
		// run.
		if (!uploadOnly) {
			System.out.println("\nStarting database shrink. This may take a long time.");
			if (!noTimeCriteria) {
				System.out.println("\nCaution:");
				System.out.println("The dbshrink utility is going to delete SQL statements data which have insignificant In Oracle time.");
				System.out.println("Performance details of these statements will not be available.");
				if (!silent) {
					if (!getUserConfirmation(
							"Dou you want to continue? [Y/N] ", false)) {
						cleanAndExit(userCancelExitCode);
					}
				}
			}
			doUnload();
		}
		doUpload();
	}

	/**
	 * Exports to files the data to be preserved in the statements tables
	 * 
	 * @throws Throwable
	 */
	private void doUnload() throws Throwable {
		// Tracks the current table so the log names the table whose export failed.
		String tableName = "statements tables";
		try {
			log.config("-1", "Starting data export.", null);
			System.out.println("\nStarting data export");
			// Files from earlier runs are removed first so they are not imported alongside the
			// fresh export.
			deleteOldDataFiles();
			if (!exportDataFolder.exists()) {
				exportDataFolder.mkdir();
			}
			// The export path is set once on the generic request; its id and name are then
			// rewritten for each table.
			Element queryElement = unloadQueries.getRootElement().getChild(
					"predefined-request");

			(queryElement.getChild("meta-data").getChild("path"))
					.setAttribute("value", exportDataFolderName);
			// Run export for each of statements tables
			for (int i = 0; i < tableList.length; i++) {
				tableName = tableList[i];
				System.out.println("\nExporting data from table " + tableName);
				ByteArrayOutputStream res = new ByteArrayOutputStream();
				if (specialUnloadQueries.containsKey(tableName)) {
					Document specfialQuery = specialUnloadQueries
							.get(tableName);
					(specfialQuery.getRootElement().getChild(
							"predefined-request").getChild("meta-data")
							.getChild("path")).setAttribute("value",
									exportDataFolderName);
					// The handler runs the unload request and writes its XML answer into res,
					// which is parsed below.
					new QueriesHandler(
							specfialQuery,
							res, null);
				} else {
					queryElement.setAttribute("id", tableName);
					queryElement.setAttribute("name", tableName
							+ unloadQuerySuffix);
					new QueriesHandler(
							unloadQueries, res,
							null);
				}
				Element xmlRes = (new SAXBuilder()
				.build(new ByteArrayInputStream(res.toByteArray())))
				.getRootElement();
				XmlAnswer.checkNoErrorAllLevels(xmlRes);
				// The affected-rows count of the answer is reported as the number of exported
				// records.
				String exportedRecords = xmlRes.getChild("rowset").getChild(
				"rowset-info").getChildText("affected-rows");
				System.out
				.println("Number of records exported from table "
						+ tableName + " = " + exportedRecords);
				log.config("-1",
						"Number of records exported from table " + tableName
						+ " = " + exportedRecords, null);
			}
			System.out.println("\nData export successfully completed.");
		} catch (Throwable t) {
			log.severe("2000047",
							"Unable to export table:%s.",
									new Object[] { tableName }, t);
			throw t;
		}
	}

	/**
	 * Truncates tables in Performance Warehouse and loads data from export
	 * files
	 * 
	 * @throws Throwable
	 */
	private void doUpload() throws Throwable {
		// Read a list of files to be loaded
		Hashtable<String, ArrayList<String>> tableFiles = new Hashtable<String, ArrayList<String>>();
		String[] fileNames = exportDataFolder.list();
		// Interactively the user may stop here before anything is truncated; in silent mode the
		// run goes on and the tables are truncated with nothing to reload.
		if (fileNames.length == 0) {
			System.out.println("No data files were found in the export directory.");
			if (!silent) {
				if (!getUserConfirmation(
						"Do you want to continue? [Y/N] ", false)) {
					return;
				}
			}
		}
		// Sorting is by name as text, so a file ending in _10 loads before one ending in _2.
		Arrays.sort(fileNames);
		for (int i = 0; i < fileNames.length; i++) {
			String file = fileNames[i];
			// Files are grouped by the text before their last underscore, so X_Y_3 belongs to
			// table X_Y; names without an underscore are skipped.
			int idx = file.lastIndexOf('_');
			if (idx != -1) {
				String tabName = file.substring(0, idx);
				ArrayList tabFiles = tableFiles.get(tabName);
				if (tabFiles == null) {
					tabFiles = new ArrayList();
					tableFiles.put(tabName, tabFiles);
				}
				tabFiles.add(file);
			}
		}
		// Turn off Foreign Key constraints
		alterForeignKeyConstraints("DISABLE");

		// From this point an abort leaves the processes disabled
		truncateStarted = true;

		// Truncate tables
		// the failed agents file is removed before truncating
		new File(failedAgentsFile).delete();
		log.config("-1", "Starting tables data truncate.", null);
		System.out.println("\nStarting tables data truncate.");
		QueriesBuilder qb = new QueriesBuilder("pw", true);
		Element res;
		// Tables are truncated in reverse configuration order, all in one batch.
		for (int i = (tableList.length - 1); i >= 0; i--) {
			String tabName = tableList[i];
			Hashtable params = new Hashtable();
			params.put(tableNameVar, tabName);
			qb.addPreDefinedRequest(truncTableQuery
					+ "_" + tabName,
					truncTableQuery, null, null,
					queriesFile, null, params, null);
		}
		res = (qb.runRequestInFocal()).getRootElement();
		XmlAnswer.checkNoErrorAllLevels(res);

		// Turn on Foregin Key constraints
		alterForeignKeyConstraints("ENABLE");

		// import tables data
		log.config("-1", "Starting data import.", null);
		System.out.println("\nStarting data import.");
		ByteArrayOutputStream importRes;
		for (int i = 0; i < tableList.length; i++) {
			String tabName = tableList[i];
			ArrayList tabFiles = (ArrayList) tableFiles.get(tabName);
			System.out
			.println("Uploading data to table " + tabName);
			log
			.config("-1",
									"Uploading data to table " + tabName,
											null);
			// A table with no export files is only logged and stays empty.
			if (tabFiles == null) {
				log.config("-1",
						"Not found files for table " + tabName, null);
			} else {
				log.config("-1", "Found "
						+ tabFiles.size() + " files for table " + tabName,
						null);
				for (Iterator f = tabFiles.iterator(); f.hasNext();) {
					String file = (String) f.next();
					log.config("-1",
							"Processing file " + file, null);
					importRes = new ByteArrayOutputStream();
					new LoadHandler(
							exportDataFolderName + "/" + file, importRes, true);
					Element xmlRes = (new SAXBuilder()
					.build(new ByteArrayInputStream(importRes
							.toByteArray()))).getRootElement();
					XmlAnswer.checkNoErrorAllLevels(xmlRes);
				}
			}
		}
		System.out.println("\nData import successfully completed.");
		log.config("-1", "Data import successfully completed.", null);
		// Reached only after every file imported without error; until then a failure leaves the
		// recovery path active.
		truncateStarted = false;
	}

	/**
	 * 1. Reads a list of all Foreign Key (FK) constraints related to statements
	 * tables 2. Enables/disables all foregin key constraints
	 * 
	 * @param state -
	 *            new state to enable/disable
	 * @throws Throwable
	 */
	private void alterForeignKeyConstraints(String state) throws Throwable {
		String constraintName = "foreign key";
		try {
			QueriesBuilder qb = new QueriesBuilder("pw", true);
			Hashtable params;
			// Get a list of all FK constraints on the statements tables
			params = new Hashtable();
			params.put(tableListVar, tablesInVar);
			qb.addPreDefinedRequest(getConstraintsQuery,
					getConstraintsQuery, null, null, queriesFile,
					null, params, null);
			Element resp = (qb.runRequestInFocal()).getRootElement();
			XmlAnswer.checkNoErrorAllLevels(resp);

			// A new builder holds one alter request per constraint, with the constraint name in
			// the ID so each ID is unique.
			qb = new QueriesBuilder("pw", false);
			// Add queries to change constraint state
			for (Iterator rowi = (resp.getChild("rowset")).getChildren("row")
					.iterator(); rowi.hasNext();) {
				Element row = (Element) rowi.next();
				Hashtable alterParams = new Hashtable();
				alterParams.put(stateVar, state);
				constraintName = row.getChildText("CONSTRAINT_NAME");
				alterParams.put(tableNameVar, row
						.getChildText("TABLE_NAME"));
				alterParams.put(constraintNameVar, constraintName);
				qb.addPreDefinedRequest(
						alterConstraintQuery + "_" + constraintName,
						alterConstraintQuery, null, null, queriesFile,
						null, alterParams, null);
			}

			resp = (qb.runRequestInFocal()).getRootElement();
			XmlAnswer.checkNoErrorAllLevels(resp);
		} catch (Throwable t) {
			log.severe("2050037", "%s",
					new Object[] { "Unable to " + state.toLowerCase(Locale.ENGLISH)
						+ " constraint " + constraintName }, t);
			System.err.println("Unable to " + state.toLowerCase(Locale.ENGLISH)
					+ " constraint " + constraintName);
			throw t;
		}
	}

	/**
	 * Deletes only the files directly inside the export folder; before doShrink sets the folder
	 * this does nothing.
	 */
	private void deleteOldDataFiles() {
		if (exportDataFolder != null && exportDataFolder.exists()) {
			File[] oldFiles = exportDataFolder.listFiles();
			for (int i = 0; i < oldFiles.length; i++) {
				oldFiles[i].delete();
			}
		}

	}

	@Override
	public void run() {
		try {
			log.config("-1", "Starting dbshrink utility execution"
					+ (silent ? " in unattendant mode" : "")
					+ (uploadOnly ? " for upload only." : "."), null);
			// Configuration must be loaded first because every later step depends on it.
			readConfig();
			if (!collectorUpdateOnly && !uploadOnly && !silent) {
				System.out.println("\nCaution:");
				System.out
						.println("The dbshrink utility rebuilds Performance Warehouse tables "
								+ "that store SQL statements related data.");
				System.out
						.println("Backup your Performance Warehouse database before starting.");
				System.out
						.println("Some periodic processes that load data to the statements tables "
								+ "are stopped during the utility execution.");
				System.out
						.println("The I3 GUI functions normally during utility execution as usual but some "
								+ "performance data will not be available.");
				getUserConfirmation("Click <ENTER> to continue. "
						+ "[q for quit] ", true);
			}

			// With -c only the agent update below runs; this also holds when -u is given as well.
			if (!collectorUpdateOnly) {
				if (!checkRunConditions()) {
					System.err
							.println("Failed to start dbshrink utility execution, "
									+ "check oracle.utils.dbshrink.log file for more information.");
					System.exit(conditionInvalidExitCode);
				}
				// Upload-only runs skip the size evaluation and the criteria, and reuse the files
				// from an earlier export.
				if (!uploadOnly) {
					evaluateDBSize();
					getCriteria();
				}
				// If the import succeeds, cleanup restores the process schedules and deletes the
				// export files before the agents are contacted.
				doShrink();
				cleanup();
			}

			if (!updateCollectorAgents()) {
				System.err
						.println("Failed to complete dbshrink utility execution, "
								+ "check oracle.utils.dbshrink.log file for more information.");
				System.err
						.println("Some Precise for Oracle collector agents failed "
								+ "to update their configuration.");
				System.err.println("Retry the utility execution with "
						+ "-c flag after the problem is resolved.");
				// This exits directly; in a full run the schedules were already restored by
				// cleanup.
				System.exit(failureExitCode);
			} else {
				System.out.println("\nPlease make sure that all Precise for "
						+ "Oracle agents are up and running. \nRestart "
						+ "stopped or failed agents via AdminPoint.");
			}
			log.config("-1", "Finished dbshrink utility execution.",
					null);
		} catch (Throwable t) {
			log.severe("2050037", "%s", new Object[] { "Failed to execute dbshrink utility." }, t);
			System.err
					.println("Failed to complete dbshrink utility execution, "
							+ "check oracle.utils.dbshrink.log file for more information.");
			// Because truncateStarted is still true, the cleanAndExit call below leaves the
			// processes disabled.
			if (truncateStarted) {
				System.err
						.println("The Performance Warehouse database tables contain "
								+ "inconsistent data.");
				System.err
						.println("Retry the utility execution with -u "
								+ "flag after the problem is resolved.");
				System.err
						.println("Do not start performance data load "
								+ "and explain statements Performance Warehouse "
								+ "processes before the data recovery.");
			}
			cleanAndExit(failureExitCode);
		}
	}
	/**
	 * Exits with 1, the same value as userCancelExitCode.
	 */
	public static void usage() {
		System.out.println("Usage: dbshrink [-s] [-u|-c]");
		System.out
				.println("\t-s\tunattended mode, no user input required");
		System.out
				.println("\t-u\tupload data only, used only when the previous "
						+ "execution of dbshrink failed at data import phase");
		System.out
				.println("\t-c\tclean statement data on collector agents");
		System.exit(1);
	}

	/**
	 * More than two arguments or any unknown flag prints the usage text and exits; repeated flags
	 * are accepted.
	 */
	public static void main(String[] args) {
		boolean silent = false;
		boolean uploadOnly = false;
		boolean collectorUpdateOnly = false;
		if (args.length > 0) {
			if (args.length > 2) {
				usage();
			}
			for (int i = 0; i < args.length; i++) {
				if (args[i].equals("-s")) {
					silent = true;
				} else if (args[i].equals("-u")) {
					uploadOnly = true;
				} else if (args[i].equals("-c")) {
					collectorUpdateOnly = true;
				} else {
					usage();
				}
			}
		}
		// The work runs on a new thread in the logging thread group; main returns at once, and the
		// JVM keeps running until that thread ends or calls System.exit.
		ThreadGroup logTG = new LogThreadGroupExtension("oracle.utils.dbshrink");
		DBShrink dbSrink = new DBShrink(silent, uploadOnly,
				collectorUpdateOnly);
		(new Thread(logTG, dbSrink)).start();
	}
}
