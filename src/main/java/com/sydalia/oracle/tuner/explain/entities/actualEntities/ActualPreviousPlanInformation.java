package com.sydalia.oracle.tuner.explain.entities.actualEntities;

import com.sydalia.oracle.tuner.explain.entities.PreviousPlanInformation;
import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;

import java.sql.SQLException;

import oracle.jdbc.OraclePreparedStatement;
import com.sydalia.oracle.tuner.util.TunerErrorCodes;

public class ActualPreviousPlanInformation extends PreviousPlanInformation
{
	private static final String GATHER_PRE_PLAN_INFO_STATEMENT = "gather-actual-pre-plan-info";

	private static final long serialVersionUID = 2435345440L;
	
	/**
	 * A null value is bound as -1 when the statement runs.
	 */
	private final Long m_planHashValue;
	
	
	public ActualPreviousPlanInformation(long statementId,Long planHashValue, Long planId, ExplainConnectionManager connectionManager)
	{
		super(statementId,connectionManager);
		
		m_planHashValue = planHashValue;
		// A null plan id is stored as -1, the same placeholder used for a null hash value.
		m_planId = planId == null ? -1 : planId.longValue();
		
	}

	/**
	 * This method use for getting plan information
	 * 
	 * @return name of the statement for getting previous pre plan information
	 */
	@Override
	protected String getPrePlanInfoStatement()
	{
		return GATHER_PRE_PLAN_INFO_STATEMENT;
	}
	
	
	/**
	 * Binds the statement id, plan hash value and plan id to the pre plan information statement
	 * 
	 * @throws ExplainException
	 */
	@Override
	protected void setPrePlanInfoStmtBinds(OraclePreparedStatement ops) throws ExplainException
	{
		try
		{
			// The statement id is bound three times, at 1, 3 and 5; changing the query's
			// placeholders means changing this order to match.
			ops.setLong(1, m_statementId);
			ops.setLong(2, m_planHashValue==null ? -1 : m_planHashValue.longValue());
			ops.setLong(3, m_statementId);
			ops.setLong(4, m_planId);			
			ops.setLong(5, m_statementId);
			
		}
		catch (SQLException sqle)
		{
			throw new ExplainException("Unable to add additional binds for pre plan information statement", TunerErrorCodes.EC_ORACLE_ERROR, sqle, 1);
		}
	
	}

}
