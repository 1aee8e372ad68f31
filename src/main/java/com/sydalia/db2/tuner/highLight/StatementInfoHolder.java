/*
 * Loads one explained statement's optimized text and its plan operators from the PW connection,
 * together with each operator's predicates and referenced objects. It then keeps the operators for
 * lookup by operator id or by execution order. The first constructor stores the keys that the
 * queries bind and then runs the loaders in a fixed order: text, operators, predicates, objects.
 * Predicates and objects attach to operators already read. Each loader runs a named statement of
 * the "highlight" group, closes its row set and rethrows DBLayerException as ExplainException. The
 * second constructor holds only a text.
 */
package com.sydalia.db2.tuner.highLight;

import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.RowSet;
import com.sydalia.db.dblayer.batch.SQLStatement;
import com.sydalia.db2.tuner.explain.logicalPlan.DB2ConnectionManager;
import com.sydalia.db2.tuner.explain.util.ExplainException;
import com.sydalia.db2.tuner.util.StatementManager;
import com.sydalia.db2.tuner.util.TunerLoggerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class StatementInfoHolder {

	/**
	 * Cluster id, statement hash value and explain time are bound by the operator, predicate and
	 * object queries; the optimized hash value is bound by the text and predicate queries.
	 */
	private long m_statementHv;
	private int m_clusterId;
	private String m_explainTime;
	private String m_optimizedHv;

	private String m_optimizeText;

	/**
	 * Operators keyed by operator id; null until the first operator, predicate or object is added,
	 * and it stays null when nothing is loaded.
	 */
	private Hashtable<Integer, StatementOperator> m_operatorsList;
	/**
	 * The same operator instances keyed by execution order; a later put with an equal order
	 * replaces the earlier entry.
	 */
	private Hashtable<Integer, StatementOperator> m_operatorExecOrder;

	/**
	 * Group name passed with each statement name to StatementManager to select the SQL to run.
	 */
	private static final String HIGHLIGHT = "highlight";

	/** * Names of the statements ** */
	private static final String GET_OPTIMIZED_TEXT = "get-optimizes-text";
	private static final String GET_OPERATORS = "get-operators";
	private static final String GET_PREDICATES = "get-predicates";
	private static final String GET_OBJECTS = "get-objects";

	/* table columns */
	private static final String TEXT = "TEXT";

	/**
	 * Column labels read from the row sets; they must match the result columns of the named
	 * statements.
	 */
	private static final String OP_ID = "OP_ID";
	private static final String OP_TYPE = "OP_TYPE";

	private static final String PRED_ID = "PRED_ID";
	private static final String PRED_HOW_APP = "PRED_HOW_APP";
	private static final String PRED_TEXT = "PRED_TEXT";
	private static final String PRED_START = "PRED_START";
	private static final String PRED_LENGTH = "PRED_LENGTH";

	private static final String SONS_LIST = "SONS_LIST";
	private static final String EXECUTION_ORDER = "EXECUTION_ORDER";

	private static final String SCHEMA_NAME = "SCHEMA_NAME";
	private static final String NAME = "NAME";

	/**
	 * All four loads run during construction, so a failing query throws out of the constructor and
	 * no holder is returned.
	 */
	public StatementInfoHolder(DB2ConnectionManager connMgr, int clusterId,
			long statementHv, String explainTime, String optimizedHv)
			throws ExplainException, DBLayerException {
		m_statementHv = statementHv;
		m_clusterId = clusterId;
		m_explainTime = explainTime;
		m_optimizedHv = optimizedHv;
		loadDataFromPW(connMgr);
	}

	/**
	 * Holds only the given text; no operator map is built, so getOperatorIds returns an empty
	 * list.
	 */
	public StatementInfoHolder(String text) {
		m_optimizeText = text;
	}

	private void loadDataFromPW(DB2ConnectionManager connMgr)
			throws ExplainException, DBLayerException {
		// Operators must be loaded before predicates and objects; otherwise each predicate or
		// object row creates a placeholder operator with no sons and execution order 0.
		m_optimizeText = getOptTextFromPw(connMgr);
		loadOperatorsFromPw(connMgr);
		loadPredicatesFromPw(connMgr);
		loadObjectsFromPw(connMgr);
	}

	private String getOptTextFromPw(DB2ConnectionManager connMgr)
			throws ExplainException, DBLayerException {
		RowSet rs = null;
		Object[] bvars = { m_optimizedHv };
		try {
			SQLStatement stmt = StatementManager.getSQLStatement(
					GET_OPTIMIZED_TEXT, HIGHLIGHT);
			rs = stmt.execute(connMgr.getPWConnection(), null, bvars, true);
			// Only the first row is used; with no row the optimized text is null.
			if (rs.next()) {
				return rs.getString(TEXT);
			} else {
				return null;
			}

		} catch (DBLayerException e) {
			// The failure is logged at info level and rethrown as ExplainException with the
			// statement text and error code; the finally block still closes the row set.
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_INFO, e);
			throw new ExplainException("Failed to run statement: "
					+ e.getStatementText(), e.getErrorCode());
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	private void loadOperatorsFromPw(DB2ConnectionManager connMgr)
			throws ExplainException, DBLayerException {
		
		RowSet rs = null;
		// Values are bound positionally in this order: cluster id, statement hash value, explain
		// time.
		Object[] bvars = { m_clusterId, m_statementHv, m_explainTime };

		try {
			SQLStatement stmt = StatementManager.getSQLStatement(
					GET_OPERATORS, HIGHLIGHT);
			rs = stmt.execute(connMgr.getPWConnection(), null, bvars, true);

			while (rs.next()) {
				int operatorId = rs.getInt(OP_ID);
				String opType = rs.getString(OP_TYPE);
				String sonsList = rs.getString(SONS_LIST);
				int executionOrder = rs.getInt(EXECUTION_ORDER);
				
				// The sons list string is parsed into left and right son ids inside the
				// StatementOperator constructor.
				StatementOperator operator = new StatementOperator(opType,
						sonsList, executionOrder);
				addOperator(operatorId, operator, executionOrder);
			}

		} catch (DBLayerException e) {
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_INFO, e);
			throw new ExplainException("Failed to get statement text for"
					+ e.getStatementText(), e.getErrorCode());
		}

		finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	private void loadPredicatesFromPw(DB2ConnectionManager connMgr)
			throws ExplainException, DBLayerException {
		RowSet rs = null;
		// Predicates bind the optimized hash value as a fourth value after the three operator
		// keys.
		Object[] bvars = { m_clusterId, m_statementHv, m_explainTime,
				m_optimizedHv };

		try {
			SQLStatement stmt = StatementManager.getSQLStatement(
					GET_PREDICATES, HIGHLIGHT);
			rs = stmt.execute(connMgr.getPWConnection(), null, bvars, true);

			while (rs.next()) {
				int opId = rs.getInt(OP_ID);
				String opType = rs.getString(OP_TYPE);
				int predId = rs.getInt(PRED_ID);
				String predHowAppl = rs.getString(PRED_HOW_APP);
				String predText = rs.getString(PRED_TEXT);
				int predStart = rs.getInt(PRED_START);
				int predLength = rs.getInt(PRED_LENGTH);

				// Each row adds one predicate to the operator with that id; several rows for one
				// id accumulate in row order.
				addPredicate(opId, opType, predText, predHowAppl, predId,
						predStart, predLength);
			}

		} catch (DBLayerException e) {
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_INFO, e);
			throw new ExplainException("Failed to get statement text for"
					+ e.getStatementText(), e.getErrorCode());
		}

		finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	private void loadObjectsFromPw(DB2ConnectionManager connMgr)
			throws ExplainException, DBLayerException {
		RowSet rs = null;
		Object[] bvars = { m_clusterId, m_statementHv, m_explainTime };

		try {
			SQLStatement stmt = StatementManager.getSQLStatement(GET_OBJECTS,
					HIGHLIGHT);
			rs = stmt.execute(connMgr.getPWConnection(), null, bvars, true);

			while (rs.next()) {
				int opId = rs.getInt(OP_ID);
				String opType = rs.getString(OP_TYPE);
				String schema = rs.getString(SCHEMA_NAME);
				String name = rs.getString(NAME);
				// Each row appends one schema and name pair to the object list of its operator.
				addObject(opId, opType, schema, name);
			}

		} catch (DBLayerException e) {
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_INFO, e);
			throw new ExplainException("Failed to get statement text for"
					+ e.getStatementText(), e.getErrorCode());
		}

		finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	public final String getOptimizeText() {
		return m_optimizeText;
	}

	private final Hashtable<Integer, StatementOperator> getOperatorsList() {
		return m_operatorsList;
	}
	
	private final Hashtable<Integer, StatementOperator> getOperaorExecOrder() {
		return m_operatorExecOrder;
	}


	/**
	 * Returns null for an absent id; the map is created lazily, so at least one operator,
	 * predicate or object must have been loaded first.
	 */
	public final StatementOperator getOperator(int key) {
		return getOperatorsList().get(key);
	}
	
	/**
	 * Placeholder operators are stored under execution order 0, so entry 0 may be one of them.
	 */
	public final StatementOperator getOperatorByExecOrder(int execOrder) {
		return getOperaorExecOrder().get(execOrder);
	}

	/**
	 * Ids of all loaded operators in ascending order; empty when none was loaded.
	 */
	public final List<Integer> getOperatorIds() {
		List<Integer> ids = new ArrayList<Integer>();
		if (m_operatorsList != null) {
			ids.addAll(m_operatorsList.keySet());
			Collections.sort(ids);
		}
		return ids;
	}

	/**
	 * Each map is created on first use, and the same instance is stored in both.
	 */
	private void addOperator(int key, StatementOperator value, int executionOrder) {
		if (m_operatorsList == null) {
			m_operatorsList = new Hashtable<Integer, StatementOperator>();
		}
		m_operatorsList.put(key, value);
		
		if (m_operatorExecOrder == null) {
			m_operatorExecOrder = new Hashtable<Integer, StatementOperator>();
		}
		m_operatorExecOrder.put(executionOrder, value);
	}

	private void addPredicate(int operatorId, String opType, String text,
			String howApplied, int id, int start, int length) {
		StatementPredicate predicate = new StatementPredicate(text, howApplied,
				id, start, length);
		addPredicate(operatorId, opType, predicate);
	}

	private void addPredicate(int operatorId, String opType,
			StatementPredicate predicate) {
		// When no operator has been loaded yet, the map is created here and the event is logged at
		// fine level.
		if (m_operatorsList == null) {
			m_operatorsList = new Hashtable<Integer, StatementOperator>();
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE,
					"Try to add Predicate but Operator list did not set yet.");
		}
		StatementOperator op = m_operatorsList.get(operatorId);
		// An unknown operator id gets a placeholder with the row's type, no sons and execution
		// order 0, so the predicate is still kept.
		if (op == null) {
			op = new StatementOperator(opType, null, 0);
			addOperator(operatorId, op, 0);
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE,
					"Try to add Predicate to operator:" + operatorId
							+ " but this Operator did not set yet.");
		}

		op.addPredicate(predicate);
	}

	private void addObject(int operatorId, String opType, String schema,
			String name) {
		StatementObject object = new StatementObject(schema, name);
		addObject(operatorId, opType, object);
	}

	private void addObject(int operatorId, String opType, StatementObject object) {
		// Works like addPredicate: a missing map or operator is created and logged at fine level
		// before the object is appended.
		if (m_operatorsList == null) {
			m_operatorsList = new Hashtable<Integer, StatementOperator>();
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE,
					"Try to add Object but Operator list did not set yet.");
		}
		StatementOperator op = m_operatorsList.get(operatorId);
		if (op == null) {
			op = new StatementOperator(opType, null, 0);
			addOperator(operatorId, op, 0);
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE,
					"Try to add Object to operator:" + operatorId
							+ " but this Operator did not set yet.");
		}
		op.addObject(object);
	}
}
