package com.sydalia.oracle.tuner.explain.entities.actualEntities;

import com.sydalia.oracle.tuner.explain.entities.PlanInformation;
import com.sydalia.oracle.tuner.explain.entities.PlanStep;
import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.util.TunerErrorCodes;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;
import com.sydalia.oracle.tuner.util.TunerResultSetWrapper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 
 * This is an extender of {@link PlanInformation} class, it is responsible
 * for initializing the {@link PlanInformation} from actual significant
 * run's 
 *  
 */
public class ActualPlanInformation extends PlanInformation
{
	
	private static final String ACTUAL_PLAN_STEPS_STATEMENT = "get-actual-plan-steps";
	private static final String ACTUAL_READY_PLAN_STEPS_STATEMENT = "get-ready-plan-steps";
	private static final String PLAN_OBJECT_INSTANCE_STATEMENT = "get-object-instance";

	
	private static final String INSTANCE_VERSION_STATEMENT = "get-instance-version";
	private static final String ROOT_PARSER_OBJECT_STATEMENT = "get-root-table-from-parser";

	private static final long serialVersionUID = 254168763L;
	
	/**
	 * Null until loadPlanSteps or loadReadyPlanSteps runs; the object instance and root object
	 * queries unbox it and fail before then.
	 */
	private Long m_planId = null;
	
	public ActualPlanInformation(ExplainConnectionManager connectionManager)
	{
		super(connectionManager);
	}
	
	
	/**
	 * This will set the object instance to all the plan steps 
	 */
	private void handleObjectInstance() throws ExplainException
	{
		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In handleObjectInstance ");
				
		// first we need to understand what is the instance version
		String instanceVersion;
		
		try
		{
			PreparedStatement getVersion = m_connectionManager.getPhysicalExplainPreparedStatement(INSTANCE_VERSION_STATEMENT);
			TunerResultSetWrapper versionData = new TunerResultSetWrapper(getVersion.executeQuery());
			
			// Assumes the version query returns a row; the result of next() is not checked, and
			// the version string is used as-is in the statement name below.
			versionData.next();
			instanceVersion = versionData.getString(1);
		
			// Versions 11 and 12 share the version 10 object instance statement, so for example
			// "12" selects "get-object-instance10".
			if(instanceVersion.equals("11") || instanceVersion.equals("12"))
			{
				instanceVersion = "10";
			}
			
		}
		catch (SQLException sqle)
		{							
			throw new ExplainException("Unable to get instance version", TunerErrorCodes.EC_ORACLE_ERROR, sqle, 1);
		}
		finally
		{
			m_connectionManager.closeStatement(INSTANCE_VERSION_STATEMENT);
		}
		
		try
		{
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "Getting object instance using" +PLAN_OBJECT_INSTANCE_STATEMENT+instanceVersion);
			// The statement name carries the version suffix, and the finally block must close that
			// same suffixed name.
			PreparedStatement getObjectInstance = m_connectionManager.getPwPreparedStatement(PLAN_OBJECT_INSTANCE_STATEMENT+instanceVersion);
			// The plan id is bound to both parameters of the query.
			getObjectInstance.setLong(1,(m_planId).longValue());		
			getObjectInstance.setLong(2,(m_planId).longValue());
			TunerResultSetWrapper objectInstanceData = new TunerResultSetWrapper(getObjectInstance.executeQuery());
			
			while(objectInstanceData.next())
			{
				Integer stepId = new Integer(objectInstanceData.getInt(1));
				int objectInstance = objectInstanceData.getInt(2);
				// Each returned step id must already be a key in m_planSteps, so the steps must be
				// loaded before this runs.
				m_planSteps.get(stepId).setObjectInstance(objectInstance);
			}
			
			PlanStep root = getRootStep();
			updateObjectInstance(root,false);
			
		}
		catch (SQLException sqle)
		{							
			throw new ExplainException("Unable to handle object instance", TunerErrorCodes.EC_ORACLE_ERROR, sqle, 1);
		}
		finally
		{
			m_connectionManager.closeStatement(PLAN_OBJECT_INSTANCE_STATEMENT+instanceVersion);
		}
	}
	
	
	/**
	 * This method will update the root's object to be the one returned from the parser
	 * if it is not null
	 * 
	 * @throws ExplainException
	 */
	private void updateRootStepObject() throws ExplainException
	{
		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "In updateRootStepObject");
		
		try
		{
			PreparedStatement rootStepObjStmt = m_connectionManager.getPwPreparedStatement("get-root-table-from-parser");
			rootStepObjStmt.setLong(1,(m_planId).longValue());
			ResultSet rs = rootStepObjStmt.executeQuery();
			
			if (rs.next())
			{
				// Step 1 is taken as the root and must already be in m_planSteps; the parser's
				// name and owner also become its base object and owner.
				PlanStep step = m_planSteps.get(new Integer(1));
				step.setObjectName(rs.getString(1));
				step.setObjectOwner(rs.getString(2));
				step.setBaseObject(rs.getString(1));
				step.setBaseOwner(rs.getString(2));
			}
			
			rs.close();	
		}
		catch (SQLException sqle)
		{							
			throw new ExplainException("Unable to update root step object", TunerErrorCodes.EC_ORACLE_ERROR, sqle, 1);
		}
		finally
		{
			m_connectionManager.closeStatement(ROOT_PARSER_OBJECT_STATEMENT);
		}
	}
		
	
	
	/**
	 * 
	 * This method calls the template of the super class
	 * 
	 * @see com.sydalia.oracle.tuner.explain.entities.PlanInformation#postParseOperations(boolean, boolean)
	 */
	@Override
	public void postParseOperations(boolean hasView, boolean isWith) throws ExplainException
	{
		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "In postParseOperations ");
		
		// Explain type 1 is set before the object instance handling, which reads the steps loaded
		// earlier.
		setExplainType(1);
		setHasView(hasView);
		setContainsWith(isWith);
		handleObjectInstance();
		
		// statement types 93 and 94 take the root object from the parser
		if(m_statementType==93 || m_statementType==94)
		{
			updateRootStepObject();
		}

	}
	

	@Override
	public void loadPlanSteps(long planId) throws ExplainException
	{
		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In loadPlanSteps(Actual), plan id " + planId);
		m_planId = new Long(planId);
		// Steps are fixed up in order: rowid access is repaired once the real root is known, then
		// the step order is reversed, and only then is the statement type taken from the steps.
		retrievePlanStepsFromDB(planId,false);
		
		// after we know the true root we may fix the rowid of (potentially) missed step						
		updateTableAccessByRowid();
		
		reverseStepOrder();
		
		setStatementTypeBySteps();
	}
	
	
	/**
	 * 
	 * This is an overwritten method from the super class. it differs
	 * from the super implementation in the fact that it calls for a prepared
	 * statement that retrieves the ready plan steps and not the regular plan.
	 * 
	 * @see PlanInformation loadReadyPlanSteps
	 */
	@Override
	public void loadReadyPlanSteps(long planId) throws ExplainException
	{
		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In loadReadyPlanSteps, plan id " + planId);
		m_planId = new Long(planId);
		// Ready plans skip the rowid repair and step reversal that loadPlanSteps applies.
		retrievePlanStepsFromDB(planId,true);
		
		setStatementTypeBySteps();
	}
	
	
	/**
	 * 
	 * This function is responsible of returning the proper plan steps statement's
	 * name.
	 * 
	 * @param isReadyPlan - true if we ask for the ready plan statement, false
	 * if we are asking for the regular plan statement.
	 * 
	 * @see super class PlanInformation for more details
	 */
	@Override
	protected String getPlanStepsStatementName(boolean isReadyPlan)
	{
		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In getPlanStepsStatementName (Actual) ");
		String statementName;

		if (isReadyPlan)
		{
			statementName = ACTUAL_READY_PLAN_STEPS_STATEMENT;
		}
		else
		{
			statementName = ACTUAL_PLAN_STEPS_STATEMENT;
		}
		return statementName;
	}
	

	/**
	 * 
	 * This function is responsible of returning the proper plan steps prepared 
	 * statement.
	 * 
	 * @param isReadyPlan - true if we ask for the ready plan statement, false
	 * if we are asking for the regular plan statement.
	 * 
	 * @see super class PlanInformation for more details
	 */
	@Override
	protected PreparedStatement getPlanStepsStatement(long planIdentifier, boolean isReadyPlan)
	throws ExplainException, SQLException
	{
		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In getPlanStepsStatement (Actual), plan identifier "+ planIdentifier);
		
		PreparedStatement getSteps;
		
		if (isReadyPlan)
		{
			getSteps = m_connectionManager.getPwPreparedStatement(ACTUAL_READY_PLAN_STEPS_STATEMENT);
		}
		else
		{
			getSteps = m_connectionManager.getPwPreparedStatement(ACTUAL_PLAN_STEPS_STATEMENT);
		}
	
		// A fetch size of 50 sets how many step rows come back in each round trip; parameter 1 is
		// the only bind.
		getSteps.setFetchSize(50);
		getSteps.setLong(1, planIdentifier);					
		
		return getSteps;
	}
}
