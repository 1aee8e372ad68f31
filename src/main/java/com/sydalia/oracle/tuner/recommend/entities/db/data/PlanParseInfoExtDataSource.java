/*
 * Adds column parse details to plan steps already present in statement entities. load keeps the
 * statements that pass validation, keys them by plan id in string form, and hands that map to
 * loadPlanParseInfo. That method runs one query filtered by a plan-id IN list and bound to the
 * instance id. Each result row names a plan and a step. The step is fetched from the statement
 * already built, and a column with its matching and screening values is added to it. Steps must
 * therefore exist before this runs. Database errors are printed.
 */
package com.sydalia.oracle.tuner.recommend.entities.db.data;

import com.sydalia.db.dblayer.DBConnectionManager;
import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.RowSet;
import com.sydalia.db.dblayer.batch.SQLBatchFactory;
import com.sydalia.db.dblayer.batch.SQLStatement;
import com.sydalia.oracle.tuner.recommend.entities.db.OracleColumnParseInfo;
import com.sydalia.oracle.tuner.recommend.entities.db.PlanStepParseInfo;
import com.sydalia.oracle.tuner.recommend.entities.db.StatementParseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * Loads column parse information for the plan steps of the given statements
 */

public class PlanParseInfoExtDataSource extends DBLayerDataSource<StatementParseInfo>
{

	private static final String LOAD_PLAN_PARSE_INFO_STMT = "get-plan-parse-info-stmt";
	/**
	 * Bound as the single positional parameter of the query.
	 */
	private int m_instanceId;
	
	public PlanParseInfoExtDataSource(DBConnectionManager cm, int instanceId)
	{ 
		super(cm);
		m_instanceId = instanceId;
	}

	@Override
	public String getEntityType()
	{
		return "ORACLE_STATEMENT_PARSE_INFO";
	}

	@Override
	/*
	 * Load plan parse information for the statements that pass validation
	 */
	public void load(HashMap<String, StatementParseInfo> entities)
	{
		List<Integer> planIdList = new ArrayList<Integer>();
		// Keyed by plan id as a string, e.g. plan 42 under key 42, which is the same form used to
		// look up result rows.
		HashMap<String, StatementParseInfo> planList = new HashMap<String, StatementParseInfo>();
		for (StatementParseInfo currStmt : entities.values())
		{
			if (validateStatementPlanParse(currStmt))
			{
				planIdList.add(currStmt.getPlanId());
				planList.put(currStmt.getPlanId() + "",currStmt);
			}
		}
		loadPlanParseInfo(planList);
	}
	
	private boolean validateStatementPlanParse(StatementParseInfo stmt)
	{
		//Every statement is currently accepted
		return true;
	}
	
	private void loadPlanParseInfo(HashMap<String, StatementParseInfo> planList)
	{
		try
		{
			SQLBatchFactory factory = getFactory();
			SQLStatement loadStmtParseInfoStmt = factory.getStatement(
					"object_recommend" + "." + LOAD_PLAN_PARSE_INFO_STMT);
			
			//Create IN lists for filtering
			StringBuffer inList = new StringBuffer();
			for (StatementParseInfo currStmtParseInfo : planList.values())
			{
				// Plan ids are numbers, so no quotes are added. Ids 42 and 57 give (42),(57).
				inList.append("(").append(currStmtParseInfo.getPlanId()).append("),");
			}			
			// Removes the trailing comma, so at least one statement must pass validation.
			inList.deleteCharAt(inList.length() - 1);			
			Properties props = new Properties();
			props.put("stmt-in-list", inList.toString());
			// Bind values are passed in order, and the instance id is the only one here.
			ArrayList binds = new ArrayList();
			binds.add(m_instanceId);
			RowSet resultStmts = loadStmtParseInfoStmt.execute(getConnectionManager(), props, 
					binds.toArray(), false);
			StatementParseInfo currStmtParseInfo = null;
			PlanStepParseInfo currStep = null;
			
			while (resultStmts.next())
			{
				// The plan id is read as an int and widened to long. Its string form must equal a
				// key in planList for the lookup to find the statement.
				long planId = resultStmts.getInt(1);
				int stepId = resultStmts.getInt(2);
				//Get the current statement plan info
				currStmtParseInfo = planList.get(planId + "");
				//Get the current step from the current statement plan info
				currStep = currStmtParseInfo.getStep(stepId);
				// The column is built from columns 13 to 16, followed by the matching and
				// screening values.
				OracleColumnParseInfo column = new OracleColumnParseInfo(resultStmts.getString(13), 
						resultStmts.getString(14), resultStmts.getString(15),  
						resultStmts.getString(16)); 
				column.setMatching(resultStmts.getInt(17));
				column.setScreening(resultStmts.getInt(18));
				currStep.addColumn(column);
			}
		}
		catch (DBLayerException dble)
		{
			dble.printStackTrace();
		}
	}
}
