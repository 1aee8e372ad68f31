/*
 * Writes an explained or virtual access plan into the PW tables. It runs named SQL statements that
 * StatementManager supplies under the "explain" resource type, always on the connection manager's
 * PW connection. addNewPlanToStatement drives the write. In "explain" mode it first marks the
 * statement's earlier rows and refreshes the statement row, then inserts the plan row and batches
 * the operator rows, then batches each operator's predicates and objects. Other public methods
 * update the statement row, delete virtual-plan rows, or batch index recommendations, all keyed by
 * cluster ID and statement hash value. DBLayerException failures caught here are rethrown as
 * ExplainException with the internal explain error code, and two static flags shared by all
 * instances gate the predicate and object batch executes.
 */
package com.sydalia.db2.tuner.explain.planWriter;

import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.DBStatement;
import com.sydalia.db.dblayer.RowSet;
import com.sydalia.db.dblayer.batch.SQLStatement;
import com.sydalia.db2.tuner.explain.logicalPlan.DB2ConnectionManager;
import com.sydalia.db2.tuner.explain.logicalPlan.PlanInfo;
import com.sydalia.db2.tuner.explain.logicalPlan.PlanObject;
import com.sydalia.db2.tuner.explain.logicalPlan.PlanOperator;
import com.sydalia.db2.tuner.explain.logicalPlan.PlanPredicate;
import com.sydalia.db2.tuner.explain.util.ExplainException;
import com.sydalia.db2.tuner.formatServices.Formatter;
import com.sydalia.db2.tuner.recommend.IndexRecommendationsObject;
import com.sydalia.db2.tuner.util.StatementManager;
import com.sydalia.db2.tuner.util.TunerErrorCodes;
import com.sydalia.db2.tuner.util.TunerLoggerManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * 
 * PlanWriter writes a plan, its operators, objects and predicates to the PW
 * tables.
 * 
 */

public class PlanWriter implements PlanWriterInterface {

	// name of statement resources type
	private static final String EXPLAIN = "explain";
	private static final String RECOMMEND = "recommend";
	// name of statements within EXPLAIN type
	private static final String INSERT_PREDICATE = "insert_predicate";
	/**
	 * INSERT_PREDICATE, INSERT_OPERATOR and INSERT_OBJECT open batch statements through
	 * getBatchStatement; every other key here is run once per call through getSQLStatement,
	 * including INSERT_PLAN and INSERT_INTO_EXPLAIN_TEXT.
	 */
	private static final String INSERT_OPERATOR = "insert_operator";
	private static final String INSERT_OBJECT = "insert_object";
	private static final String INSERT_PLAN = "insert_plan";
	private static final String INSERT_INTO_EXPLAIN_TEXT = "insert_into_explain_text";
	/**
	 * Used as a one-bind lookup by hash value before any explain text is inserted, both for an
	 * operator's remote query and for the plan's optimized text.
	 */
	private static final String IS_EXISTS_IN_EXPLAIN_TEXT = "is_exists_in_explain_text";
	private static final String UPDATE_EXPLAIN_TIME_COST_ERROR = "update_explain_time_cost_error";
	private static final String UPDATE_NEW_FIRST_PLAN_COLUMNS = "update_new_first_plan_columns";
	private static final String UPDATE_OLD_PLANS = "update_old_plans";
	private static final String UPDATE_OLD_OPERATORS = "update_old_operators";
	private static final String UPDATE_OLD_OBJECTS = "update_old_objects";
	private static final String UPDATE_OLD_PREDICATES = "update_old_predicates";
	private static final String UPDATE_OLD_STATEMENTS = "update_old_statements";
	private static final String UPDATE_DO_NOT_EXPLIAN = "update_do_not_explain";
	/**
	 * removeOldVirtualPlan runs these five keys in the order declared, all bound to cluster ID and
	 * statement hash value.
	 */
	private static final String REMOVE_OLD_VIRTUAL_PLAN_OPER = "remove_old_virtual_plan_oper";
	private static final String REMOVE_OLD_VIRTUAL_PLAN_PRED = "remove_old_virtual_plan_pred";
	private static final String REMOVE_OLD_VIRTUAL_PLAN_OBJECT = "remove_old_virtual_plan_object";
	private static final String REMOVE_OLD_VIRTUAL_PLAN_HIST = "remove_old_virtual_plan_hist";
	private static final String REMOVE_OLD_VIRTUAL_OBJECT_RECOMMEND = "remove_old_virtual_object_recommend";

	// number of bind values used in each insert command
	private static final int PREDICATE_COLUMNS = 16;
	/**
	 * Each count sizes the bind array of its insert and equals the number of slots filled per row;
	 * for example, OPERATOR_COLUMNS 32 covers indexes 0 to 31 in insertOperatorsToPw, and changing
	 * a count without changing the filling code leaves null or missing binds.
	 */
	private static final int OPERATOR_COLUMNS = 32;
	private static final int PLAN_COLUMNS = 16;
	private static final int OBJECT_COLUMNS = 14;

	/**
	 * Static, so shared by every PlanWriter in the JVM. insertPredicatesToPw sets it true when it
	 * receives a non-null array and clears it after its final batch executes successfully.
	 * Together with isFinalList it decides whether the predicate batch is executed.
	 */
	private static boolean isPredicatesInputFull = false;
	/**
	 * Static and shared like the predicate flag. insertObjectsToPw sets it true when it receives a
	 * non-null array, and nothing in this class sets it back to false, so once set it lets every
	 * later final call reach the object batch execute.
	 */
	private static boolean isObjectsInputFull = false;

	/**
	 * Writes one complete plan for a statement in a fixed order: the update steps, then the plan
	 * row, then the operator batch, then each operator's predicates and objects. isNewFirstPlan
	 * only decides whether earlier rows are marked, while explainMode decides both updates and the
	 * Y/N flag on every written row. explainMode must be non-null because equals is called on it.
	 * Example: mode "recommend" with isNewFirstPlan false skips both updates and writes rows
	 * flagged "N".
	 */
	@Override
	public void addNewPlanToStatement(final PlanInfo newPlan, final DB2ConnectionManager connectionManager,
			final int clusterID, final long statementHV, final String parsingUser, final boolean isNewFirstPlan,
			final Date explainProcessTime, final String explainMode) throws ExplainException {

		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In addNewPlanToStatement()");

		// If the new plan isn't the first plan - the old plans are marked as
		// not being the last explained
		if (!isNewFirstPlan && explainMode.equals("explain")) {
			// Runs only for a later plan in explain mode. The statement row takes this plan's
			// time, total cost and plan hash, and the statement's plan, operator, object and
			// predicate rows get "N".
			updateOldPlansBeforeInsertingTheNewPlan(newPlan, connectionManager, clusterID, statementHV,
					explainProcessTime);
		}
		// In explain mode the statement row gets the columns of the new plan
		if (explainMode.equals("explain")) {
			// Runs for first and later plans alike in explain mode, always after the marking step
			// above.
			updateNewFirstPlanColumns(newPlan, connectionManager, clusterID, statementHV, explainProcessTime);
		}

		// insert the plan
		insertNewPlanToPw(newPlan, connectionManager, clusterID, statementHV, parsingUser, explainProcessTime,
				explainMode);
		// insert all the operators of the plan
		insertOperatorsToPw(newPlan.getPlanOperators(), connectionManager, clusterID, statementHV,
				newPlan.getExplainTime(), true, explainProcessTime, explainMode);

		// isFinalList is true only for the last index, so the predicate and object batches are
		// executed on that call alone. For a plan with 3 operators, indexes 0 and 1 pass false and
		// index 2 passes true. With zero operators the body never runs and no predicate or object
		// call is made.
		boolean isLastOperator = false;
		for (int currentOperator = 0; currentOperator < newPlan.getPlanOperators().length; currentOperator++) {
			if (currentOperator == (newPlan.getPlanOperators().length) - 1) {
				isLastOperator = true;
			}
			// insert predicates of every operator
			insertPredicatesToPw(newPlan.getPlanOperators()[currentOperator].getPredicatesArray(), connectionManager,
					clusterID, statementHV, explainProcessTime,
					newPlan.getPlanOperators()[currentOperator].getOperatorID(),
					newPlan.getPlanOperators()[currentOperator].getOperatorType(), isLastOperator, explainMode);

			// insert the plan objects of every operator
			insertObjectsToPw(newPlan.getPlanOperators()[currentOperator].getPlanObject(), connectionManager, clusterID,
					statementHV, explainProcessTime, newPlan.getPlanOperators()[currentOperator].getOperatorID(),
					newPlan.getPlanOperators()[currentOperator].getOperatorType(), isLastOperator, explainMode);
		}
	} // addNewPlanToStatement()

	/**
	 * Writes a virtual plan by delegating with isNewFirstPlan true and mode "recommend", whatever
	 * isNewFirstPlan the caller passes. In "recommend" mode neither statement-level update runs.
	 * The plan row gets "N" and "V", and the operator, object and predicate rows get "N".
	 */
	public void addNewVirtualPlanToStatement(PlanInfo planInfo, DB2ConnectionManager connectionManager, int clusterID,
			long statementHV, String parsingUser, boolean isNewFirstPlan, Date explainProcessTime, String planIdentifier)
			throws ExplainException {
		addNewPlanToStatement(planInfo, connectionManager, clusterID, statementHV, parsingUser, true, explainProcessTime,
				"recommend");
	}

	public void getIndexRecommendations(Date explainProcessTime, String planIdentifier){
		Object[] statementBindVariables = new Object[2];
		statementBindVariables[0] = explainProcessTime;
		statementBindVariables[1] = planIdentifier;
	}
	/**
	 * Deletes the statement's virtual-plan rows in five statements, in this order: operators,
	 * predicates, objects, history, then object recommendations. The first DBLayerException stops
	 * the remaining steps and is rethrown as ExplainException.
	 */
	public void removeOldVirtualPlan(PlanInfo m_planInfo, DB2ConnectionManager db2ConnMgr, int clusterID,
			long statementHV, String parsingUser, boolean isNewFirstPlan, Date explainProcessTime)
			throws ExplainException {
		// One bind array serves all five statements, so each of their SQL texts must take exactly
		// these two parameters: cluster ID, then statement hash value.
		Object[] statementBindVariables = new Object[2];
		statementBindVariables[0] = clusterID;
		statementBindVariables[1] = statementHV;
		RowSet rowSet = null;
		try {
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In removeOldVirtualPlan()");
			SQLStatement sqlStatement = StatementManager.getSQLStatement(REMOVE_OLD_VIRTUAL_PLAN_OPER, EXPLAIN);
			rowSet = sqlStatement.execute(db2ConnMgr.getPWConnection(), null, statementBindVariables, false);
			 // Each result set is closed as soon as its statement returns so the variable can be
			 // reused for the next step; the finally block closes whichever one is still
			 // referenced when a step throws.
			 if(rowSet != null) rowSet.close();
			 
			 sqlStatement = StatementManager.getSQLStatement(REMOVE_OLD_VIRTUAL_PLAN_PRED, EXPLAIN);
			 rowSet = sqlStatement.execute(db2ConnMgr.getPWConnection(), null, statementBindVariables, false);
			 if(rowSet != null) rowSet.close();
			 
			 sqlStatement = StatementManager.getSQLStatement(REMOVE_OLD_VIRTUAL_PLAN_OBJECT, EXPLAIN);
			 rowSet = sqlStatement.execute(db2ConnMgr.getPWConnection(), null, statementBindVariables, false);
			 if(rowSet != null) rowSet.close();
			 
			 sqlStatement = StatementManager.getSQLStatement(REMOVE_OLD_VIRTUAL_PLAN_HIST, EXPLAIN);
			 rowSet = sqlStatement.execute(db2ConnMgr.getPWConnection(), null, statementBindVariables, false);
			 if(rowSet != null) rowSet.close();
			 
			 sqlStatement = StatementManager.getSQLStatement(REMOVE_OLD_VIRTUAL_OBJECT_RECOMMEND, EXPLAIN);
			 rowSet = sqlStatement.execute(db2ConnMgr.getPWConnection(), null, statementBindVariables, false);
			 if(rowSet != null) rowSet.close();
			 
		} // try
		catch (DBLayerException e) {
			throw new ExplainException("Failed to execute statement", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
		} // catch
		finally {
			/** Close the results rowset. */
			if (rowSet != null) {
				try {
					rowSet.close();
				} catch (DBLayerException e) {
					throw new ExplainException("Failed to close rowset", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);

				}
			}
		}
	}
	/**
	 * Touches only the statement row, with one six-bind update of explain time, total cost and
	 * error text. No plan, operator, object or predicate rows are written or marked.
	 */
	@Override
	public void updateSamePlanToStatement(PlanInfo newPlan, DB2ConnectionManager db2ConnMgr, int clusterID,
			long statementHV, Date explainProcessTime) throws ExplainException {

		// if the new plan is exactly the same as the old plan - than we update
		// the explain date, cost and error message.

		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In updateSamePlanToStatement()");
		Object statementBindVariables[] = new Object[6];
		statementBindVariables[0] = explainProcessTime;
		statementBindVariables[1] = newPlan.getCost().getTotalCost();
		// The literal "no error" is the error text written here, the same literal
		// updateNewFirstPlanColumns writes.
		statementBindVariables[2] = "no error";
		statementBindVariables[3] = clusterID;
		statementBindVariables[4] = statementHV;
		// The sixth bind is the fixed "N"; how it is used depends on the SQL behind
		// UPDATE_EXPLAIN_TIME_COST_ERROR.
		statementBindVariables[5] = "N";

		// update sql statement
		RowSet rowSet = null;
		try {
			SQLStatement sqlStatement = StatementManager.getSQLStatement(UPDATE_EXPLAIN_TIME_COST_ERROR, EXPLAIN);
			rowSet = sqlStatement.execute(db2ConnMgr.getPWConnection(), null, statementBindVariables, false);
		} // try
		catch (DBLayerException e) {
			throw new ExplainException("Failed to execute statement", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
		} // catch
		finally {
			/** Close the results rowset. */
			if (rowSet != null) {
				try {
					rowSet.close();
				} catch (DBLayerException e) {
					throw new ExplainException("failed to close UPDATE_EXPLAIN_TIME_COST_ERROR rowset", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
				}
			}
		}

	}

	/**
	 * Adds one batch row per operator with a non-negative ID and executes the batch when
	 * isFinalList is true. An operator with a non-zero remote query hash also gets its remote
	 * query text inserted right away, outside the batch, unless a text row with that hash already
	 * exists. Those text rows are therefore written before the operator rows. A null array adds
	 * nothing and executes nothing.
	 */
	private void insertOperatorsToPw(PlanOperator operatorsArray[], DB2ConnectionManager connectionManager,
			int clusterId, long statementHv, Date explainTime, boolean isFinalList, Date explainProcessTime,
			String explainMode) throws ExplainException {

		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In insertOperatorsToPw()");
		RowSet rowSet = null;

		DBStatement batchQuery = null;
		try {
			// Unlike the object and predicate paths, any exception from getting the batch is
			// wrapped here, runtime ones included, and this wrap passes no error code.
			batchQuery = StatementManager.getBatchStatement(INSERT_OPERATOR, EXPLAIN,
					connectionManager.getPWConnection());
		} catch (Exception e) {
			throw new ExplainException("Failed to get statement from the StatementManager", e);
		}

		// One bind array is refilled for every operator and passed to addBatch each time. Every
		// slot from 0 to 31 is assigned on each pass, in both branches of every condition, so no
		// value from the previous operator carries over.
		Object currentPlanOperatorArray[] = new Object[OPERATOR_COLUMNS];

		if (null != operatorsArray) {
			for (int currentOperator = 0; currentOperator < operatorsArray.length; currentOperator++) {
				// operators with a negative ID are not written
				if (operatorsArray[currentOperator].getOperatorID() >= 0) {
					currentPlanOperatorArray[0] = clusterId;
					currentPlanOperatorArray[1] = statementHv;
					currentPlanOperatorArray[2] = explainProcessTime;
					currentPlanOperatorArray[3] = operatorsArray[currentOperator].getOperatorID();
					currentPlanOperatorArray[4] = operatorsArray[currentOperator].getOperatorType();
					if ((operatorsArray[currentOperator].getOptions() != null)
							&& (operatorsArray[currentOperator].getOptions().length() > 0)) {
						// Options are stored wrapped in parentheses, for example "ASC" becomes
						// "(ASC)". Null or empty options store an empty string, not "()".
						currentPlanOperatorArray[5] = "(" + operatorsArray[currentOperator].getOptions() + ")";
					} else {
						currentPlanOperatorArray[5] = "";
					}
					currentPlanOperatorArray[6] = operatorsArray[currentOperator].getPreFetch();
					currentPlanOperatorArray[7] = operatorsArray[currentOperator].getExecutionOrder();
					currentPlanOperatorArray[8] = operatorsArray[currentOperator].getTreeLevel();
					currentPlanOperatorArray[9] = operatorsArray[currentOperator].getArgumentsList();
					currentPlanOperatorArray[10] = operatorsArray[currentOperator].getFormattedRemoteQueryHV();
					// Columns 11 to 15 describe the operator's first plan object. Without one, all
					// five become empty strings so the row still carries 32 binds.
					PlanObject firstObject = operatorsArray[currentOperator].getFirstPlanObject();
					if (firstObject == null) {
						currentPlanOperatorArray[11] = "";
						currentPlanOperatorArray[12] = "";
						currentPlanOperatorArray[13] = "";
						currentPlanOperatorArray[14] = "";
						currentPlanOperatorArray[15] = "";

					} else {
						currentPlanOperatorArray[11] = operatorsArray[currentOperator].getFirstPlanObject()
								.getSchemaName();
						currentPlanOperatorArray[12] = operatorsArray[currentOperator].getFirstPlanObject()
								.getObjectName();
						currentPlanOperatorArray[13] = operatorsArray[currentOperator].getFirstPlanObject().getType();
						currentPlanOperatorArray[14] = operatorsArray[currentOperator].getFirstPlanObject()
								.getBaseSchemaName();
						currentPlanOperatorArray[15] = operatorsArray[currentOperator].getFirstPlanObject()
								.getBaseTableName();

					}
					// The five cost columns come from the operator's cost object, so getCost must
					// return a non-null value for every written operator.
					currentPlanOperatorArray[16] = operatorsArray[currentOperator].getCost().getTotalCost();
					currentPlanOperatorArray[17] = operatorsArray[currentOperator].getCost().getFirstRowCost();
					currentPlanOperatorArray[18] = operatorsArray[currentOperator].getCost().getIOCost();
					currentPlanOperatorArray[19] = operatorsArray[currentOperator].getCost().getCpuCost();
					currentPlanOperatorArray[20] = operatorsArray[currentOperator].getCost().getCommCost();
					currentPlanOperatorArray[21] = operatorsArray[currentOperator].getContributionRatio();
					currentPlanOperatorArray[22] = operatorsArray[currentOperator].getParentOperatorID();
					// -1 means the filter factor is not set
					if (operatorsArray[currentOperator].getTotalFilterFactor() == -1.0F) {
						// An empty string is stored in place of the -1.0F sentinel. Any other
						// value, 0 included, is stored as is.
						currentPlanOperatorArray[23] = "";
					} else {
						currentPlanOperatorArray[23] = operatorsArray[currentOperator].getTotalFilterFactor();
					}
					currentPlanOperatorArray[24] = operatorsArray[currentOperator].getMaxRows();
					currentPlanOperatorArray[25] = operatorsArray[currentOperator].getMaxPages();
					currentPlanOperatorArray[26] = operatorsArray[currentOperator].getNumberOfPartitions();
					// Only the exact string "explain" yields "Y". The same Y/N flag goes to column
					// 13 of object rows and column 15 of predicate rows.
					if (explainMode.equals("explain")) {
						currentPlanOperatorArray[27] = "Y";
					} else {
						currentPlanOperatorArray[27] = "N";
					}
					currentPlanOperatorArray[28] = operatorsArray[currentOperator].getMaxExecutionOrder();
					if (operatorsArray[currentOperator].getHasChild() == true) {
						currentPlanOperatorArray[29] = "Y";
					} else {
						currentPlanOperatorArray[29] = "N";
					}
					currentPlanOperatorArray[30] = operatorsArray[currentOperator].getSonOperatorsList();
					currentPlanOperatorArray[31] = operatorsArray[currentOperator].getCostPercent();

					try {
						// Rows only accumulate in the batch here; nothing reaches the table until
						// the execute below.
						batchQuery.addBatch(currentPlanOperatorArray);
					} catch (DBLayerException e) {
						// Records every value bound for the rejected operator at finest level, so
						// the failing column can be found from the log.
						TunerLoggerManager.getInstance().log(
								0L,
								TunerLoggerManager.LOG_SEVERITY_FINEST,
								"Exception created with values" + " clusterId = " + clusterId + " statementHv = "
										+ statementHv + " explainProcessTime = " + explainProcessTime + " OperatorID = "
										+ operatorsArray[currentOperator].getOperatorID() + " OperatorType = "
										+ operatorsArray[currentOperator].getOperatorType() + " Options = "
										+ operatorsArray[currentOperator].getOptions() + " PreFetch = "
										+ operatorsArray[currentOperator].getPreFetch() + " ExecutionOrder = "
										+ operatorsArray[currentOperator].getExecutionOrder() + " TreeLevel = "
										+ operatorsArray[currentOperator].getTreeLevel() + " ArgumentsList = "
										+ operatorsArray[currentOperator].getArgumentsList()
										+ " FormattedRemoteQueryHV = "
										+ operatorsArray[currentOperator].getFormattedRemoteQueryHV() + " SchemaName = "
										+ operatorsArray[currentOperator].getFirstPlanObject().getSchemaName()
										+ " ObjectName = "
										+ operatorsArray[currentOperator].getFirstPlanObject().getObjectName()
										+ " Type = " + operatorsArray[currentOperator].getFirstPlanObject().getType()
										+ " BaseSchemaName = "
										+ operatorsArray[currentOperator].getFirstPlanObject().getBaseSchemaName()
										+ " BaseTableName = "
										+ operatorsArray[currentOperator].getFirstPlanObject().getBaseTableName()
										+ " TotalCost = " + operatorsArray[currentOperator].getCost().getTotalCost()
										+ " FirstRowCost = "
										+ operatorsArray[currentOperator].getCost().getFirstRowCost() + " IoCost = "
										+ operatorsArray[currentOperator].getCost().getIOCost() + " CpuCost = "
										+ operatorsArray[currentOperator].getCost().getCpuCost() + " CommCost = "
										+ operatorsArray[currentOperator].getCost().getCommCost()
										+ " ContributionRatio = "
										+ operatorsArray[currentOperator].getContributionRatio() + " OperatorID = "
										+ operatorsArray[currentOperator].getParentOperatorID() + " TotalFilterFactor = "
										+ operatorsArray[currentOperator].getTotalFilterFactor() + " MaxRows = "
										+ operatorsArray[currentOperator].getMaxRows() + " MaxPages = "
										+ operatorsArray[currentOperator].getMaxPages() + " NumberOfPartitions = "
										+ operatorsArray[currentOperator].getNumberOfPartitions()
										+ " MaxExecutionOrder = "
										+ operatorsArray[currentOperator].getMaxExecutionOrder() + "\n");
						// The batch is closed before the exception leaves, and no row added so far
						// in this call is executed.
						if (batchQuery != null) {
							batchQuery.close();
						}
						throw new ExplainException("Failed to add batch", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
					}
					// the remote query text is written if it has a hash value
					if (operatorsArray[currentOperator].getFormattedRemoteQueryHV() != 0) {
						// Each operator with a remote hash runs its own existence query on the PW
						// connection before its text is inserted.
						try {
							Object[] stmtHV = new Object[1];
							stmtHV[0] = operatorsArray[currentOperator].getFormattedRemoteQueryHV();
							SQLStatement sqlStatement = StatementManager.getSQLStatement(IS_EXISTS_IN_EXPLAIN_TEXT,
									EXPLAIN);
							rowSet = sqlStatement.execute(connectionManager.getPWConnection(), null, stmtHV, false);
							// Asks for one row; an empty list means no text is stored under this
							// hash, and only then is the insert run.
							if (rowSet.getRows(1).size() == 0) {
								SQLStatement sqlStatementInsert = StatementManager.getSQLStatement(
										INSERT_INTO_EXPLAIN_TEXT, EXPLAIN);
								Object[] currentParameters = new Object[2];
								currentParameters[0] = operatorsArray[currentOperator].getFormattedRemoteQueryHV();
								currentParameters[1] = operatorsArray[currentOperator].getFormmatedRemoteQueryText();
								// The text is bound as given by getFormmatedRemoteQueryText, keyed
								// by the same hash used in the existence check.
								sqlStatementInsert
										.execute(connectionManager.getPWConnection(), null, currentParameters, false);
							}
						} catch (DBLayerException e) {
							// A failure here ends the method before the batch below is executed,
							// so none of this call's operator rows are written.
							throw new ExplainException("Failed execute statement", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
						} finally {
							// The existence result set is closed after each check, so no open
							// result is carried into the next operator.
							if (rowSet != null) {
								try {
									rowSet.close();
								} catch (DBLayerException e) {
									throw new ExplainException("Failed to close roset of statement ", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
								}
							}
						}

					}

				}
			}
			// if this is the end of the list we can write the statements to the
			// table
			if (isFinalList) {
				// Reached only when isFinalList is true, which addNewPlanToStatement always
				// passes. The batch is closed right after a successful execute.
				try {
					rowSet = batchQuery.execute();
					batchQuery.close();
				} catch (DBLayerException e) {
					if (batchQuery != null) {
						batchQuery.close();
					}
					throw new ExplainException("Failed to execute batch statement", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
				} finally {
					if (rowSet != null) {
						try {
							rowSet.close();
						} catch (DBLayerException e) {
							throw new ExplainException("Failed to close roset of statement ", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
						}
					}
				}
			}
		}

	}

	/**
	 * Adds one row per plan object of a single operator, tagging each row with that operator's ID
	 * and type. The batch is executed only when isFinalList and the shared isObjectsInputFull flag
	 * are both true. A null array adds nothing, yet on a final call it still executes its batch if
	 * an earlier call set the flag.
	 */
	private void insertObjectsToPw(PlanObject[] objectsArray, DB2ConnectionManager connectionManager, int clusterId,
			long statementHv, Date explainProcessTime, int operatorId, String operatorType, boolean isFinalList,
			String explainMode) throws ExplainException {

		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST,
				"****** hits the new definition of insertObjectsToPw()******");
		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In insertObjectsToPw()");
		// There is no try around this call, so whatever getBatchStatement throws leaves the method
		// unwrapped, unlike in insertOperatorsToPw.
		DBStatement batchQuery = StatementManager.getBatchStatement(INSERT_OBJECT, EXPLAIN,
				connectionManager.getPWConnection());

		int currentObject = 0;
		RowSet rowSet = null;

		if (null != objectsArray) {
			// The flag is set before the loop, so even an empty non-null array enables the execute
			// on a final call.
			isObjectsInputFull = true;
			currentObject = 0;
			while (currentObject < objectsArray.length) {
				// A new array is made for each object, while the operator and predicate paths
				// refill a single array.
				Object currentPlanObjectArray[] = new Object[OBJECT_COLUMNS];
				currentPlanObjectArray[0] = clusterId;
				currentPlanObjectArray[1] = statementHv;
				currentPlanObjectArray[2] = explainProcessTime;
				currentPlanObjectArray[3] = operatorId;
				currentPlanObjectArray[4] = operatorType;
				currentPlanObjectArray[5] = objectsArray[currentObject].getType();
				currentPlanObjectArray[6] = objectsArray[currentObject].getSchemaName();
				currentPlanObjectArray[7] = objectsArray[currentObject].getObjectName();
				currentPlanObjectArray[8] = objectsArray[currentObject].getTableSpaceName();
				currentPlanObjectArray[9] = objectsArray[currentObject].getBaseTableName();
				currentPlanObjectArray[10] = objectsArray[currentObject].getContributionRatio();
				currentPlanObjectArray[11] = objectsArray[currentObject].getPreFetch();
				currentPlanObjectArray[12] = objectsArray[currentObject].getBaseSchemaName();
				if (explainMode.equals("explain")) {
					currentPlanObjectArray[13] = "Y";
				} else {
					currentPlanObjectArray[13] = "N";
				}
				try {
					batchQuery.addBatch(currentPlanObjectArray);
					// The index moves on only after addBatch succeeds; a failure throws, so the
					// loop never retries the same object.
					currentObject++;
				} catch (DBLayerException e) {
					if (batchQuery != null) {
						batchQuery.close();
					}
					throw new ExplainException("Failed to add batch for statement", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR);
				}
			}
		}

		// if this is the end of the list we can write the statements to the
		// table
		if (isFinalList && isObjectsInputFull) {
			// Runs on the last operator's call when the shared flag is set, and closes the batch
			// after a successful execute.
			try {
				rowSet = batchQuery.execute();
				batchQuery.close();

			} catch (DBLayerException e) {

				// The exception is logged before the batch is closed and then wrapped as the cause
				// of the ExplainException.
				TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE,
						"DBLayerException caught in PlanWriter.insertObjectsToPw: " + e);
				if (batchQuery != null) {
					batchQuery.close();
				}
				throw new ExplainException("Failed to execute batch statement", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
			} finally {
				if (rowSet != null) {
					try {
						rowSet.close();
					} catch (DBLayerException e) {
						throw new ExplainException("Failed to close roset of statement ", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
					}
				}
			}
		}
	}

	/**
	 * Adds one row per predicate of a single operator and executes when isFinalList is true and
	 * isPredicatesInputFull is set. After a successful execute the flag is cleared, so the next
	 * plan starts with it false. Example: operator A has two predicates and operator B, the last,
	 * has a null array. A sets the flag and adds two rows. B adds nothing, but with the flag true
	 * and isFinalList true it executes its batch and clears the flag.
	 */
	private void insertPredicatesToPw(PlanPredicate[] predicatesArray, DB2ConnectionManager connectionManager,
			int clusterId, long statementHv, Date explainProcessTime, int operatorId, String operatorType,
			boolean isFinalList, String explainMode) throws ExplainException {

		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In insertPredicatesToPw()");

		// index of the predicate currently added to the batch
		int currentEntry = 0;
		// A batch is obtained on every call, even when the predicate array is null.
		DBStatement batchQuery = StatementManager.getBatchStatement(INSERT_PREDICATE, EXPLAIN,
				connectionManager.getPWConnection());
		// One bind array is refilled for every predicate, with all 16 slots rewritten per row.
		// Both catch blocks read it to log the last row built.
		Object currentPlanPredicateArray[] = new Object[PREDICATE_COLUMNS];
		RowSet rowSet = null;

		if (null != predicatesArray) {
			// The flag is set before the loop, so even an empty non-null array enables the execute
			// on a final call.
			isPredicatesInputFull = true;

			try {
				// The whole loop sits in one try, so the first addBatch failure stops it and the
				// row that failed is still in the bind array for logging.
				while (currentEntry < predicatesArray.length) {
					currentPlanPredicateArray[0] = clusterId;
					currentPlanPredicateArray[1] = statementHv;
					currentPlanPredicateArray[2] = explainProcessTime;
					currentPlanPredicateArray[3] = operatorId;
					currentPlanPredicateArray[4] = operatorType;
					currentPlanPredicateArray[5] = predicatesArray[currentEntry].getPredicateID();
					currentPlanPredicateArray[6] = predicatesArray[currentEntry].getHowApplied();
					currentPlanPredicateArray[7] = predicatesArray[currentEntry].getSubSelect();
					currentPlanPredicateArray[8] = predicatesArray[currentEntry].getFilterFactor();
					currentPlanPredicateArray[9] = predicatesArray[currentEntry].getStartPosition();
					currentPlanPredicateArray[10] = predicatesArray[currentEntry].getLengthInFormattedOptimizedtext();
					// if the text length is larger than 0 we set the text to
					// be empty

					if (predicatesArray[currentEntry].getLengthInFormattedOptimizedtext() > 0) {

						// Example: a predicate with length 25 stores 25 in column 10 and an empty
						// text. With length 0, its text is passed through
						// Formatter.convertTextToLowerWithoutConstants and the result is stored.
						currentPlanPredicateArray[11] = "";
					} else {
						currentPlanPredicateArray[11] = Formatter
								.convertTextToLowerWithoutConstants(predicatesArray[currentEntry].getText());
					}
					currentPlanPredicateArray[12] = predicatesArray[currentEntry].getRelopType();
					currentPlanPredicateArray[13] = predicatesArray[currentEntry].getIndexableTableName();
					currentPlanPredicateArray[14] = predicatesArray[currentEntry].getIndexableColumnName();
					if (explainMode.equals("explain")) {
						currentPlanPredicateArray[15] = "Y";
					} else {
						currentPlanPredicateArray[15] = "N";
					}

					batchQuery.addBatch(currentPlanPredicateArray);
					currentEntry++;

				}
			} catch (DBLayerException e) {
				// Logs the values of the predicate whose addBatch failed, read from the bind array
				// as they were placed.
				TunerLoggerManager.getInstance().log(
						0L,
						TunerLoggerManager.LOG_SEVERITY_FINEST,
						new StringBuilder().append(
								"Exception Created (batchQuery.addBatch) with values" + " clusterId = ")
								.append(clusterId).append(" statementHv = ").append(statementHv)
								.append(" explainTime = ").append(explainProcessTime).append(" operatorId = ")
								.append(operatorId).append("\n").append(" operatorType = ").append(operatorType)
								.append(" PredicateID = ").append(currentPlanPredicateArray[5]).append("\n")
								.append(" HowApplied = ").append(currentPlanPredicateArray[6]).append(" SubSelect = ")
								.append(currentPlanPredicateArray[7]).append(" FilterFactor = ")
								.append(currentPlanPredicateArray[8]).append(" StartPosition = ")
								.append(currentPlanPredicateArray[9]).append("\n").append(" Length = ")
								.append(currentPlanPredicateArray[10]).append(" Text = ")
								.append(currentPlanPredicateArray[11]).append("\n").append(" RelopType = ")
								.append(currentPlanPredicateArray[12]).append(" IndexableTableName = ")
								.append(currentPlanPredicateArray[13]).append(" IndexableColumnName = ")
								.append(currentPlanPredicateArray[14]).append("\n").toString());
				if (batchQuery != null) {
					batchQuery.close();
				}
				throw new ExplainException("Failed to add batch statement", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);

			}

		}

		// Runs only on the last operator's call and only while the shared flag is set.
		if (isFinalList && isPredicatesInputFull) {
			try {
				rowSet = batchQuery.execute();
				batchQuery.close();
				// The flag is cleared only after success; if execute throws, it stays true for the
				// next call.
				isPredicatesInputFull = false;
			} catch (DBLayerException e) {

				// The log shows the last row placed in the bind array. That is the last predicate
				// of this call, or all nulls when this call's array was null.
				TunerLoggerManager.getInstance().log(
						0L,
						TunerLoggerManager.LOG_SEVERITY_FINE,
						new StringBuilder().append(
								"Exception Created (batchQuery.execute) with values" + " clusterId = ")
								.append(clusterId).append(" statementHv = ").append(statementHv)
								.append(" explainTime = ").append(explainProcessTime).append(" operatorId = ")
								.append(operatorId).append("\n").append(" operatorType = ").append(operatorType)
								.append(" PredicateID = ").append(currentPlanPredicateArray[5]).append("\n")
								.append(" HowApplied = ").append(currentPlanPredicateArray[6]).append(" SubSelect = ")
								.append(currentPlanPredicateArray[7]).append(" FilterFactor = ")
								.append(currentPlanPredicateArray[8]).append(" StartPosition = ")
								.append(currentPlanPredicateArray[9]).append("\n").append(" Length = ")
								.append(currentPlanPredicateArray[10]).append(" Text = ")
								.append(currentPlanPredicateArray[11]).append("\n").append(" RelopType = ")
								.append(currentPlanPredicateArray[12]).append(" IndexableTableName = ")
								.append(currentPlanPredicateArray[13]).append(" IndexableColumnName = ")
								.append(currentPlanPredicateArray[14]).append("\n").toString());
				if (batchQuery != null) {
					batchQuery.close();
				}
				// The message appends the DBLayerException's cause, which string concatenation
				// prints as "null" when there is none.
				throw new ExplainException("Failed to execute batch statement" + e.getCause(), TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
			}

			finally {
				if (rowSet != null) {
					try {
						rowSet.close();
					} catch (DBLayerException e) {
						throw new ExplainException("Failed to close roset of statement ", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
					}
				}
			}

		}
	}

	/**
	 * Inserts the single plan row. Then, if the plan's optimized hash value is non-zero, it writes
	 * the formatted optimized text keyed by that hash unless a row with the hash already exists.
	 * Each step has its own try/finally that closes its result set, and the outer catch wraps a
	 * DBLayerException from either step once.
	 */
	private void insertNewPlanToPw(PlanInfo plan, DB2ConnectionManager connectionManager, int clusterId,
			long statementHv, String parsingUser, Date explainProcessTime, String explainMode) throws ExplainException {
		try {
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In insertNewPlanToPw()");
			RowSet rowSetInsert = null;

			try {
				SQLStatement sqlStatement = StatementManager.getSQLStatement(INSERT_PLAN, EXPLAIN);
				Object currentPlanArray[] = new Object[PLAN_COLUMNS];
				currentPlanArray[0] = clusterId;
				currentPlanArray[1] = statementHv;
				currentPlanArray[2] = explainProcessTime;
				currentPlanArray[3] = plan.getOptimizedHV();
				currentPlanArray[4] = plan.getPlanHV();
				currentPlanArray[5] = plan.getCost().getTotalCost();
				currentPlanArray[6] = plan.getCost().getFirstRowCost();
				currentPlanArray[7] = plan.getCost().getIOCost();
				currentPlanArray[8] = plan.getCost().getCpuCost();
				currentPlanArray[9] = plan.getCost().getCommCost();
				currentPlanArray[10] = parsingUser;
				currentPlanArray[11] = plan.getSortHeapSize();
				currentPlanArray[12] = plan.getDbHeapSize();
				currentPlanArray[13] = plan.getAverageApplicationConfiguration();
				// "explain" binds "Y" and "E", and "recommend" binds "N" and "V". Any other mode
				// leaves slots 14 and 15 null, so the insert binds nulls there.
				if (explainMode.equals("explain")) {
					currentPlanArray[14] = "Y";
					currentPlanArray[15] = "E";
				} else if (explainMode.equals("recommend")) {
					currentPlanArray[14] = "N";
					currentPlanArray[15] = "V";
				}

				rowSetInsert = sqlStatement.execute(connectionManager.getPWConnection(), null, currentPlanArray, false);
			} // try
			finally {
				/** Close the results rowset. */
				if (rowSetInsert != null) {
					try {
						rowSetInsert.close();
					} catch (DBLayerException e) {
						throw new ExplainException("failed to close INSERT_PLAN rowset", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);

					}
				}
			} // finally for rowSetInsert

			RowSet rowSetIsExists = null;
			try {
				// without an optimized hash value there is no explain text to write
				if (plan.getOptimizedHV() != 0) {

					// The hash is the only parameter of the existence query.
					Object[] stmtHV = new Object[1];
					stmtHV[0] = plan.getOptimizedHV();

					SQLStatement sqlStatement = StatementManager.getSQLStatement(IS_EXISTS_IN_EXPLAIN_TEXT, EXPLAIN);
					rowSetIsExists = sqlStatement.execute(connectionManager.getPWConnection(), null, stmtHV, false);

					// insert new query
					if (rowSetIsExists.getRows(1).size() == 0) {
						// Example: optimized hash 12345 is not yet stored, so the check returns no
						// rows and the insert runs with 12345 and the formatted text. For a later
						// plan with the same hash, the check finds the row and nothing is
						// inserted.
						RowSet rowSetInsertExplain = null;
						try {
							SQLStatement sqlStatementInsert = StatementManager
									.getSQLStatement(INSERT_INTO_EXPLAIN_TEXT, EXPLAIN);
							Object[] currentParameters = new Object[2];
							currentParameters[0] = plan.getOptimizedHV();
							currentParameters[1] = plan.getFormattedOptimizedText();
							rowSetInsertExplain = sqlStatementInsert.execute(connectionManager.getPWConnection(), null,
									currentParameters, false);
						} finally {
							if (rowSetInsertExplain != null) {
								try {
									rowSetInsertExplain.close();
								} catch (DBLayerException e) {
									throw new ExplainException("failed to close INSERT_INTO_EXPLAIN_TEXT" + " rowset",
											TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
								}
							}
						}
					}

				} // if (plan.getOptimizedHV() != 0)

			} finally {
				if (rowSetIsExists != null) {
					try {
						rowSetIsExists.close();
					} catch (DBLayerException e) {
						throw new ExplainException("failed to close IS_EXISTS_IN_EXPLAIN_TEXT" + " rowset",
								TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
					}
				}
			} // finally for rowSetIsExists
		} // try
		catch (DBLayerException e) {
			throw new ExplainException("Failed to execute statement", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
		}
	}

	// Before inserting a new plan to the tables, we set the last explain
	// indicators in the tables to "N", so we know that these are not the last
	// plan that was explained.

	private void updateOldPlansBeforeInsertingTheNewPlan(final PlanInfo plan,
			final DB2ConnectionManager connectionManager, final int clusterID, final long statementHV,
			final Date explainProcessTime) throws ExplainException {

		// The statement row is updated first, with the new plan's explain time, total cost and
		// plan hash, then the plans, operators, objects and predicates in turn. Each step is its
		// own statement, and a failure stops the ones after it.
		updateLastExplainIndicatorForStatements(plan, connectionManager, clusterID, statementHV, explainProcessTime);
		updateLastExplainIndicatorForPlans(false, connectionManager, clusterID, statementHV);
		updateLastExplainIndicatorForOperators(false, connectionManager, clusterID, statementHV);
		updateLastExplainIndicatorForObjects(false, connectionManager, clusterID, statementHV);
		updateLastExplainIndicatorForPredicates(false, connectionManager, clusterID, statementHV);

	} // updateOldPlansBeforeInsertingTheNewPlan()

	// before inserting the new plan - we update the statement with the
	// explain time, the total cost and the plan hash value of the new plan
	private void updateLastExplainIndicatorForStatements(PlanInfo plan, DB2ConnectionManager db2ConnMgr, int clusterID,
			long statementHV, Date explainProcessTime) throws ExplainException {
		// Five binds: explain time, total cost and plan hash, followed by the key pair of cluster
		// ID and statement hash value.
		int statementBindVairable = 5;
		Object statementBindVariables[] = new Object[statementBindVairable];
		statementBindVariables[0] = explainProcessTime;
		statementBindVariables[1] = plan.getCost().getTotalCost();
		statementBindVariables[2] = plan.getPlanHV();
		statementBindVariables[3] = clusterID;
		statementBindVariables[4] = statementHV;

		RowSet rowSet = null;
		try {

			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST,
					"In updateLastExplainIndicatorForStatements()");
			SQLStatement sqlStatement = StatementManager.getSQLStatement(UPDATE_OLD_STATEMENTS, EXPLAIN);
			rowSet = sqlStatement.execute(db2ConnMgr.getPWConnection(), null, statementBindVariables, false);

		} // try
		catch (DBLayerException e) {
			throw new ExplainException("Failed to execute statement", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
		} // catch
		finally {
			/** Close the results rowset. */
			if (rowSet != null) {
				try {
					rowSet.close();
				} catch (DBLayerException e) {
					throw new ExplainException("failed to close UPDATE_OLD_STATEMENTS rowset", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);

				}
			}
		} // finally

	}

	// Before inserting the new plan, we update the last explain indicator of
	// all the other
	// plans in the table
	private void updateLastExplainIndicatorForPlans(boolean lastExplainInd, DB2ConnectionManager db2ConnMgr,
			int clusterID, long statementHV) throws ExplainException {

		// Binds "N" first and the key pair after. The four marker methods share this layout and
		// differ only in the statement name, so their SQL must take the parameters in this order.
		Object statementBindVariables[] = new Object[3];
		statementBindVariables[0] = "N";
		statementBindVariables[1] = clusterID;
		statementBindVariables[2] = statementHV;

		RowSet rowSet = null;
		try {
			SQLStatement sqlStatement = StatementManager.getSQLStatement(UPDATE_OLD_PLANS, EXPLAIN);
			rowSet = sqlStatement.execute(db2ConnMgr.getPWConnection(), null, statementBindVariables, false);
		} // try
		catch (DBLayerException e) {
			throw new ExplainException("Failed to execute statement", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
		} // catch
		finally {
			/** Close the results rowset. */
			if (rowSet != null) {
				try {
					rowSet.close();
				} catch (DBLayerException e) {
					throw new ExplainException("failed to close UPDATE_OLD_PLANS rowset", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
				}
			}
		} // finally

	}

	// Before inserting the new plan, we update the last explain indicator of
	// all the other
	// operators in the table
	private void updateLastExplainIndicatorForOperators(boolean lastExplainInd, DB2ConnectionManager db2ConnMgr,
			int clusterID, long statementHV) throws ExplainException {
		// Same three-bind layout as for plans, applied to the statement's operator rows.
		Object[] statementBindVariables = new Object[3];

		statementBindVariables[0] = "N";
		statementBindVariables[1] = clusterID;
		statementBindVariables[2] = statementHV;
		RowSet rowSet = null;
		try {
			SQLStatement sqlStatement = StatementManager.getSQLStatement(UPDATE_OLD_OPERATORS, EXPLAIN);
			rowSet = sqlStatement.execute(db2ConnMgr.getPWConnection(), null, statementBindVariables, false);
		} // try
		catch (DBLayerException e) {
			throw new ExplainException("Failed to execute statement", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
		} // catch
		finally {
			/** Close the results rowset. */
			if (rowSet != null) {
				try {
					rowSet.close();
				} catch (DBLayerException e) {
					throw new ExplainException("failed to close UPDATE_OLD_OPERATORS rowset", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
				}
			}
		} // finally

	}

	// Before inserting the new plan, we update the last explain indicator of
	// all the other
	// objects in the table
	private void updateLastExplainIndicatorForObjects(boolean lastExplainInd, DB2ConnectionManager db2ConnMgr,
			int clusterID, long statementHV) throws ExplainException {
		// Same three-bind layout, applied to the statement's object rows.
		Object statementBindVariables[] = new Object[3];

		statementBindVariables[0] = "N";
		statementBindVariables[1] = clusterID;
		statementBindVariables[2] = statementHV;

		RowSet rowSet = null;
		try {
			SQLStatement sqlStatement = StatementManager.getSQLStatement(UPDATE_OLD_OBJECTS, EXPLAIN);
			rowSet = sqlStatement.execute(db2ConnMgr.getPWConnection(), null, statementBindVariables, false);
		} // try
		catch (DBLayerException e) {
			throw new ExplainException("Failed to execute statement", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
		} // catch
		finally {
			/** Close the results rowset. */
			if (rowSet != null) {
				try {
					rowSet.close();
				} catch (DBLayerException e) {
					throw new ExplainException("failed to close UPDATE_OLD_OBJECTS rowset", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
				}
			}
		} // finally

	}

	// Before inserting the new plan, we update the last explain indicator of
	// all the other
	// predicates in the table
	private void updateLastExplainIndicatorForPredicates(boolean lastExplainInd, DB2ConnectionManager db2ConnMgr,
			int clusterID, long statementHV) throws ExplainException {
		// Same three-bind layout, applied to the statement's predicate rows.
		Object statementBindVariables[] = new Object[3];

		statementBindVariables[0] = "N";
		statementBindVariables[1] = clusterID;
		statementBindVariables[2] = statementHV;

		RowSet rowSet = null;
		try {

			SQLStatement sqlStatement = StatementManager.getSQLStatement(UPDATE_OLD_PREDICATES, EXPLAIN);
			rowSet = sqlStatement.execute(db2ConnMgr.getPWConnection(), null, statementBindVariables, false);
		} // try
		catch (DBLayerException e) {
			throw new ExplainException("Failed to execute statement", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
		} // catch
		finally {
			/** Close the results rowset. */
			if (rowSet != null) {
				try {
					rowSet.close();
				} catch (DBLayerException e) {
					throw new ExplainException("failed to close UPDATE_OLD_PREDICATES rowset", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
				}
			}
		} // finally

	} // updateLastExplainIndicatorForPredicates()

	// Marks the statement as not to be explained, with the given message and
	// the explain time
	@Override
	public void updateDoNotExplain(DB2ConnectionManager db2ConnMgr, int clusterID, long statementHV, String message,
			Date explainProcessTime) throws ExplainException {

		// Five binds: the flag "Y", the message and the explain time, then the key pair.
		int numberOfUDSMColumnsToUpdate = 5;

		Object statementBindVariables[] = new Object[numberOfUDSMColumnsToUpdate];
		statementBindVariables[0] = "Y";
		statementBindVariables[1] = message;
		statementBindVariables[2] = explainProcessTime;
		statementBindVariables[3] = clusterID;
		statementBindVariables[4] = statementHV;

		RowSet rowSet = null;

		try {
			// update sql statement
			SQLStatement sqlStatement = StatementManager.getSQLStatement(UPDATE_DO_NOT_EXPLIAN, EXPLAIN);
			// This is the only execute in the class whose last argument is true; all the others
			// pass false.
			rowSet = sqlStatement.execute(db2ConnMgr.getPWConnection(), null, statementBindVariables, true);
		}

		catch (DBLayerException e) {
			throw new ExplainException("Failed to execute statement", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
		} // catch

		finally {
			/** Close the results rowset. */
			if (rowSet != null) {
				try {
					rowSet.close();
				} catch (DBLayerException e) {
					throw new ExplainException("Failed to close UPDATE_DO_NOT_EXPLIAN rowset", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
				}
			}
		} // finally
	} // updateDoNotExplain()

	// Updates the statement with the explain time, plan hash value, total
	// cost and statement type of the new plan, and clears the error message.
	private void updateNewFirstPlanColumns(final PlanInfo newPlan, final DB2ConnectionManager db2ConnMgr,
			final int clusterID, final long statementHV, final Date explainProcessTime) throws ExplainException {
		// Nine binds, with the explain time filling both slot 1 and slot 2, so the SQL behind
		// UPDATE_NEW_FIRST_PLAN_COLUMNS must take two time parameters in those positions.
		int numberOfUDSMColumnsToUpdate = 9;
		Object statementBindVariables[] = new Object[numberOfUDSMColumnsToUpdate];
		statementBindVariables[0] = "N";
		statementBindVariables[1] = explainProcessTime;
		statementBindVariables[2] = explainProcessTime;
		statementBindVariables[3] = newPlan.getPlanHV();
		statementBindVariables[4] = newPlan.getCost().getTotalCost();
		// The statement type comes from the new plan and is written to the statement row only
		// through this update.
		statementBindVariables[5] = newPlan.getStatementType();
		// Stores the same "no error" literal that updateSamePlanToStatement writes, so both paths
		// leave the same error text.
		statementBindVariables[6] = "no error";
		statementBindVariables[7] = clusterID;
		statementBindVariables[8] = statementHV;
		RowSet rowSet = null;
		try {
			SQLStatement sqlStatement = StatementManager.getSQLStatement(UPDATE_NEW_FIRST_PLAN_COLUMNS, EXPLAIN);
			rowSet = sqlStatement.execute(db2ConnMgr.getPWConnection(), null, statementBindVariables, false);
		} // try
		catch (DBLayerException e) {
			throw new ExplainException("Failed to execute statement", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
		} // catch
		finally {
			/** Close the results rowset. */
			if (rowSet != null) {
				try {
					rowSet.close();
				} catch (DBLayerException e) {
					throw new ExplainException("failed to close UPDATE_NEW_FIRST_PLAN_COLUMNS rowset", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
				}
			}
		}

	} // updateNewFirstPlanColumns()
	
	
	/**
	 * Adds one row per recommendation to a batch under the literal statement name
	 * "insert_index_recommendations", then executes the batch once. An empty list still reaches
	 * the execute with no rows. The list must be non-null because its iterator is taken at the
	 * start.
	 */
	public void insertIndexRecommendations(final DB2ConnectionManager connectionManager,
			final ArrayList<IndexRecommendationsObject> indexRecommendations, final long statementHV, final int clusterID,
			final Date explainTime) throws ExplainException {
		
		DBStatement batchQuery = StatementManager.getBatchStatement("insert_index_recommendations", EXPLAIN,
				connectionManager.getPWConnection());
				
		// 22 binds, indexes 0 to 21. One array is refilled for every recommendation, and each slot
		// is rewritten on every pass.
		Object currentPlanOperatorArray[] = new Object[22];
		int counter = 0;
		RowSet rowSet = null;
		// The iterator only counts passes; values are read with get(counter). next() and counter++
		// at the end of the body keep both in step, so for a list of 3 the body runs with counter
		// 0, 1 and 2.
		for(Iterator<IndexRecommendationsObject> iterator = indexRecommendations.iterator(); iterator.hasNext(); ) {
			currentPlanOperatorArray[0] = clusterID;
			currentPlanOperatorArray[1] = statementHV;
			currentPlanOperatorArray[2] = explainTime;
			currentPlanOperatorArray[3] = indexRecommendations.get(counter).getIndexName();
			currentPlanOperatorArray[4] = indexRecommendations.get(counter).getIndexType();
			currentPlanOperatorArray[5] = indexRecommendations.get(counter).getIndexColumns();
			currentPlanOperatorArray[6] = indexRecommendations.get(counter).getIndexClustering();
			currentPlanOperatorArray[7] = indexRecommendations.get(counter).getUniqueRule();
			currentPlanOperatorArray[8] = indexRecommendations.get(counter).getNumberDistinctKeys();
			currentPlanOperatorArray[9] = indexRecommendations.get(counter).getNumberFullDistinctKeys();
			currentPlanOperatorArray[10] = indexRecommendations.get(counter).getNumberLeafs();
			currentPlanOperatorArray[11] = indexRecommendations.get(counter).getNumberLevels();
			currentPlanOperatorArray[12] = indexRecommendations.get(counter).getPercentFreeBlocks();
			currentPlanOperatorArray[13] = indexRecommendations.get(counter).getMinPercentUsedbeforeMerging();
			currentPlanOperatorArray[14] = indexRecommendations.get(counter).getIndexCreator();
			currentPlanOperatorArray[15] = indexRecommendations.get(counter).getTableName();
			currentPlanOperatorArray[16] = indexRecommendations.get(counter).getTableCreator();
			currentPlanOperatorArray[17] = indexRecommendations.get(counter).getCreateIndexText();
			currentPlanOperatorArray[18] = indexRecommendations.get(counter).getColCount();
			currentPlanOperatorArray[19] = indexRecommendations.get(counter).getAction();
			currentPlanOperatorArray[20] = indexRecommendations.get(counter).getSequentialPages();
			currentPlanOperatorArray[21] = indexRecommendations.get(counter).getDensity();
			
			try {
				// On failure the batch is closed and no row from this call reaches the table.
				batchQuery.addBatch(currentPlanOperatorArray);
			} catch (DBLayerException e) {
				if (batchQuery != null) {
					batchQuery.close();
				}
				throw new ExplainException("Failed to execute batch add statement", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
			}
			 iterator.next();
			 counter++;
		}
		try {
			// The execute runs after the loop, with every row added, and the batch is closed as
			// soon as it succeeds.
			rowSet = batchQuery.execute();
			batchQuery.close();
		} catch (DBLayerException e) {
			if (batchQuery != null) {
				batchQuery.close();
			}
			throw new ExplainException("Failed to execute batch add statement", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
		} finally {
			if (rowSet != null) {
				try {
					rowSet.close();
				} catch (DBLayerException e) {
					throw new ExplainException("failed to close UPDATE_NEW_FIRST_PLAN_COLUMNS rowset", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
				}
			}
		}
		
	}
	
} // class PlanWriter
