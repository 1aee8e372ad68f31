package com.sydalia.oracle.tuner.explain.ActualExplain;

import com.sydalia.oracle.tuner.explain.PlanUpgrade;
import com.sydalia.oracle.tuner.explain.StorePlan;
import com.sydalia.oracle.tuner.explain.entities.PlanInformation;
import com.sydalia.oracle.tuner.explain.entities.PreviousPlanInformation;
import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.util.TunerErrorCodes;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.jdbc.OraclePreparedStatement;

/**
 * Stores an actual plan whose rows already exist under m_actualPlanId, moving, deleting or dating
 * rows instead of inserting a new header.
 */
public class ActualStorePlan extends StorePlan
{
	private long m_actualPlanId;

	private static final String DELETE_PLAN_STATEMENT = "delete-plan";
	private static final String DELETE_PLAN_STEPS_STATEMENT = "delete-plan-steps";
	private static final String DELETE_PLAN_OBJECTS_STATEMENT = "delete-plan-objects";
	private static final String UPDATE_PLAN_READY_STATEMENT = "set-actual-plan-ready";
	private static final String UPDATE_PLAN_STEPS_READY_STATEMENT = "set-actual-plan-steps-ready";
	private static final String UPDATE_PLAN_OBJECTS_READY_STATEMENT = "set-actual-plan-objects-ready";
	private static final String SET_LAST_PLAN_STATEMENT = "set-last-plan";
	private static final String UPDATE_PREVIOUS_LAST_PLAN_STATEMENT = "update-previous-last-plan";
    private static final String UPDATE_PLAN_DATE_STATEMENT = "update-plan-date";

	/**
	 * constructor
	 * @param planInfo - plan information
	 * @param prePlanInfo - previous plan information
	 */
	public ActualStorePlan(PlanInformation planInfo, PreviousPlanInformation prePlanInfo, long actualPlanId,
	                          ExplainConnectionManager connectionManager)
	{
		// The actual plan id is also passed to the base class, which may keep it as its own plan
		// id.
		super(planInfo, prePlanInfo, actualPlanId, connectionManager);
		m_actualPlanId = actualPlanId;
	}   
    
	@Override
	protected void handleNewPlan() throws ExplainException
	{
		String resourceName = "handleNewPlan (Actual)";
		TunerLoggerManager.getInstance().log(getPrePlanStatementId(), TunerLoggerManager.LOG_SEVERITY_FINER, resourceName);           
		
		// set plan id and last operation
		m_planId = new Long(m_actualPlanId);
		// The reset must run first, since its result decides whether this plan becomes the last
		// one.
		boolean indicationChanged = resetLastPlanIndication();
		// A previous plan id of zero means there was no earlier plan, so this plan is marked last
		// even when nothing was reset.
		updateLastPlanIndication(indicationChanged || m_prePlanInfo.getPlanId() == 0L);

		// Passing the same id as target and source leaves the step rows on this plan id.
		updateStepsPlanId(m_planId, m_planId);
		// Existing steps of the actual plan are deleted before insertPlanSteps, so the insert does
		// not duplicate them.
		deletePlanSteps();

		if(indicationChanged) // the previous last plan steps get a new date
			updatePrevPlanStepsDate();

		// No commit is done here, unlike the other two handlers.
		insertPlanSteps();
	}
    
	private void deletePlanSteps() throws ExplainException
	{
    	String resourceName = "deletePlanSteps (Actual)"; 
		TunerLoggerManager.getInstance().log(getPrePlanStatementId(), TunerLoggerManager.LOG_SEVERITY_FINER, resourceName);

		try
		{
			PreparedStatement deleteSteps = m_connectionManager.getPwPreparedStatement(DELETE_PLAN_STEPS_STATEMENT);
			deleteSteps.setLong(1, m_actualPlanId);
            deleteSteps.executeUpdate();
		}
		catch(SQLException sqle)
		{
			// getStackTrace().toString() prints the array identity, not the stack frames; the
			// cause is passed separately below.
			TunerLoggerManager.getInstance().log(getPrePlanStatementId(), TunerLoggerManager.LOG_SEVERITY_FINE, resourceName + ": " + 
										  "Unable to delete actual plan steps, planId: " + m_actualPlanId + "\n" +
										  sqle.getStackTrace().toString());
			throw new ExplainException("Unable to delete actual plan steps, planId: " + m_actualPlanId + "\n" +
										  sqle.getStackTrace().toString(), TunerErrorCodes.EC_ORACLE_ERROR, sqle, 0);
		}
		finally
        {
			 m_connectionManager.closeStatement(DELETE_PLAN_STEPS_STATEMENT);
        }
	}

	/**
	 * 
	 * In case of cost-change plan:
	 *	- plan steps records are moved to the actual plan id
	 *	- existing plan steps and objects of the actual plan are removed
	 *	- the last-plan indication is reset and set on the actual plan
	 *	- if the indication changed and the previous last plan was not explained,
	 *	  the previous and current plan steps dates are updated
	 *	- the plan status is updated to ready
	 *
	 * @throws ExplainException
	 */
	@Override
	public void handleCostChange() throws ExplainException
	{
		String resourceName = "handleCostChange (Actual)";
		boolean lastPlanChanged = false;
		TunerLoggerManager.getInstance().log(getPrePlanStatementId(), TunerLoggerManager.LOG_SEVERITY_FINER, resourceName);
	
		// set plan id and last operation
		m_planId = new Long(m_actualPlanId);
		
		// change plan id in plan steps records to the actual plan id
		updateStepsPlanId(m_actualPlanId,m_prePlanInfo.getStepsPlanId());
		// remove the previous plan steps and objects of the actual plan
		removePlanStepsAndObjects(m_actualPlanId);
		
		lastPlanChanged = resetLastPlanIndication();
		updateLastPlanIndication(lastPlanChanged);
		
		// Step dates are changed only when the last plan moved and the previous last plan was not
		// explained.
		if(lastPlanChanged && !m_prePlanInfo.getLastExplained())
		{
			updatePrevPlanStepsDate();
			updateCurrPlanStepsDate(m_prePlanInfo.getStepsPlanId());
		}
		
		// The plan, steps and objects are marked ready together, then committed in the same
		// transaction.
		updatePlanStatus(m_prePlanInfo.getExplainType());
		m_connectionManager.commitPw();
	}

	/*
	 * In case of plan-date-change plan:
	 * 	- the new plan is a duplicate plan. plan date of the old plan needs to be updated.
	 * 	
	 * 	- plan steps date is updated when the last plan indication changed
	 * 
	 * 	- the actual plan, its steps and objects are deleted
	 */
	@Override
	public void handlePlanDateChange() throws ExplainException
	{
		boolean indicationChanged = false;
		TunerLoggerManager.getInstance().log(getPrePlanStatementId(), TunerLoggerManager.LOG_SEVERITY_FINER, "handlePlanDateChange (Actual)");
		// From here on m_planId refers to the earlier duplicate plan, not the actual plan.
		m_planId = new Long(m_prePlanInfo.getPlanId());

		// The earlier plan takes the actual plan's date before the actual plan rows are deleted.
		updatePlanDate();

		// the last plan indication is reset only if the previous last plan was not explained
		if(!m_prePlanInfo.getLastExplained())
			indicationChanged = resetLastPlanIndication();

		if(indicationChanged)
		{
			// Only after a reset is the earlier plan marked last again and its step dates updated.
			updateLastPlanIndication(true);
			updateCurrPlanStepsDate(m_prePlanInfo.getStepsPlanId());
		}

		// remove the actual duplicated plan
		removePlan(m_actualPlanId);
		
		// A failure before this line leaves nothing committed from this handler.
		m_connectionManager.commitPw();
	}

	/**
	 * change the date of the old plan to be the same plan date of the new plan (actual plan)
	 *
	 * @throws ExplainException
	 */
	private void updatePlanDate() throws ExplainException
	{
		TunerLoggerManager.getInstance().log(getPrePlanStatementId(),TunerLoggerManager.LOG_SEVERITY_FINER,"updatePwPlanDate (Actual)");

		try
		{
			PreparedStatement updatePlanDate = m_connectionManager.getPwPreparedStatement(UPDATE_PLAN_DATE_STATEMENT);
			((OraclePreparedStatement)updatePlanDate).setDATE(1, m_planInfo.getPlanTime());
			updatePlanDate.setLong(2,m_prePlanInfo.getPlanId());
			updatePlanDate.executeUpdate();
		}
		catch(ExplainException e)
        {
            throw new ExplainException("Unable to update previous plan date, previous plan id:"+m_prePlanInfo.getPlanId()+", last plan id: "+m_planId, e);
        }
        catch(SQLException sqle)
        {
            throw new ExplainException("Unable to update previous plan date, previous plan id:"+m_prePlanInfo.getPlanId()+", last plan id: "+m_planId, sqle);
        }
        finally
        {
            m_connectionManager.closeStatement(UPDATE_PLAN_DATE_STATEMENT);
        }
	}
	
	/**
	 * Deletes the steps, the objects and then the header of the given plan in that order; error
	 * messages report m_actualPlanId whatever id is passed.
	 */
	private void removePlan(long planId) throws ExplainException
	{
		TunerLoggerManager.getInstance().log(getPrePlanStatementId(),TunerLoggerManager.LOG_SEVERITY_FINEST,"removePlan (Actual)");

		try
		{
			// delete duplicated plan steps
		    PreparedStatement removeDuplicatedPlanSteps = m_connectionManager.getPwPreparedStatement(DELETE_PLAN_STEPS_STATEMENT);
			removeDuplicatedPlanSteps.setLong(1,planId);
            removeDuplicatedPlanSteps.executeUpdate();

			// delete duplicated plan objects
			PreparedStatement removeDuplicatedPlanObjects = m_connectionManager.getPwPreparedStatement(DELETE_PLAN_OBJECTS_STATEMENT);
            removeDuplicatedPlanObjects.setLong(1,planId);
            removeDuplicatedPlanObjects.executeUpdate();

            // delete duplicated plan information
            PreparedStatement removeDuplicatedPlan = m_connectionManager.getPwPreparedStatement(DELETE_PLAN_STATEMENT);
            removeDuplicatedPlan.setLong(1,planId);
            removeDuplicatedPlan.executeUpdate();
		}
		catch(ExplainException e)
		{
			throw new ExplainException("Unable remove duplicated plan, plan id: "+m_actualPlanId, e);
		}
		catch(SQLException sqle)
		{
			throw new ExplainException("Unable remove duplicated plan, plan id: "+m_actualPlanId + "\n" +
										  sqle.getStackTrace().toString(), TunerErrorCodes.EC_ORACLE_ERROR, sqle, 0);
		}
        finally
        {
            m_connectionManager.closeStatement(DELETE_PLAN_STEPS_STATEMENT);
            m_connectionManager.closeStatement(DELETE_PLAN_OBJECTS_STATEMENT);
            m_connectionManager.closeStatement(DELETE_PLAN_STATEMENT);
        }
	}

	/**
	 * Like removePlan but keeps the plan header, so the plan row can be reused for moved steps.
	 */
	private void removePlanStepsAndObjects(long planId) throws ExplainException
	{
		TunerLoggerManager.getInstance().log(getPrePlanStatementId(),TunerLoggerManager.LOG_SEVERITY_FINEST,"removePlanStepsAndObjects");

		try
		{
			// delete previous plan steps
			PreparedStatement removeDuplicatedPlanSteps = m_connectionManager.getPwPreparedStatement(DELETE_PLAN_STEPS_STATEMENT);
			removeDuplicatedPlanSteps.setLong(1,planId);
			removeDuplicatedPlanSteps.executeUpdate();

			// delete previous plan objects
			PreparedStatement removeDuplicatedPlanObjects = m_connectionManager.getPwPreparedStatement(DELETE_PLAN_OBJECTS_STATEMENT);
			removeDuplicatedPlanObjects.setLong(1,planId);
			removeDuplicatedPlanObjects.executeUpdate();
		}
		catch(ExplainException e)
		{
			throw new ExplainException("Unable remove plan steps or objects, plan id: "+m_actualPlanId, e);
		}
		catch(SQLException sqle)
		{
			throw new ExplainException("Unable remove plan steps or objects, plan id: "+m_actualPlanId + "\n" +
										  sqle.getStackTrace().toString(), TunerErrorCodes.EC_ORACLE_ERROR, sqle, 0);
		}
	    finally
        {
            m_connectionManager.closeStatement(DELETE_PLAN_STEPS_STATEMENT);
            m_connectionManager.closeStatement(DELETE_PLAN_OBJECTS_STATEMENT);
        }
	}

	// no handling of plan objects is required
	@Override
	protected void handlePlanObjects() throws ExplainException {}

	/**
	 * update the plan status to ready.
	 * @param explainType - the explain type used in the plan statement record
	 * @throws ExplainException
	 */
	@Override
	protected void updatePlanStatus(int explainType) throws ExplainException 
	{
		TunerLoggerManager.getInstance().log(getPrePlanStatementId(),TunerLoggerManager.LOG_SEVERITY_FINER,"updateActualPlanStatus (Actual)");
		
		try
        {
            PreparedStatement updatePlanReady = m_connectionManager.getPwPreparedStatement(UPDATE_PLAN_READY_STATEMENT);
            // The explain type comes from the previous plan record, so the plan keeps the type it
            // had.
            updatePlanReady.setInt(1,explainType);
            // Uses m_planId, so the handler must set it beforehand; handleCostChange sets it to
            // the actual plan id.
            updatePlanReady.setLong(2,m_planId);
            updatePlanReady.executeUpdate();
            
            PreparedStatement updatePlanStepsReady = m_connectionManager.getPwPreparedStatement(UPDATE_PLAN_STEPS_READY_STATEMENT);
            updatePlanStepsReady.setLong(1,m_planId);
            updatePlanStepsReady.executeUpdate();
            
            PreparedStatement updatePlanObjectsReady = m_connectionManager.getPwPreparedStatement(UPDATE_PLAN_OBJECTS_READY_STATEMENT);
            updatePlanObjectsReady.setLong(1,m_planId);
            updatePlanObjectsReady.executeUpdate();
        }
        catch (ExplainException e)
        {
            throw new ExplainException("Unable to update status for actual plan, plan id:"+m_planId, e);
        }
        catch (SQLException sqle)
        {
            throw new ExplainException("Unable to update status for actual plan, plan id:"+m_planId, sqle);
        }
		finally
        {
            m_connectionManager.closeStatement(UPDATE_PLAN_READY_STATEMENT);
            m_connectionManager.closeStatement(UPDATE_PLAN_STEPS_READY_STATEMENT);
            m_connectionManager.closeStatement(UPDATE_PLAN_OBJECTS_READY_STATEMENT);
        }
	}



	/**
	 * Search for the previous plan header with last plan indication and update it to not be a last plan
	 * @return boolean - true if indication is changed
	 * @throws ExplainException
	 */
	@Override
	protected boolean resetLastPlanIndication() throws ExplainException
	{
		TunerLoggerManager.getInstance().log(getPrePlanStatementId(),TunerLoggerManager.LOG_SEVERITY_FINEST,"setLastPlanIndication (Actual)");
	
		boolean indicationChanged = false;
		try
		{
			PreparedStatement updatePreviousLastPlanIndication = m_connectionManager.getPwPreparedStatement(UPDATE_PREVIOUS_LAST_PLAN_STATEMENT);
			// Clears the last-plan flag on other plans of this statement; the actual plan id is
			// bound so its own row can be left out.
			updatePreviousLastPlanIndication.setLong(1,m_prePlanInfo.getStatementId());
			updatePreviousLastPlanIndication.setLong(2,m_actualPlanId);
			
			// Any updated row counts as a change, so more than one reset still gives true.
			if(updatePreviousLastPlanIndication.executeUpdate()>0)
				indicationChanged = true;
		}
		catch(ExplainException e)
		{
			throw new ExplainException("unable to change last plan indication, planId:"+m_planId, e);
		}
		catch(SQLException sqle)
		{
			throw new ExplainException("unable to change last plan indication, planId:"+m_planId, sqle);
		}
		finally
		{
			m_connectionManager.closeStatement(UPDATE_PREVIOUS_LAST_PLAN_STATEMENT);
		}
		return indicationChanged;
	}

	/**
	 * Set last plan indication for the new inserted plan and update pw statement base information
	 * @throws ExplainException
	 */
	private void updateLastPlanIndication(boolean isLast) throws ExplainException
	{
		TunerLoggerManager.getInstance().log(getPrePlanStatementId(),TunerLoggerManager.LOG_SEVERITY_FINEST,"In updateLastPlanIndication (Actual)");

		try
		{
			PreparedStatement setLastPlanIndication = m_connectionManager.getPwPreparedStatement(SET_LAST_PLAN_STATEMENT);
			// Written as "Y" or "N"; only the "Y" case refreshes the statement base info below.
			setLastPlanIndication.setString(1,isLast?"Y":"N");
			setLastPlanIndication.setLong(2,m_planId);
			setLastPlanIndication.executeUpdate();
		}
		catch(ExplainException e)
		{
			throw new ExplainException("unable to set last plan indication, planId:"+m_planId, e);
		}
		catch(SQLException sqle)
		{
			throw new ExplainException("unable to set last plan indication, planId:"+m_planId, sqle);
		}
		finally
		{
			m_connectionManager.closeStatement(SET_LAST_PLAN_STATEMENT);
		}
		
		// Base info is refreshed after the flag update, so it is read with this plan already
		// marked last.
		if(isLast) updatePwStatementsBaseInfo();
	}
	
	@Override
	protected void upgradeNewPlanSteps() throws ExplainException
	{
		TunerLoggerManager.getInstance().log(getPrePlanStatementId(),TunerLoggerManager.LOG_SEVERITY_FINER,"In upgradeNewPlanSteps (Actual)...");
		// A new upgrader is built just to reuse upgradeParsingInfo; its own object instance step
		// is not run here.
		PlanUpgrade planUpgrade = new ActualPlanUpgrade(m_planId, getPrePlanStatementId(),m_connectionManager);
		// Statement type 92 is handed on as the insert-statement flag.
		planUpgrade.upgradeParsingInfo(m_planInfo.getStatementType() == 92, 
				m_planInfo.getHasView(), m_planInfo.isContainsWith());
	}
}
