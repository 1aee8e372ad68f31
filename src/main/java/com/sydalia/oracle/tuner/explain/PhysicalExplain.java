package com.sydalia.oracle.tuner.explain;

import com.sydalia.oracle.tuner.explain.entities.PlanInformation;
import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.explain.util.PlanTypeFactory;

/**
 * Do explain on statement id the last provided or existed plan.
 */
public abstract class PhysicalExplain
{
    /** The plan information contains the plan information from the explain. */
    protected final PlanInformation m_planInfo;
    /** This is the id of the statement to be explained.*/
    protected final long m_statementId;
    /** This is hash value of the query of the explained plan. */
    protected String m_explainPlanQueryHashValue;

	protected final ExplainConnectionManager m_connectionManager;
	
	/**
	 * The CTOR for creation physical explain for given statementId.
	 * @param	statementId
	 * @param connectionManager
	 * @param   planType of PlanInformation to be created
	 * @throws	ExplainException
	 */
	public PhysicalExplain(long statementId, ExplainConnectionManager connectionManager, char planType) throws ExplainException
    {
        m_statementId = statementId;

		m_connectionManager = connectionManager;

		// The concrete PlanInformation matches planType, in the same way as the subclass itself.
		m_planInfo = PlanTypeFactory.getPlanInformation(planType, m_connectionManager);
    }

    /**
     * <h5>doPhysicalExplain</h5>
     * Do physical explain on the given plan statment-id, if not exist in plan table.
     *
     * @param	planSqlText
     * @param	planSchemaUser
     * @param	collectPlan if the plan statistics should be collected.
     * @throws	ExplainException
     */
	public abstract void doPhysicalExplain(String planSqlText, String planSchemaUser, boolean collectPlan) throws ExplainException;

    /**
     * <h5>cleanPhysicalPlanTable</h5>
     *
     * @throws ExplainException
     */
	public abstract void cleanPhysicalPlanTable() throws ExplainException;

	/**
	 * <h5>loadPlanData</h5>
	 * loading the whole plan data - it calls the sub load methods.
	 *
	 * @throws	ExplainException
	 */
    public final void loadPlanData() throws ExplainException
    {
        // Objects are loaded before steps. Keep this order when adding more load methods.
        loadPlanObjects();
        loadPlanSteps();
    }

    /**
     * <h5> loadPlansSteps </h5>
     * Load the explained step.
     *
     * @throws  ExplainException
     */
	private void loadPlanSteps() throws ExplainException
    {
        m_planInfo.loadPlanSteps(getPlanInformationId());
    }

    /**
     * <h5> loadPlanObjects </h5>
     * Load the plan objects.
     *
     * @throws ExplainException
     */
	protected abstract void loadPlanObjects() throws ExplainException;

    /**
     * <h5>getPlanInformation</h5>
     *
     * @return  PlanInformation
     */
    public final PlanInformation getPlanInformation()
    {
        return m_planInfo;
    }
	/**
	 * The id under which this explain's rows are stored; it is used to load steps and for storing
	 * and parsing.
	 */
	public abstract long getPlanInformationId();

    /**
     * <h5>getstatementId</h5>
     *
     * @return  The statementId that within the object
     */
	public final long getStatementId()
    {
		return m_statementId;
    }
}
