package com.sydalia.oracle.tuner.explain.entities;

import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.util.TunerErrorCodes;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.sql.DATE;

/**
 * This class contains information about explained plan that run on the traced statement
 *  
 */
public abstract class PreviousPlanInformation implements Serializable
{
	/**
	 * Serialized form covers the plan fields and dates below; changing the field set without
	 * changing this id breaks reading older streams.
	 */
	private static final long serialVersionUID = 3264243146646L;

	/**
	 * Traced statement id
	 */
	protected long m_statementId;

	/**
	 * Sql statement text of traced statement
	 */
	private String m_planSqlText;

	/**
	 * Schema of traced statement
	 */
	private String m_planSchemaUser;

	/**
	 * Instance id
	 */
	private int m_planInstanceId;

	/**
	 * Plan Hash of traced statement
	 */
	private long m_planHash;

	/**
	 * cost of traced statement
	 */
	private double m_planCost;

	/**
	 * If parse information exists
	 */
	private int m_planHasParseInfo;

	/**
	 * The unique identifier of traced statement 
	 */
	protected long m_planId;

	private long m_stepsPlanId;
	private int m_planCount;
	private DATE m_firstPlanTime;
	private DATE m_lastPlanTime;
	/**
	 * The shv of traced statement 
	 */
	private String m_statementSHV;
	
	private boolean m_lastExplained = false;
	
	
	/**
	 * Transient, so a deserialized instance holds null here and cannot rebuild its plan
	 * information until a new instance is made with a live connection manager.
	 */
	private final transient ExplainConnectionManager m_connectionManager;
	
	
	
	
	/**
	 * Only stores the id and connection; every plan field stays at its default (zero, null or
	 * false) until buildPrePlanInfo has run.
	 */
	public PreviousPlanInformation(long statementId,ExplainConnectionManager connectionManager)
	{		
		m_connectionManager = connectionManager;
		m_statementId = statementId;
		
	}
	
	
	/**
	 * This method use for getting plan information
	 * that exists in DB prior to explain
	 */
	public void buildPrePlanInfo() throws ExplainException
	{
		// gather information
		gatherPrePlanInfo();
	}

	
	/**
	 * Sets the plan id before the query runs, so subclasses that bind m_planId in
	 * setPrePlanInfoStmtBinds see this value; the stored id is then overwritten by column 7 of the
	 * result.
	 */
	public void buildPrePlanInfo(long planId) throws ExplainException
	{
		m_planId = planId;
		buildPrePlanInfo();
	}
	
	
	/**
	 * Returns the name of the statement used for getting plan information
	 */
	protected abstract String getPrePlanInfoStatement() throws ExplainException;

		

	/**
	 * Reads the pre plan information of the traced statement into this object
	 * 
	 * @throws ExplainException
	 */
	private void gatherPrePlanInfo() throws ExplainException
	{
		String resourceName = "gatherPrePlanInfo";
		TunerLoggerManager.getInstance().log(m_statementId, TunerLoggerManager.LOG_SEVERITY_FINEST, "gatherPrePlanInfo");
		PreparedStatement gatherPrePlanInfoPreparedStatement;
		
		try
		{
			// The Oracle-specific cast below only works when the connection manager hands out
			// Oracle driver statements.
			gatherPrePlanInfoPreparedStatement = m_connectionManager.getPwPreparedStatement(getPrePlanInfoStatement());
			OraclePreparedStatement ops = (OraclePreparedStatement) gatherPrePlanInfoPreparedStatement;			
			// Column types must be defined before executeQuery so the driver fetches each column
			// as declared; the order here must match the select list of the named statement.
			ops.defineColumnType(1, Types.NUMERIC);
			ops.defineColumnType(2, Types.VARCHAR);
			ops.defineColumnType(3, Types.LONGVARCHAR);
			ops.defineColumnType(4, Types.NUMERIC);
			ops.defineColumnType(5, Types.DOUBLE);
			ops.defineColumnType(6, Types.NUMERIC);
			ops.defineColumnType(7, Types.NUMERIC);
			ops.defineColumnType(8, Types.NUMERIC);
			ops.defineColumnType(9, Types.NUMERIC);
			ops.defineColumnType(10, Types.VARCHAR);
			ops.defineColumnType(11, Types.DATE);
			ops.defineColumnType(12, Types.DATE);
			ops.defineColumnType(13, Types.VARCHAR);
			ops.defineColumnType(14, Types.VARCHAR);
			ops.defineColumnType(15, Types.VARCHAR);		

			setPrePlanInfoStmtBinds(ops);
			
			ResultSet prePlanInfo = ops.executeQuery();
			
			// Only the first row is read; any further rows are ignored.
			if(prePlanInfo.next())
			{
				
				m_planSqlText = prePlanInfo.getString(3);
				m_planSchemaUser = prePlanInfo.getString(2);
				m_planInstanceId = prePlanInfo.getInt(1);				
				m_planHash = prePlanInfo.getLong(4);
				m_planCost = prePlanInfo.getDouble(5);
				m_planHasParseInfo = prePlanInfo.getInt(6);				
				m_planId = prePlanInfo.getLong(7);
				m_stepsPlanId = prePlanInfo.getLong(8);
				m_planCount = prePlanInfo.getInt(9);	
				m_statementSHV = prePlanInfo.getString(10);
				m_firstPlanTime=((OracleResultSet)prePlanInfo).getDATE(11);
				m_lastPlanTime=((OracleResultSet)prePlanInfo).getDATE(12);

				// Column 15 is the last-explained flag; null or anything other than "Y" in any
				// case leaves the flag false. Columns 13 and 14 are defined but not read.
				String lastExplained = prePlanInfo.getString(15);
				
				if(lastExplained != null && lastExplained.equalsIgnoreCase("Y"))
				{
					m_lastExplained = true;
				}
			}
			else
			{			
				// The result set is closed before throwing, since the throw skips the close below;
				// the statement itself is still closed in the finally block.
				prePlanInfo.close();
				
				throw new ExplainException("unable to gather pre plan information!!! (probably statement id not exist) !!!" , TunerErrorCodes.EC_INTERNAL_EXPLAIN_ERROR);
			}			
				
			prePlanInfo.close();
			
		} 
		catch (SQLException sqle)
		{			
			throw new ExplainException("unable to gather pre plan information!!!", TunerErrorCodes.EC_ORACLE_ERROR, sqle, 1);
		}
		finally
		{
			// Calls getPrePlanInfoStatement again to find the statement to close, so it must
			// return the same name on each call.
			m_connectionManager.closeStatement(getPrePlanInfoStatement());
		}				
	}

	/**
	 * 
	 * This method adds additional binds to pre plan information statement
	 * 
	 * @throws ExplainException
	 * May throw ExplainException
	 * 
	 */
	protected abstract void setPrePlanInfoStmtBinds(OraclePreparedStatement ops) throws ExplainException;

	
	/**
	 * Get the cost of the plan
	 * 
	 * @return Double - cost of the plan
	 */
	public double getPlanCost()
	{
		return m_planCost;
	}

	/**
	 * Get the hash value of the plan
	 * 
	 * @return long - hash value of the plan
	 */
	public long getPlanHash()
	{
		return m_planHash;
	}

	/**
	 * Check if the plan has parse information
	 *  
	 * @return boolean is plan has parse information
	 */
	public boolean hasParseInfo()
	{
		// Any value other than 1, including 0 from a missing column, counts as no parse
		// information.
		return m_planHasParseInfo==1;
	}

	/**
	 * Returns the raw column 6 value, which may hold values other than 0 and 1.
	 */
	public int getExplainType()
	{
		return m_planHasParseInfo;
	}
	
	/**
	 * Returns the instance id
	 * 
	 * @return int The instance id
	 */
	public int getPlanInstanceId()
	{
		return m_planInstanceId;
	}

	/**
	 * Get the Schema User of the statement
	 * 
	 * @return String - schema user
	 */
	public String getPlanSchemaUser()
	{
		return m_planSchemaUser;
	}

	/**
	 * Returns the sql text of the traced statement
	 * 
	 * @return String - Sql text
	 */
	public String getPlanSqlText()
	{
		return m_planSqlText;
	}

	
	/**
	 * Returns the statement Id
	 * 
	 * @return long statement Id 
	 */
	public long getStatementId()
	{
		return m_statementId;
	}
	
	/**
	 * Returns the plan id
	 * 
	 * @return long plan Id 
	 */
	public long getPlanId()
	{
		return m_planId;
	}
	
		
	/**
	 * @return Returns the stepsPlanId.
	 */
	public long getStepsPlanId()
	{
		return m_stepsPlanId;
	}
	
	/**
	 * @return Returns the planCount.
	 */
	public int getPlanCount()
	{
		return m_planCount;
	}
		

	public String getStatementSHV()
	{
		return m_statementSHV;
	}
	
	public boolean getLastExplained()
	{
		return m_lastExplained;
	}
	

	
	/**
	 * @return Returns the firstPlanTime.
	 */
	public DATE getFirstPlanTime()
	{
		return m_firstPlanTime;
	}
	
	/**
	 * @return Returns the lastPlanTime.
	 */
	public DATE getLastPlanTime()
	{
		return m_lastPlanTime;
	}
	

	public void printPrePlanInfo()
	{	
		// Throws NullPointerException if called before a successful build or when the stored SQL
		// text is null.
		String sqlTest =  m_planSqlText.replaceAll("\n","\n\t\t\t\t");
		TunerLoggerManager.getInstance().log(m_statementId, TunerLoggerManager.LOG_SEVERITY_FINEST,			
				"PrePlanInfo" + "\n" +
				"\t\t\t\t" + "-----------" + "\n" +
				"\t\t\t\t" + "SQL Text: " + "\n" +
				"\t\t\t\t" + sqlTest + "\n\n" +
				"\t\t\t\t" + "Schema user: " + m_planSchemaUser + "\n" +
				"\t\t\t\t" + "Instance Id: " + m_planInstanceId + "\n" +
				"\t\t\t\t" + "Previuos Plan Hash: " + m_planHash + "\n" +
				"\t\t\t\t" + "Previuos Plan Cost: " + m_planCost + "\n" +
				"\t\t\t\t" + "Previuos Parse Info: " + hasParseInfo() + "\n" +
				"\t\t\t\t" + "Steps Plan Id: " + m_stepsPlanId + "\n" +
				"\t\t\t\t" + "Plan Count: " + m_planCount);
	}
	
}
