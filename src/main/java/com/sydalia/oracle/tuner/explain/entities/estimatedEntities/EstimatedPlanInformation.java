package com.sydalia.oracle.tuner.explain.entities.estimatedEntities;

import com.sydalia.db.shared.GlobalParams;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.oracle.tuner.explain.entities.PlanInformation;
import com.sydalia.oracle.tuner.explain.entities.PlanStep;
import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/** 
 * Estimated plan information
 */

public class EstimatedPlanInformation extends PlanInformation {

	/*
	 * Statements Names
	 */
	private static final String ESTIMATED_PLAN_STEPS_STATEMENT_8 = "get-estimated-plan-steps-8";
	private static final String ESTIMATED_PLAN_STEPS_STATEMENT_9 = "get-estimated-plan-steps-9";
	private static final String ESTIMATED_PLAN_STEPS_STATEMENT_ENFORCE_SQL_PLAN_TREE = "get-estimated-plan-steps-enforce-sql-plan-tree";
	private static final String ESTIMATED_READY_PLAN_STEPS_STATEMENT = "get-ready-plan-steps";
	private static final String ENFORCE_SQL_PLAN_TREE = "tuner.enforce-sql-plan-tree";
	
	private static final long serialVersionUID = 6871345424L;

	// ****************************************************************************
	// * C'tor
	// ****************************************************************************
	/**
	 * c'tor
	 */
	public EstimatedPlanInformation(ExplainConnectionManager connectionManager) {
		super(connectionManager);

	}

	// ****************************************************************************
	// * Public methods
	// ****************************************************************************

	/* (non-Javadoc)
	 * @see com.sydalia.oracle.tuner.explain.entities.PlanInformation#postParseOperations(boolean, boolean)
	 */
	@Override
	public void postParseOperations(boolean hasView, boolean isWith)
			throws ExplainException {
		// Mark this plan as an estimated explain.
		setExplainType(1);
		setHasView(hasView);
		setContainsWith(isWith);

	}

	/* (non-Javadoc)
	 * @see com.sydalia.oracle.tuner.explain.entities.PlanInformation#loadPlanSteps(long)
	 */
	@Override
	public void loadPlanSteps(long sessionIdentifier) throws ExplainException {
		TunerLoggerManager.getInstance().log(
															0L, TunerLoggerManager.LOG_SEVERITY_FINEST,
															"In loadPlanSteps, session identified :"
																	+ sessionIdentifier);

		// Get all PlanStep's
		retrievePlanStepsFromDB(sessionIdentifier, false);

		// Get the root PlanStep, and update it.
		PlanStep root = getRootStep();
		// The root step must be updated before the rowid steps, since those copy the instance
		// column from steps already set.
		updateObjectInstance(root, false);

		// Update accessByRowid steps (use the same instance column).
		updateTableAccessByRowid();

		// We've got all the planSteps ordered in reverse.
		reverseStepOrder();

		// Set the statement type by the fact that the root step is select or
		// not.
		setStatementTypeBySteps();

	}
	
	/* (non-Javadoc)
	 * @see com.sydalia.oracle.tuner.explain.entities.PlanInformation#loadReadyPlanSteps(long)
	 */
	@Override
	public void loadReadyPlanSteps(long planId) throws ExplainException {
		
		TunerLoggerManager.getInstance().log(
															0L, TunerLoggerManager.LOG_SEVERITY_FINEST,
															"In loadReadyPlanSteps, plan id: "
																	+ planId);
		
		// Get all PlanStep's
		retrievePlanStepsFromDB(planId, true);
		
		// Set the statement type by the fact that the root step is select or
		// not.
		setStatementTypeBySteps();

	}

	// ****************************************************************************
	// * Protected methods
	// ****************************************************************************
	/* (non-Javadoc)
	 * @see com.sydalia.oracle.tuner.explain.entities.PlanInformation#getPlanStepsStatement(long, boolean)
	 */
	@Override
	protected PreparedStatement getPlanStepsStatement(long planIdentifier,
														boolean isReadyPlan) throws ExplainException,
	SQLException {

		// Get the statement we are interested in.
		String tmpString;
		PreparedStatement getSteps;

		TunerLoggerManager.getInstance().log(
															0L, TunerLoggerManager.LOG_SEVERITY_FINEST,
															"In getPlanStepsStatement(Estimated), plan identifier: "
																	+ planIdentifier);
		// Ready plans always use the same statement, whatever the instance version or the enforce
		// setting.
		if (isReadyPlan) {
			getSteps = m_connectionManager
					.getPwPreparedStatement(ESTIMATED_READY_PLAN_STEPS_STATEMENT);
		} else {
			// The instance id is turned into a string because the global parameters are looked up
			// by that text key.
			String id = Integer.toString(m_connectionManager.getInstanceId());
			GlobalParams globalParams = GlobalParamsMgr.getParamsByI3Id(id);
			// A missing parameter defaults to "false"; any value other than "true" (ignoring case)
			// also gives false.
			boolean EnforceSqlPlanTree = Boolean.valueOf(globalParams.getParam(
					ENFORCE_SQL_PLAN_TREE, Boolean.FALSE.toString()));
			// When enforcement is on, the Oracle version is not consulted at all.
			if (EnforceSqlPlanTree)
				getSteps = m_connectionManager
						.getPhysicalExplainPreparedStatement(ESTIMATED_PLAN_STEPS_STATEMENT_ENFORCE_SQL_PLAN_TREE);
			else {
				int instanceOracleVersion = m_connectionManager.getProdOracleVersion();
				// Only version 8 gets its own statement; every other version, older or newer, uses
				// the version 9 one.
				if (instanceOracleVersion == 8) {
					tmpString = ESTIMATED_PLAN_STEPS_STATEMENT_8;
				} else {
					tmpString = ESTIMATED_PLAN_STEPS_STATEMENT_9;
				}
				getSteps = m_connectionManager
						.getPhysicalExplainPreparedStatement(tmpString);
			}
		}
		// Rows are fetched from the database 50 at a time.
		getSteps.setFetchSize(50);

		// Both bind values are the plan identifier.
		getSteps.setLong(1, planIdentifier);
		// All three statements take the plan identifier as both bind values, so any new statement
		// must keep exactly two binds.
		getSteps.setLong(2, planIdentifier);

		return getSteps;
	}

	/**
	 * 
	 * @param isReadyPlan
	 *            is the plan information fetched form the pw(true)/physical(false) 
	 * @return statement name 
	 */
	@Override
	protected String getPlanStepsStatementName(boolean isReadyPlan) {
		
		TunerLoggerManager.getInstance().log(
             							0L, TunerLoggerManager.LOG_SEVERITY_FINEST,
             							"In getPlanStepsStatementName (Estimated)");
		// Get the statement we are interested in.
		String statementName;
		
		if (isReadyPlan){
			statementName = ESTIMATED_READY_PLAN_STEPS_STATEMENT;
		}
		else {	
			// This name does not follow the enforce setting, so it can differ from the statement
			// actually prepared in getPlanStepsStatement.
			int instanceOracleVersion = m_connectionManager.getProdOracleVersion();
			if (instanceOracleVersion == 8) {
				statementName = ESTIMATED_PLAN_STEPS_STATEMENT_8;
			} else {
				statementName = ESTIMATED_PLAN_STEPS_STATEMENT_9;
			}
		}
		return statementName;
	}

}
