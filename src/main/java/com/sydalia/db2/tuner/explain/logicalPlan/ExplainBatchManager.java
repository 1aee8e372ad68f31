package com.sydalia.db2.tuner.explain.logicalPlan;

import com.sydalia.db.dblayer.RowSet;
import com.sydalia.db.dblayer.batch.SQLStatement;
import com.sydalia.db2.tuner.explain.util.ExplainException;
import com.sydalia.db2.tuner.util.RegistryManager;
import com.sydalia.db2.tuner.util.StatementManager;
import com.sydalia.db2.tuner.util.TunerErrorCodes;
import com.sydalia.db2.tuner.util.TunerLogger;
import com.sydalia.db2.tuner.util.TunerLoggerManager;
import com.sydalia.shared.loader.LoadBuilder;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.time.PsDateFormat;

import java.util.ArrayList;
import java.util.Date;

import org.jdom.Element;

/**
 * 
 * Class for processing 'batch' statements during explain.
 */

public class ExplainBatchManager implements ServerClassInterface {

	/**
	 * Object to manage the explain of a single statement.
	 */
	private ExplainManager m_explainManager;

	/**
	 * Manager of connection to a DB2 data base.
	 */
	private DB2ConnectionManager m_db2ConnMgr;

	/**
	 * Used for keeping the statement hash values which were read from the PW,
	 * and their number.
	 */
	private ArrayList<Long> m_statementsHVArray;

	/**
	 * The phase that we currently running explain.
	 */
	private static final String EXPLAIN = "explain";

	/**
	 * The query to get the statements which are the population for the explain.
	 */
	private static final String COLLECT_TOP_N_STATEMENTS = "collect_top_n_statements";

	/**
	 * Default value for the number of days which need to be pass before
	 * re-explain
	 */
	private static final int defaultNumberOfDaysBeforeReExplain = 14;
	/**
	 * Default value for never explain statement
	 */
	private static final int neverExplainedStatementDefaultValue = 120;

	/**
	 * Default number of maximum statement failures.
	 */
	public static final int defaultMaxFailures = 100;

	/**
	 * 
	 * Constructor. Gets a specific DB2 connection to use for the batch.
	 * 
	 * @param instanceFromPoolXML
	 *            - the DB2 connection details of an instance in the cluster.
	 * @throws ExplainException
	 */
	private ExplainBatchManager(String instanceFromPoolXML)
			throws ExplainException {

		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST,
				"In ExplainBatchManager()");
		// The second argument is passed as true for every batch manager; connection failures
		// surface here as ExplainException, which batchExplainCallLogic catches to move on to the
		// next cluster instance.
		m_db2ConnMgr = new DB2ConnectionManager(instanceFromPoolXML, true);
	}

	/**
	 * Default constructor.
	 */
	public ExplainBatchManager() {
	}

	/**
	 * 
	 * Retrieves the statement hash values of the statements need to be
	 * re-explain according to the parameters provided in the request.
	 * 
	 * @param clusterID
	 *            - cluster ID
	 * @param topStatementsToExplain
	 *            - the maximum statements to be explained.
	 * @param numberOfDaysBeforeReExplain
	 *            - number of days from the last explain before a statement may
	 *            be explained again.
	 * @param neverExplainedStatementDefault
	 *            - value used for statements that were never explained.
	 * @return the number of statements to be explained
	 * @throws ExplainException
	 */
	private Integer selectStatementsPopulation(int clusterID,
			int topStatementsToExplain, int numberOfDaysBeforeReExplain,
			int neverExplainedStatementDefault) throws ExplainException {

		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST,
				"In selectStatementsPopulation()");
		Integer numberOfStatementsFound;
		// Rebuilt on every call, so the list always holds only the population of the latest query;
		// batchExplain iterates it by index afterwards.
		m_statementsHVArray = new ArrayList<Long>();
		TunerLogger logger = TunerLoggerManager.getInstance();
		// Bind order must match the placeholders of the named query: cluster, days before
		// re-explain, top N, then the never-explained default.
		Object[] statementBindVariables = new Object[4];
		statementBindVariables[0] = clusterID;
		statementBindVariables[1] = numberOfDaysBeforeReExplain;
		statementBindVariables[2] = topStatementsToExplain;
		statementBindVariables[3] = neverExplainedStatementDefault;


		try {
			SQLStatement sqlStatement = StatementManager.getSQLStatement(
					COLLECT_TOP_N_STATEMENTS, EXPLAIN);
			RowSet rowSet = sqlStatement.execute(m_db2ConnMgr
					.getPWConnection(), null, statementBindVariables, true);
			while (rowSet.next()) {
				Long statementHV = new Long(
						rowSet.getLong("UDSM_STATEMENT_HV"));
				m_statementsHVArray.add(statementHV);
			}
			// Zero rows is not an error: the caller returns early without opening the explain loop
			// or parsing the start time.
			numberOfStatementsFound = new Integer(m_statementsHVArray.size());
			if (numberOfStatementsFound.intValue() == 0) {// there are no
				// statements to
				// explain
				logger.log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST,
						"There are no statements to explain");
				return numberOfStatementsFound;
			}
		} catch (Exception e) {
			logger.log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "Print stack trace "
							+ e.getStackTrace().toString(), e);
			throw new ExplainException("Failed to get statements population",
					TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
		}

		logger.log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "There are "
						+ numberOfStatementsFound + " statements to explain");
		return numberOfStatementsFound;
	}

	/**
	 * Retrieves the statement hash values that need to be explained or
	 * re-explained, and adds or updates their explain data.
	 * 
	 * @param clusterID
	 *            - cluster ID
	 * @param statementFailuresThreshold
	 * @return the number of statements to be explained
	 * @throws ExplainException
	 */
	public Integer batchExplain(int clusterID, int numberOfStatements,
			int statementFailuresThreshold, int explainTimeout,
			int numberOfDaysBeforeReExplain, int neverExplainedStatementDefault)
			throws ExplainException {

		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In batchExplain()");
		m_explainManager = new ExplainManager();
		Date currentExplainProcessTime;
		Date startExplainProcessTime;
		// Fills m_statementsHVArray as a side effect; the loop below depends on it being populated
		// first.
		Integer statementsFound = selectStatementsPopulation(clusterID,
				numberOfStatements, numberOfDaysBeforeReExplain,
				neverExplainedStatementDefault);
		if (statementsFound.intValue() == 0) { // there are no statements to
			// explain
			return statementsFound;
		}
		int countOfFailures = 0;

		try {
			// Both times start equal, so the loop condition holds on the first pass even with a
			// timeout of zero.
			startExplainProcessTime = currentExplainProcessTime = PsDateFormat
					.parse(PsDateFormat
							.formatGMT(System.currentTimeMillis()));
		} catch (Exception e) {
			throw new ExplainException("Failed to get explain time",
					TunerErrorCodes.EC_DB2_ERROR_DURING_DB2_EXPLAIN, e);
		}
		// explainTimeout is in minutes
		for (int i = 0; i < m_statementsHVArray.size()
				&& countOfFailures < statementFailuresThreshold
				&& startExplainProcessTime.getTime() >= currentExplainProcessTime
						.getTime()
						- explainTimeout
						* 60
						* 1000; i++) {

			try {
				m_explainManager
						.doExplain(m_statementsHVArray.get(i).longValue(),
								clusterID, m_db2ConnMgr, EXPLAIN);
			} catch (ExplainException e) {
				TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST,
						"Failed to commit statement hv = "
								+ m_statementsHVArray.get(i) + "\n"
								+ e.getDebugMessage() + "\n" + e.getMessage()
								+ "\n" + e.getCause());
				// Only ExplainException counts toward the threshold; any other exception aborts
				// the whole batch at once.
				countOfFailures++;
			} catch (Exception e) {
				TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST,
						"Exception raised in the doExplain function \n"
								+ e.getStackTrace().toString(), e);
				throw new ExplainException("Failed to explain statement",
						TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
			}

			try {
				// Refreshed after each statement so the next loop test sees the elapsed time,
				// including time spent on a failed statement.
				currentExplainProcessTime = PsDateFormat
						.parse(PsDateFormat.formatGMT(System
								.currentTimeMillis()));
			} catch (Exception e) {
				TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST,
						"Failed to get explain time");
				throw new ExplainException("Failed to get explain time",
						TunerErrorCodes.EC_DB2_ERROR_DURING_DB2_EXPLAIN, e);
			}
		}

		// Repeats the loop's timeout test so a run that ended because of time is reported as an
		// abort, not a success. Connections are not released here; the finally block in
		// batchExplainCallLogic releases them.
		if (startExplainProcessTime.getTime() < currentExplainProcessTime
				.getTime()
				- explainTimeout
				* 60
				* 1000) {

			TunerLoggerManager
					.getInstance()
					.log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST,
							"The Explain proces has been aborted because its timeout threshold has been reached");

			throw new ExplainException(
					"The Explain proces has been aborted because its timeout threshold has been reached.",
					TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR);
		}
		// Equality is enough because the counter rises by one and the loop stops as soon as it
		// reaches the threshold.
		if (countOfFailures == statementFailuresThreshold) {

			m_db2ConnMgr.releaseConnections();
			throw new ExplainException(
					"Aborting the Explain process since the number of failing statements has reach its threshold",
					TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR);
		}
		m_db2ConnMgr.releaseConnections();
		return statementsFound;
	}

	/**
	 * Default Method, invoked by the Tuner invoker.
	 * 
	 * @see com.sydalia.shared.util.communication.ServerClassInterface#serverClassFunction(com.sydalia.shared.util.communication.ServerClassDataInterface)
	 */
	public void serverClassFunction(ServerClassDataInterface data)
			throws Exception {

		Element tunerInfo = data.getXml().getRootElement();
		LoadBuilder loader = new LoadBuilder(data.getOutputStream());
		try {
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST,
					"In serverClassFunction()");
			// Every failure, including parse errors and unchecked throwables, is turned into error
			// 999 in the response, so the caller receives no exception.
			batchExplainCall(tunerInfo, loader);
		} catch (Throwable e) {

			String errorMessageText = e.getMessage();
			loader.addErrorToResponse(999, errorMessageText);
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_INFO, errorMessageText, e);
			return;
		} finally {
			// Runs on both success and error paths so the response, or the error written into it,
			// always reaches the output stream.
			loader.flushStream();
		}
	}

	/**
	 * processing the request and pass it to the machine that need to do the
	 * explain for.
	 * 
	 * @param tunerInfo
	 *            - Request
	 * @param loader
	 *            - the response xml.
	 * @throws ExplainException
	 * @throws Exception
	 * 
	 */
	private static void batchExplainCall(Element tunerInfo, LoadBuilder loader)
			throws ExplainException, Exception {

		int instanceID;
		String instanceName, hostName;
		int clusterID, explainTimeout, maxStatements, maxStatementFailureLimit;
		try {
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST,
					"In batchExplainCall()");
			instanceID = Integer.parseInt(tunerInfo
					.getChildText("INSTANCE-ID"));
			instanceName = tunerInfo.getChildText("SID-NAME");
			hostName = tunerInfo.getChildText("HOST-NAME");
			clusterID = Integer.parseInt(tunerInfo
					.getChildText("CLUSTER-ID"));

			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER,
					"Running on " + instanceName + "(" + instanceID + ") "
							+ hostName);

			// These values are XML attributes, while the identifiers above are child elements. A
			// missing attribute or a non-numeric value is rethrown as ExplainException 32503.
			explainTimeout = Integer.parseInt(tunerInfo.getAttribute(
					"EXPLAIN-TIMEOUT").getValue());
			maxStatements = Integer.parseInt(tunerInfo.getAttribute(
					"STATEMENTS-NUM-DB2").getValue());
			maxStatementFailureLimit = Integer.parseInt(tunerInfo
					.getAttribute("STMT-FAILURE-LIMIT").getValue());

			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER,
					"Requests parameters: explain timeout = " + explainTimeout
							+ ", max statements = " + maxStatements
							+ ", max statements "
							+ "failure limit = " + maxStatementFailureLimit);
		} catch (Exception e) {
			throw new ExplainException("Unable to get batch explain "
					+ "pw request parameters", TunerErrorCodes.EC_DB2_ERROR_DURING_DB2_EXPLAIN, e);
		}

		batchExplainCallLogic(clusterID, instanceID, instanceName, hostName,
				explainTimeout, maxStatements, maxStatementFailureLimit, loader);

	}

	/**
	 * 
	 * According to logical clusterID passed in the request chooses an instance
	 * belong to the cluster.
	 * 
	 * @param clusterID
	 *            - logical cluster id
	 * @param instanceID
	 * @param instanceName
	 * @param hostName
	 * @param explainTimeout
	 * @param numberOfStatements
	 * @param maxStatementFailureLimit
	 * @param loader
	 *            - in this case the loader constructed in a way that expects an
	 *            XML
	 * @throws ExplainException
	 */
	private static void batchExplainCallLogic(int clusterID, int instanceID,
			String instanceName, String hostName, int explainTimeout,
			int numberOfStatements, int maxStatementFailureLimit,
			LoadBuilder loader)
			throws ExplainException {

		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER,
				"*** EXPLAIN BATCH PROCESS START (instance name:"
						+ instanceName + ") ***");
		ExplainBatchManager explainBatchManager = null;
		boolean success = false;
		int maxAllowedFails = maxStatementFailureLimit;
		// A zero or negative limit would stop the loop before the first statement, so it is
		// replaced by defaultMaxFailures, which is 100.
		if (maxAllowedFails <= 0) {
			maxAllowedFails = defaultMaxFailures;
		}
		int numberOfDaysBeforeReExplain;
		try {
			// A registry failure does not abort the batch; the default of 14 days is used instead.
			numberOfDaysBeforeReExplain = RegistryManager.getInstance()
					.getNumberOfDaysBeforeReExplain();
		} catch (ExplainException e) {
			numberOfDaysBeforeReExplain = defaultNumberOfDaysBeforeReExplain;
			// fall back to the default value and log the error
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_INFO,
					e.getDebugMessage() + "\n" + e.getMessage() + "\n"
							+ e.getCause());

		}
		int neverExplainedStatementDefault;
		try {
			// As above, a registry failure falls back to the default of 120.
			neverExplainedStatementDefault = RegistryManager.getInstance()
					.getNeverExplainedStatementDefault();
		} catch (ExplainException e) {
			neverExplainedStatementDefault = neverExplainedStatementDefaultValue;
			// fall back to the default value and log the error
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_INFO,
					e.getDebugMessage() + "\n" + e.getMessage() + "\n"
							+ e.getCause());

		}

		ArrayList<String> connectionArray = ClusterManager
				.getClusterInstances(clusterID);

		// Tries the cluster instances in order and stops at the first whose constructor succeeds.
		// A constructor failure on the last instance is rethrown.
		for (int i = 0; (i < connectionArray.size()) && (!success); i++) {
			try {
				explainBatchManager = new ExplainBatchManager(connectionArray
						.get(i));
			} catch (ExplainException e) { // failing on connecting the
				// instance
				TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST,
						e.getDebugMessage() + "\n" + e.getMessage() + "\n"
								+ e.getCause());
				if (i == (connectionArray.size() - 1)) {// it is the last
					// connection in the
					// managed cluster
					TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_INFO,
							e.getDebugMessage() + "\n" + e.getMessage() + "\n"
									+ e.getCause());
					// explainBatchManager is non-null here only when it still holds the manager
					// from an earlier iteration.
					if (explainBatchManager != null) {
						if (explainBatchManager.m_db2ConnMgr != null) {

							explainBatchManager.m_db2ConnMgr
									.releaseConnections();
						}

					}
					throw e;
				}
			}
			if (explainBatchManager != null) {
				success = true;
			}
		}

		try {
			// If connectionArray is empty the loop never runs, explainBatchManager stays null, and
			// this line fails with a NullPointerException.
			explainBatchManager.batchExplain(clusterID, numberOfStatements,
					maxAllowedFails, explainTimeout,
					numberOfDaysBeforeReExplain,
					neverExplainedStatementDefault);
		} catch (ExplainException e) {
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST,
					e.getMessage() + "\n" + e.getStackTrace());
			throw e;
		} finally {
			// Runs on both success and error paths. batchExplain may already have released these
			// connections, so releasing them again must be allowed.
			explainBatchManager.m_db2ConnMgr.releaseConnections();
		}

		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER,
				"*** EXPLAIN BATCH PROCESS FINISHED (instance name:"
						+ instanceName + ")***");

	}
}
