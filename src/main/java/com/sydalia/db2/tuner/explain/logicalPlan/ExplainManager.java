/*
 * Explains one statement per doExplain call: it loads the statement's stored details, runs a
 * physical explain of its text under its parsing user, builds plan information from the result,
 * and then writes to the repository according to the phase. In the explain phase it adds a new
 * plan, adds a changed plan or refreshes an unchanged one, then commits; in the recommend phase it
 * replaces the virtual plan and stores index recommendations before committing. Failures in
 * loading, physical explain, plan building and the explain-phase writes are recorded against the
 * statement as do-not-explain entries and then rethrown. One process time, fixed in the
 * constructor, is shared by every statement this instance explains, and the plan-comparison
 * helpers read the state that doExplain leaves behind.
 */
package com.sydalia.db2.tuner.explain.logicalPlan;

import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db2.tuner.explain.physicalPlan.ExplainPlanLoader;
import com.sydalia.db2.tuner.explain.planWriter.PlanWriter;
import com.sydalia.db2.tuner.explain.util.ExplainException;
import com.sydalia.db2.tuner.recommend.IndexRecommendationsObject;
import com.sydalia.db2.tuner.recommend.RecommendManager;
import com.sydalia.db2.tuner.util.TunerErrorCodes;
import com.sydalia.db2.tuner.util.TunerLoggerManager;
import com.sydalia.shared.util.time.PsDateFormat;

import java.util.ArrayList;
import java.util.Date;

public class ExplainManager {
	/**
	 * The statement currently being explained.
	 */
	private ExplainedStatement m_explainedStatement;
	/**
	 * General information regarding the statement
	 */
	private PlanInfo m_planInfo;
	/**
	 * Taken once when the object is built and passed to every repository write, so all statements
	 * explained through one instance carry the same process time.
	 */
	private Date m_explainProcessTime;
	private static final String EXPLAIN = "explain";
	private static final String RECOMMEND = "recommend";
	/**
	 * Time returned by loadPlanData for the latest statement; only the recommend phase reads it,
	 * to load the index recommendations that belong to that explain.
	 */
	private Date m_instanceExplainTime;

	/**
	 * Gets the process time by formatting the current milliseconds as GMT text and parsing that
	 * text back into a Date; any failure in this round trip becomes an ExplainException.
	 */
	public ExplainManager() throws ExplainException {
		try {
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In ExplainManager()");
			m_explainProcessTime = PsDateFormat.parse(PsDateFormat
					.formatGMT(System.currentTimeMillis()));
		} catch (Exception e) {
			throw new ExplainException("Failed to get explain time",
					TunerErrorCodes.EC_DB2_ERROR_DURING_DB2_EXPLAIN, e);
		}

	}

	/**
	 * 
	 * The function gets statement hash value and searching for it explain data
	 * in the machine.
	 * 
	 * @param statementHV
	 *            - statement hash value
	 * @param clusterID
	 *            - cluster ID
	 * @param db2ConnMgr
	 *            - DB2 level connection manager
	 * @param explainType
	 *            - the current phase of the the Tuner (explain or recommend)
	 * @throws ExplainException
	 */
	public void doExplain(long statementHV, int clusterID,
			DB2ConnectionManager db2ConnMgr, String explainType)
			throws ExplainException {
		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In doExplain()");
		// A new writer for each call; every repository update for this statement, including
		// failure records, goes through it.
		PlanWriter planWriter = new PlanWriter();
		try {
			// Replaces the statement kept from the previous call, so the comparison helpers always
			// refer to the latest statement.
			m_explainedStatement = new ExplainedStatement(statementHV,
					clusterID, db2ConnMgr, m_explainProcessTime);

		} catch (ExplainException e) {
			final int maxColumnSize = 200;
			// Concatenating the cause turns null parts into the text "null", so message is never
			// null here; a 250-character message is cut to its first 200 characters plus "...",
			// 203 in all.
			String message = e.getMessage() + e.getCause();
			if (message != null && message.length() > maxColumnSize) {
				message = message.substring(0, maxColumnSize) + "...";
			}
			// The failure is recorded against the statement before the exception is rethrown, so
			// the caller still sees the original error.
			planWriter.updateDoNotExplain(db2ConnMgr, clusterID, statementHV,
					message, m_explainProcessTime);
			throw e;
		}
		// A statement with no text returns without an explain or any repository write, and no
		// exception is thrown.
		if (m_explainedStatement.getStatementText() != null) {
			// for not failed statements
			ExplainPlanLoader physicalExplain = new ExplainPlanLoader();
			try {
				// The returned time is kept in a field because the recommend branch uses it
				// further down.
				m_instanceExplainTime = physicalExplain.loadPlanData(
						m_explainedStatement.getStatementText(),
						m_explainedStatement.getParsingUser(), db2ConnMgr,
						explainType);
			} catch (ExplainException e) {
				final int maxColumnSize = 200;
				String message = e.getMessage();
				if (message != null && message.length() > maxColumnSize) {
					message = message.substring(0, maxColumnSize) + "...";
				}
				planWriter.updateDoNotExplain(db2ConnMgr, clusterID,
						statementHV, "Internal explain error: " + message,
						m_explainProcessTime);
				TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST,
						"Internal explain error in Physical Plan " + message
								+ "\n" + e.getStackTrace().toString(), e);
				throw e;
			}
			try {
				// All five plan-building steps share one catch, so an unchecked exception from any
				// of them is recorded as do-not-explain and wrapped like a checked one.
				m_planInfo = new PlanInfo(physicalExplain
						.getGeneralPlanInfo());
				// load optimizedText
				m_planInfo.loadOptimizedText();
				// load logical layer info

				m_planInfo.loadLogicalLayer(physicalExplain, statementHV);
				// compute the argument list and special arguments
				m_planInfo.computeArgumentListAndSpecialArguments();
				// calculate HV for access paths as collected by explain
				m_planInfo.calculateAccessPathHV();
			} catch (Exception e) {
				final int maxColumnSize = 200;
				String message = e.getMessage();
				if (message != null && message.length() > maxColumnSize) {
					message = message.substring(0, maxColumnSize) + "...";
				}
				planWriter.updateDoNotExplain(db2ConnMgr, clusterID,
						statementHV, "Internal explain error: " + message,
						m_explainProcessTime);
				TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST,
						"Internal explain error in Plan Info " + message + "\n"
								+ e.getStackTrace().toString(), e);
				throw new ExplainException("Internal explain error in "
						+ "Plan Info " + message,
						TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
			}
			try {
				// Unlike the steps above, a failure here or in calculateOperatorsOptions is logged
				// and wrapped but not recorded against the statement.
				m_planInfo.calculateContributionRatio();
			} catch (Exception e) {
				TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST,
						"Internal explain error in calculateContributionRatio "
								+ e.getMessage() + "\n"
								+ e.getStackTrace().toString(), e);
				throw new ExplainException(
						"Internal explain error in calculateContributionRatio"
								+ e.getMessage(),
						TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
			}
			try {
				m_planInfo.calculateOperatorsOptions();
			} catch (Exception e) {
				TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST,
						"Internal explain error in calculateOperatorsOptions "
								+ e.getMessage() + "\n"
								+ e.getStackTrace().toString(), e);
				throw new ExplainException(
						"Internal explain error in calculateOperatorsOptions"
								+ e.getMessage(),
						TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
			}

			// Phases match exactly; an explainType other than these two constants builds the plan
			// but writes nothing and commits nothing.
			if (explainType.equals(EXPLAIN)) {
				try {
					// case a) New access path
					if (isNewAccessPathHV()) {
						planWriter.addNewPlanToStatement(m_planInfo, db2ConnMgr,
								clusterID, statementHV, m_explainedStatement
										.getParsingUser(), true,
								m_explainProcessTime, EXPLAIN);
					}
					// case b) access path that exists in the repository and
					// is changed.
					else if (isAccessPathHVChanged()) {
						planWriter.addNewPlanToStatement(m_planInfo, db2ConnMgr,
								clusterID, statementHV, m_explainedStatement
										.getParsingUser(), false,
								m_explainProcessTime, EXPLAIN);
					}
					// case c) access path that exist in the repository and is
					// not changed
					else {
						planWriter.updateSamePlanToStatement(m_planInfo,
								db2ConnMgr, clusterID, statementHV,
								m_explainProcessTime);
					}
					// One commit covers whichever of the three writes ran, so the plan update for
					// a statement is saved whole or not at all.
					db2ConnMgr.m_pwConnection.commit();
				} catch (Exception e) {
					try {
						// Rollback comes before the failure record; if rollback itself fails, its
						// exception is thrown instead and no do-not-explain entry is written.
						db2ConnMgr.m_pwConnection.rollback();
					} catch (DBLayerException e1) {
						throw new ExplainException(
								"Failed to rollback statement"
										+ e1.getMessage() + "\n"
										+ e.getStackTrace().toString(),
								TunerErrorCodes.EC_DB2_ERROR_DURING_DB2_EXPLAIN, e1);
					}

					final int maxColumnSize = 200;
					String message = e.getMessage();
					if (message != null && message.length() > maxColumnSize) {
						message = message.substring(0, maxColumnSize) + "...";
					}
					planWriter.updateDoNotExplain(db2ConnMgr, clusterID,
							statementHV, "Internal explain error: " + message,
							m_explainProcessTime);

					TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST,
							"Internal explain error. " + e.getMessage() + "\n"
									+ e.getStackTrace().toString(), e);

					throw new ExplainException("Internal explain error: "
							+ e.getMessage() + "\n"
							+ e.getStackTrace().toString(),
							TunerErrorCodes.EC_DB2_ERROR_DURING_DB2_EXPLAIN, e);
				}

			} else if (explainType.equals(RECOMMEND)) {
				/*
				 * The commit can be done only after we finish with the complete
				 * recommendations of a single statement
				 */
				try {
					// The old virtual plan is removed on every recommend pass, even when no new
					// recommendations follow.
					planWriter.removeOldVirtualPlan(m_planInfo, db2ConnMgr,
							clusterID, statementHV, m_explainedStatement
									.getParsingUser(), true,
							m_explainProcessTime);
					RecommendManager recommendManager = new RecommendManager();
					ArrayList<IndexRecommendationsObject> indexRecommendations = recommendManager
							.loadIndexRecommendations(db2ConnMgr,
									m_instanceExplainTime);
					// Recommendations and a new virtual plan are stored only when recommendations
					// were loaded and the plan hash differs from the previous one; otherwise the
					// commit saves just the removal.
					if ((indexRecommendations != null)
							&& isAccessPathHVChanged()) {
						planWriter.insertIndexRecommendations(db2ConnMgr,
								indexRecommendations, statementHV, clusterID,
								m_explainProcessTime);

						/*
						 * adding a new virtual plan in case that one or more
						 * recommendations to list
						 */
						planWriter.addNewVirtualPlanToStatement(m_planInfo,
								db2ConnMgr, clusterID, statementHV,
								m_explainedStatement.getParsingUser(), true,
								m_explainProcessTime, physicalExplain
										.getPlanIdentifier());

					}

					db2ConnMgr.m_pwConnection.commit();
				} catch (Exception e) {

					try {
						TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST,
								"Failed in the recommmend section"
										+ e.getMessage() + "\n"
										+ e.getStackTrace().toString()
										+ e.getCause());
						// Recommend-phase failures are rolled back and wrapped, but unlike the
						// explain phase no do-not-explain entry is written.
						db2ConnMgr.m_pwConnection.rollback();

					} catch (DBLayerException e1) {
						throw new ExplainException("Faild to rollback statement: "
								+ e1.getMessage() + e.getStackTrace().toString(),
								TunerErrorCodes.EC_DB2_ERROR_DURING_DB2_EXPLAIN, e1);
					}
					TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST,
							"Internal explain error. " + e.getMessage() + "\n"
									+ e.getStackTrace().toString(), e);
					throw new ExplainException("Internal explain error\n"
							+ e.getMessage() + e.getStackTrace().toString(),
							TunerErrorCodes.EC_DB2_ERROR_DURING_DB2_EXPLAIN, e);
				}
			}
		}
	}

	/**
	 * The method checks whether the new statement has the same plan as before.
	 * The planHV is calculated and compared to the plan HV of the previous
	 * plan.
	 */
	public boolean isAccessPathHVChanged() {
		// Compares the stored plan hash with the one just computed; both fields are set only by
		// doExplain, so it must have reached plan building for the current statement first.
		if (m_explainedStatement.getPrePlanInfo().getPlanHV() == m_planInfo
				.getPlanHV()) {
			return false;
		} else {
			return true;
		}
	}

	private boolean isNewAccessPathHV() {
		// A previous plan hash of 0 stands for a statement with no plan in the repository yet.
		if (m_explainedStatement.getPrePlanInfo().getPlanHV() == 0L) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isExistingPlanContainsError() {
		if (!m_explainedStatement.getErrorMessage().equals("no error")) {
			return true;
		} else {
			return false;
		}
	}
}
