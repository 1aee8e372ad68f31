/*
 * Post-processes the parsing information of an actual plan that is already stored. upgradeParsing
 * loads the plan's ready steps into its own ActualPlanInformation and runs that object's
 * post-parse operations. It then writes each step's object instance and index-only flag back in
 * one batch, applies the inherited parsing upgrade and explain type, and commits on the connection
 * manager. The order matters because the batch reads the step values that loading and post-parsing
 * filled in.
 */
package com.sydalia.oracle.tuner.explain.ActualExplain;

import com.sydalia.oracle.tuner.explain.PlanUpgrade;
import com.sydalia.oracle.tuner.explain.entities.PlanInformation;
import com.sydalia.oracle.tuner.explain.entities.PlanStep;
import com.sydalia.oracle.tuner.explain.entities.actualEntities.ActualPlanInformation;
import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Enumeration;

public class ActualPlanUpgrade extends PlanUpgrade {

    /**
     * Created in the constructor and filled by upgradeObjectInstance; it is separate from any plan
     * data held by the base class.
     */
    private PlanInformation m_planInfo;
    private static final String UPDATE_OBJECT_INSTANCES_STATEMENT = "update-object-instances";

    public ActualPlanUpgrade(long planId, long statementId, ExplainConnectionManager connectionManager) throws ExplainException {
        super(planId, statementId, connectionManager);
        m_planInfo = new ActualPlanInformation(connectionManager);
    }
    
    @Override
    public void upgradeParsing() throws ExplainException
    {
        String resourceName = "upgradeParsing";
        TunerLoggerManager.getInstance().log(m_statementId, TunerLoggerManager.LOG_SEVERITY_FINEST,resourceName);

        upgradeObjectInstance();
        upgradeParsingInfo(isInsertStatement(),statementHasView(),isWithStatement());
        updateExplainType(1);
        
        // A failure in any earlier step throws before this commit is reached.
        m_connectionManager.commitPw();
    }    

    private void upgradeObjectInstance() throws ExplainException
    {
        String resourceName = "upgradeObjectInstance";
        TunerLoggerManager.getInstance().log(m_statementId, TunerLoggerManager.LOG_SEVERITY_FINEST,resourceName);
        // The steps must be loaded before postParseOperations and the batch update work on them.
        m_planInfo.loadReadyPlanSteps(m_planId);

        m_planInfo.postParseOperations(statementHasView(),isWithStatement());
        updateStepsObjectInstances();
    }

    private void updateStepsObjectInstances() throws ExplainException
    {
        String resourceName = "updateStepsObjectInstances";
        TunerLoggerManager.getInstance().log(m_statementId, TunerLoggerManager.LOG_SEVERITY_FINEST,resourceName);

        try
        {
            PreparedStatement updateSteps = m_connectionManager.getPwPreparedStatement(UPDATE_OBJECT_INSTANCES_STATEMENT);

            PlanStep step;
            Enumeration steps = m_planInfo.getPlanSteps().elements();
            while(steps.hasMoreElements())
            {
                step = (PlanStep) steps.nextElement();
                
                // Steps with an object instance below zero are skipped; for example, steps with
                // instances 0, -1 and 2 add two rows to the batch.
                if(step.getObjectInstance() > -1)
                {
                    updateSteps.setInt(1,step.getObjectInstance());
                    // The index-only flag is stored as "Y" or "N".
                    updateSteps.setString(2,step.isIndexOnly()?"Y":"N");
                    updateSteps.setLong(3,m_planId);
                    updateSteps.setInt(4,step.getId());
                    
                    updateSteps.addBatch();
                }
            }

            // All qualifying steps are sent together in a single batch execution.
            updateSteps.executeBatch();
        }
        catch(ExplainException e)
        {
            throw new ExplainException("Unable to update steps for plan id:"+m_planId, e);
        }
        catch(SQLException sqle)
        {
            throw new ExplainException("Unable to update steps for plan id:"+m_planId, sqle);
        }
        finally
        {
            // The named statement is closed even when the batch fails.
            m_connectionManager.closeStatement(UPDATE_OBJECT_INSTANCES_STATEMENT);
        }
    }
}
