/*
 * Gives the base PreviousPlanInformation the name of its pre-plan statement and fills that
 * statement's binds. Both overrides rely only on state the base constructor keeps, namely the
 * statement id and the connection manager.
 */
package com.sydalia.oracle.tuner.explain.entities.estimatedEntities;

import com.sydalia.oracle.tuner.explain.entities.PreviousPlanInformation;
import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;

import java.sql.SQLException;

import oracle.jdbc.OraclePreparedStatement;
import com.sydalia.oracle.tuner.util.TunerErrorCodes;

/** 
 * Information on all the database objects that participate in the processing results
 */

public class EstimatedPreviousPlanInformation extends PreviousPlanInformation {

	private static final long serialVersionUID = 1356953000453L;
	/**
	 * Returned by getPrePlanInfoStatement; it is a statement name, not SQL text.
	 */
	private static final String GATHER_PRE_PLAN_INFO_STATEMENT = "gather-estimated-pre-plan-info";

	/*
	 * Ctor
	 */
	public EstimatedPreviousPlanInformation(long statementId,
			ExplainConnectionManager connectionManager) {
		super(statementId,connectionManager);
	}

	// ****************************************************************************
	// * Protected methods
	// ****************************************************************************
	/* (non-Javadoc)
	 * @see com.sydalia.oracle.tuner.explain.entities.PreviousPlanInformation#getPrePlanInfoStatement()
	 */
	@Override
	protected String getPrePlanInfoStatement() {
		return GATHER_PRE_PLAN_INFO_STATEMENT;
	}
	
	/**
	 * All actual binds should be added here.
	 */
	@Override
	protected void setPrePlanInfoStmtBinds(
			OraclePreparedStatement preparedStatement) throws ExplainException {
		try {
			// The same statement id fills bind positions 1 to 3, so if the named statement gains
			// or loses a placeholder these calls must change with it.
			preparedStatement.setLong(1, m_statementId);
			preparedStatement.setLong(2, m_statementId);
			preparedStatement.setLong(3, m_statementId);
		} catch (SQLException sqle) {
			// A failed bind comes out as ExplainException with the Oracle error code and the
			// SQLException kept as cause, so callers deal with one exception type.
			throw new ExplainException(
					"Unable to add additional binds for pre plan information statement",
					TunerErrorCodes.EC_ORACLE_ERROR, sqle,
					1);
		}
	}
	
}
