/*
 * Builds the statement-level columns and plan steps of each statement entity from one query. The
 * query is bound to the instance id and filtered by a plan-id IN list. Rows are read in order and
 * dispatched by the row type in column 1: C adds a column to the statement, T creates a step and
 * adds it, and TC adds a column with matching and screening values to the step created last. The
 * statement is looked up again only when the plan id changes, so rows must come grouped by plan,
 * with each step before its columns.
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
import java.util.Properties;

public class StatementParseInfoDataSource extends DBLayerDataSource<StatementParseInfo>
{

	private static final String LOAD_STMT_PARSE_INFO_STMT = "get-statements-parse-info-stmt";
	//Bound as the parameter of the parse info query
	private int m_instanceId;
	
	public StatementParseInfoDataSource(DBConnectionManager cm, int instanceId)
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
	public void load(HashMap<String, StatementParseInfo> entities)
	{
		try
		{
			SQLBatchFactory factory = getFactory();
			SQLStatement loadStmtParseInfoStmt = factory.getStatement(
					"object_recommend" + "." + LOAD_STMT_PARSE_INFO_STMT);
			
			//Create IN lists for filtering
			StringBuffer inList = new StringBuffer();
			for (StatementParseInfo currStmtParseInfo : entities.values())
			{
				// Numeric ids are written without quotes, e.g. (42),(57).
				inList.append("(").append(currStmtParseInfo.getPlanId()).append("),");
			}			
			// Drops the last comma, so the map must hold one or more statements.
			inList.deleteCharAt(inList.length() - 1);			
			Properties props = new Properties();
			props.put("stmt-in-list", inList.toString());
			ArrayList binds = new ArrayList();
			binds.add(m_instanceId);
			RowSet resultStmts = loadStmtParseInfoStmt.execute(getConnectionManager(), props, 
					binds.toArray(), false);
			StatementParseInfo currStmtParseInfo = null;
			PlanStepParseInfo currStep = null;
			// Starting at -1 forces a lookup on the first row, as long as that row's plan id is
			// not -1.
			long prevPlanId = -1;
			
			while (resultStmts.next())
			{
				String rowType = resultStmts.getString(1);
				long planId = resultStmts.getInt(2);
				if (planId != prevPlanId)
				{
					// The map is keyed by the plan id in string form (see StatementParseInfo.getKey).
					currStmtParseInfo = entities.get(planId + "");
				}
				// Rows of any other type add nothing, though prevPlanId still advances for them.
				if (rowType.equals("C"))
				{
					OracleColumnParseInfo column = new OracleColumnParseInfo(resultStmts.getString(3), 
							resultStmts.getString(4), resultStmts.getString(5),  
							resultStmts.getString(6)); 
					currStmtParseInfo.addStatementColumn(column);
				}
				else if (rowType.equals("T"))
				{
					// Step fields come from columns 7 to 12. The flag is true only when column 12
					// is exactly Y.
					currStep = new PlanStepParseInfo(resultStmts.getInt(7),
							resultStmts.getString(8), resultStmts.getString(9),
							resultStmts.getString(10), resultStmts.getString(11),
							resultStmts.getString(12), resultStmts.getString(12).equals("Y"));
					currStmtParseInfo.addStep(currStep);
				}
				else if (rowType.equals("TC"))
				{						
					OracleColumnParseInfo column = new OracleColumnParseInfo(resultStmts.getString(3), 
							resultStmts.getString(4), resultStmts.getString(5),  
							resultStmts.getString(6)); 
					column.setMatching(resultStmts.getInt(13));
					column.setScreening(resultStmts.getInt(14));
					// Goes to the step built by the latest T row, so each TC row must follow its
					// own step's row.
					currStep.addColumn(column);
				}
				// Recording the id after every row means a statement is fetched only at the first
				// row of each plan.
				prevPlanId = planId;
			}
		}
		catch (DBLayerException dble)
		{
			dble.printStackTrace();
		}
	}
}
