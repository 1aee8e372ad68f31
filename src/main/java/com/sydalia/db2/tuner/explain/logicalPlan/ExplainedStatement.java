/*
 * Loads one statement by cluster id and hash value through a named query, checks that it is DML,
 * and keeps its text, parsing user, pre-plan info and stored explain error. Loading happens in the
 * constructor, so a non-DML or null statement throws and no object is produced. If the query
 * returns no row, nothing is thrown and every field keeps its default value (hash 0, null text).
 */
package com.sydalia.db2.tuner.explain.logicalPlan;

import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.RowSet;
import com.sydalia.db.dblayer.batch.SQLStatement;
import com.sydalia.db.tuner.DmlValidator;
import com.sydalia.db.tuner.ExplainConsts;
import com.sydalia.db2.tuner.explain.util.ExplainException;
import com.sydalia.db2.tuner.util.StatementManager;
import com.sydalia.db2.tuner.util.TunerErrorCodes;
import com.sydalia.db2.tuner.util.TunerLoggerManager;

import java.util.Date;

public class ExplainedStatement
{
	private long                      m_statementHV;
	private String	                  m_parsingUser;
	private String	                  m_statementText;
	/**
	 * Built from the access path hash and total estimated cost columns of the same row.
	 */
	private PrePlanInfo               m_prePlanInfo;
	private String                    m_errorMessage;
	private static final String       EXPLAIN             = "explain";
	private static final String       SELECT_STATEMENT_TO_EXPLAIN = "select_statement_to_explain";
	
	public long getStatementHV()
	{
		return m_statementHV;
	}
	public String getParsingUser() 
	{
		// Trims padding from the column value; a null user stays null.
		if (m_parsingUser != null)
		{
			return m_parsingUser.trim();
		}
		else
		{
			return null;
		}
	}
	public String getStatementText()
	{
		return m_statementText;
	}
	public PrePlanInfo getPrePlanInfo()
	{
		return m_prePlanInfo;
	}
	
	public String getErrorMessage()
	{
		return m_errorMessage;
	}
	
	/**
	 * Loads the statement with the given hash value.
	 * @param hv
	 * @throws ExplainException 
	 */
	public ExplainedStatement(long hv, int clusterID, DB2ConnectionManager db2ConnMgr, Date explainProcessTime)
		 throws ExplainException
	{
		// Any ExplainException from loading passes to the caller, so the object is never created
		// for a rejected statement.
		loadStatementFromPW(hv, clusterID, db2ConnMgr, explainProcessTime);
	}

	/**
	 * Loads the statement text, parsing user, pre-plan info and explain error message
	 * into the member variables.
	 * @param statementHV
	 * @param clusterID
	 * @throws ExplainException 
	 */

	public void loadStatementFromPW(long statementHV, int clusterID, DB2ConnectionManager db2ConnMgr, Date explainProcessTime)
		                                              throws ExplainException
	{
		RowSet rowSet = null;
		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In loadStatementFromPW()");

		// The order must match the named statement's placeholders: cluster id first, then hash
		// value.
		Object [] statementBindVariables = new Object[2];
		statementBindVariables[0] = clusterID;
		statementBindVariables[1] = statementHV;
			
		try 
		{
			SQLStatement sqlStatement = StatementManager.getSQLStatement(SELECT_STATEMENT_TO_EXPLAIN,
																				 EXPLAIN);
			rowSet = sqlStatement.execute(db2ConnMgr.getPWConnection(),
										  null, statementBindVariables, true);
			// Only the first row is read; any further rows are ignored.
			if (rowSet.next())
			{
				//check if the statement is valid
				String statement = rowSet.getString("UDSX_STATEMENT_TEXT");
				//trace the statement
				if (statement != null)
				{
					TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST,
							                                "Statement to explain: " +
							                                "clusterID=" + statementBindVariables[0].toString() +
							                                " statementHV=" + statementBindVariables[1].toString() +
							                                " parsingUser=" + rowSet.getString("UDSM_PARSING_USER") + 
							                                " Text=" + statement.toString());
				}
				if (statement == null)
				{
					throw new ExplainException("statement = null", TunerErrorCodes.EC_DB2_NOT_DML);
				}
				else if (statement.trim().toLowerCase().startsWith("create"))
				{
						throw new ExplainException("The following statement is not a DML or the statement is invalid",
												   TunerErrorCodes.EC_DB2_NOT_DML);
				}
				
				else if (! isDML(statement))
				{
					TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "The following statement is not a DML or the statement is invalid");
					throw new ExplainException("The following statement is not a DML or the statement is invalid",
					                           TunerErrorCodes.EC_DB2_NOT_DML);
				}
					
				// The fields are set only after every check passes, so a rejected statement leaves
				// them unset.
				m_statementText = rowSet.getString("UDSX_STATEMENT_TEXT");
				m_parsingUser = rowSet.getString("UDSM_PARSING_USER");
				m_statementHV = statementHV;
				// Both columns are parsed from strings; a null or non-numeric value throws
				// NumberFormatException, which the DBLayerException handler below does not catch.
				m_prePlanInfo = new PrePlanInfo(Long.parseLong(rowSet.getString("UDSM_ACCESS_PATH_HV")), 
						                        Double.parseDouble(rowSet.getString("UDSM_TOTAL_ESTIMATED_COST")));
				m_errorMessage = rowSet.getString("UDSM_EXPLAIN_ERROR_MSG");
				
			}
		}
		catch(DBLayerException e)
		{
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "Failed to get statement text by its hash");
			throw new ExplainException(
					"Failed to get statement text by its hash",
					TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
		}
		finally
		{
			if (rowSet != null)
			{
				try 
				{
					rowSet.close();
				}
				catch (DBLayerException e)
				{
					TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "failed to close SELECT_STATEMENT_TO_EXPLAIN rowset");
					// Throwing from finally replaces any exception already in flight, including
					// the non-DML ExplainException.
					throw new ExplainException("failed to close SELECT_STATEMENT_TO_EXPLAIN rowset",
												TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
				}
			}
		}
	}

	/**
	 * Validates the text with the "db2" dialect; only a NON_DML result counts as not DML, and
	 * every other action value is accepted.
	 */
	private boolean isDML (String sqlText)
	{
		String text = sqlText;
		String dbms = "db2";
		DmlValidator dml =  new DmlValidator(text,dbms);
		if (dml.getSqlAvailActions() == ExplainConsts.NON_DML)
			return false;
		else
			return true;
		
	}
}
