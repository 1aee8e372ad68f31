/*
 * Builds the plan information for an actual (already executed) plan instead of running an explain.
 * doPhysicalExplain is the entry point: when load is true it first loads the actual plan data
 * through LoadActualData, and setLoadedPlanId then replaces m_planId with the id found for this
 * statement and plan hash. Only after that does getExplainCostAndDate read the plan cost and dates
 * by that id into the inherited m_planInfo. Both queries borrow a named prepared statement from
 * the connection manager and close it in a finally block. Cleaning the plan table and loading plan
 * objects do nothing for this kind of plan.
 */
package com.sydalia.oracle.tuner.explain.ActualExplain;

import com.sydalia.oracle.tuner.explain.PhysicalExplain;
import com.sydalia.oracle.tuner.explain.util.ActualLoadException;
import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.explain.util.LoadActualData;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class ActualPhysicalExplain extends PhysicalExplain
{
    private static final String GET_PLAN_COST_AND_DATE_STATEMENT = "get-plan-cost-and-date";
    private static final String GET_LOADED_PLANID_STATEMENT = "get-loaded-plan-id";

    /**
     * Not final because setLoadedPlanId can replace the constructor value after a load; the cost
     * query and getPlanInformationId both read whatever value it holds then.
     */
    private Long m_planId;
    private final Long m_planHashValue;
    private final Long m_hashValue;
    
    public ActualPhysicalExplain(long statementId, ExplainConnectionManager connectionManager, Long planId,
                                 Long planHashValue, Long hashValue) throws ExplainException
    {
        super(statementId, connectionManager, 'A');
        
        m_planId = planId;
        m_planHashValue = planHashValue;
        m_hashValue = hashValue;
    }
    
    @Override
    public void cleanPhysicalPlanTable()
    {
        // no-op
    }
    
    @Override
    public void doPhysicalExplain(String statementText, String schemaName, boolean load) throws ExplainException
    {
    	String resourceName = "Do physical explain (Actual)";
        TunerLoggerManager.getInstance().log(getStatementId(),TunerLoggerManager.LOG_SEVERITY_FINER,resourceName);

        if(load)
        {
            try
            {
                LoadActualData actualDataLoader = new LoadActualData(m_connectionManager);
                // A false result from the loader is turned into an ActualLoadException, just like
                // a thrown error.
                if(!actualDataLoader.load(new Long(m_statementId), m_planHashValue, m_hashValue))
                {
                    throw new ActualLoadException("Load process failed to load actual plan data");
                }
            }
            catch(ActualLoadException ale)
            {
                // Rethrown as is, so the generic catch below does not log and wrap it a second
                // time.
                throw ale;
            }
            catch(Exception exc)
            {
                // Any other failure is logged and wrapped, so callers only see ActualLoadException
                // from the load step.
                TunerLoggerManager.getInstance().log(getStatementId(),TunerLoggerManager.LOG_SEVERITY_FINE,"Received error while loading actual data",exc);
                throw new ActualLoadException("Received error while loading actual data",exc);
            }
            // Runs only after a successful load, so the cost query below reads the freshly loaded
            // plan; if no row matches, m_planId keeps its constructor value.
            setLoadedPlanId();
        }

        getExplainCostAndDate();
        
        // The hash comes from the constructor argument, not from the cost query.
        m_planInfo.setHash(m_planHashValue);
    	TunerLoggerManager.getInstance().log(m_statementId, TunerLoggerManager.LOG_SEVERITY_FINER, "Plan Hash : "+ m_planInfo.getHash());
    	TunerLoggerManager.getInstance().log(m_statementId, TunerLoggerManager.LOG_SEVERITY_FINER, "Plan Cost : "+ m_planInfo.getCost());
    	TunerLoggerManager.getInstance().log(m_statementId, TunerLoggerManager.LOG_SEVERITY_FINER, "Plan Date : "+ m_planInfo.getPlanTime().stringValue());
    }

    private void getExplainCostAndDate() throws ExplainException
    {
    	String resourceName = "getExplainCostAndDate";
        TunerLoggerManager.getInstance().log(getStatementId(),TunerLoggerManager.LOG_SEVERITY_FINER,resourceName);
        
        try
        {               
            PreparedStatement getCostAndDate = m_connectionManager.getPwPreparedStatement(GET_PLAN_COST_AND_DATE_STATEMENT);
            // The plan id is bound as a string here, unlike the numeric bindings in
            // setLoadedPlanId.
            getCostAndDate.setString(1, m_planId.toString());
            
            ResultSet costAndDate = getCostAndDate.executeQuery();
            
            // Only the first row is read; with no row, cost and plan times are left unchanged.
            if(costAndDate.next())
            {                    
                m_planInfo.setCost(costAndDate.getDouble(1));
                
                // Reading the timestamps with a GMT calendar makes the database values count as
                // GMT rather than the JVM's default time zone.
                Calendar GMTCal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
                m_planInfo.setPlanTime(costAndDate.getTimestamp(2, GMTCal));
                m_planInfo.setFirstPlanTime(costAndDate.getTimestamp(3, GMTCal));                
            }
            
            costAndDate.close();
        }
        catch(ExplainException e)
        {                
            // ExplainException from getPwPreparedStatement is wrapped again so the message carries
            // the plan id.
            throw new ExplainException("Unable to update status for actual plan, plan id:"+m_planId, e);
        }
        catch(SQLException sqle)
        {
            throw new ExplainException("Unable to update status for actual plan, plan id:"+m_planId, sqle);
        }
        finally
        {
            m_connectionManager.closeStatement(GET_PLAN_COST_AND_DATE_STATEMENT);
        }
    }  
    
    @Override
    protected void loadPlanObjects() throws ExplainException
    {   
        // no-op
    }
    
	@Override
	public long getPlanInformationId() 
	{	
		// Unboxes m_planId, so an id must have been given or loaded before this is called.
		return m_planId;
	}

    private void setLoadedPlanId() throws ExplainException
    {
        String resourceName = "setLoadedPlanId";
        TunerLoggerManager.getInstance().log(getStatementId(),TunerLoggerManager.LOG_SEVERITY_FINEST,resourceName);

        try
        {               
            PreparedStatement getLoadedPlanId = m_connectionManager.getPwPreparedStatement(GET_LOADED_PLANID_STATEMENT);
            // The loaded plan is found by statement id and plan hash value.
            getLoadedPlanId.setLong(1,m_statementId);
            getLoadedPlanId.setLong(2,m_planHashValue);
            
            ResultSet planIdResultSet = getLoadedPlanId.executeQuery();
            
            if(planIdResultSet.next())
            {                    
                // If several rows match, the first one returned wins.
                m_planId = new Long(planIdResultSet.getLong(1));
            }
            
            planIdResultSet.close();
        }
        catch(ExplainException e)
        {                
            throw new ExplainException("Unable to get loaded plan id, plan hash:"+m_planHashValue, e);
        }
        catch(SQLException sqle)
        {
            throw new ExplainException("Unable to get loaded plan id, plan hash:"+m_planHashValue, sqle);
        }
        finally
        {
            m_connectionManager.closeStatement(GET_LOADED_PLANID_STATEMENT);
        }
    }
}
