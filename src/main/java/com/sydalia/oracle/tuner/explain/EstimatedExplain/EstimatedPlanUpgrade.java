/*
 * Upgrades a stored estimated plan's parsing data: upgradeParsing passes the statement's insert,
 * view and WITH flags to the inherited upgradeParsingInfo, then sets the explain type to 1.
 */
package com.sydalia.oracle.tuner.explain.EstimatedExplain;

import com.sydalia.oracle.tuner.explain.PlanUpgrade;
import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

public class EstimatedPlanUpgrade extends PlanUpgrade
{ 
	public EstimatedPlanUpgrade(long planId, long statementId,
								ExplainConnectionManager connectionManager)
		throws ExplainException
	{
		super(planId, statementId, connectionManager);
	}
	@Override
	public void upgradeParsing()
		throws ExplainException
	{
		final String resourceName = "upgradeParsing";
		TunerLoggerManager.getInstance().log(m_statementId,
									TunerLoggerManager.LOG_SEVERITY_FINEST,
									resourceName);

		upgradeParsingInfo(isInsertStatement(),
						   statementHasView(),
						   isWithStatement());
		updateExplainType(1);
		// The commit comes only after both updates, so an exception thrown by either one skips it.
		m_connectionManager.commitPw();
	} // end of upgradeParsing()
	
}
