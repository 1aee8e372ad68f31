/*
 * Contract for three ways of writing a statement's explain result, each keyed by statement number
 * and hash: adding a new plan, updating a statement with the same plan, and marking it not to be
 * explained. Each method reports failure as ExplainException.
 */
package com.sydalia.db2.tuner.explain.planWriter;

import com.sydalia.db2.tuner.explain.logicalPlan.DB2ConnectionManager;
import com.sydalia.db2.tuner.explain.logicalPlan.PlanInfo;
import com.sydalia.db2.tuner.explain.util.ExplainException;

import java.util.Date;

public interface PlanWriterInterface
{
	public void addNewPlanToStatement(PlanInfo planInfo, DB2ConnectionManager connectionManager, int statementNumber, long statementHash, String statementText, boolean isNewStatement, Date explainTime,String txt)
			throws ExplainException;
	public void updateSamePlanToStatement(PlanInfo planInfo, DB2ConnectionManager connectionManager, int statementNumber, long statementHash, Date explainTime) throws ExplainException;
	public void updateDoNotExplain(DB2ConnectionManager connectionManager, int statementNumber, long statementHash, String statementText, Date explainTime) throws ExplainException;
}
