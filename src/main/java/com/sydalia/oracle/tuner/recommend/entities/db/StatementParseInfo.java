package com.sydalia.oracle.tuner.recommend.entities.db;

import com.sydalia.oracle.tuner.recommend.entities.BaseDataEntityIfc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>Parse information of a statement's execution plan: its steps, indexed by
 * object and by operation, the statement's columns with their operators, and
 * the findings with their cost in Oracle.</p>
 *
 */
public class StatementParseInfo implements BaseDataEntityIfc
{
    private static final long         serialVersionUID            = -7078145368292113016L;

    public static final String        ORACLE_STATEMENT_PARSE_INFO_TYPE = "ORACLE_STATEMENT_PARSE_INFO";

    private int                       m_statementId;

    private int                       m_planId;

    /**
     * Indexed by step id, so the steps must be added in the order 0, 1, 2 and so on.
     */
    private List<PlanStepParseInfo>   m_steps                     = new ArrayList<PlanStepParseInfo>();

    private HashMap<String, List<PlanStepParseInfo> >  m_stepsByObject = new HashMap<String, List<PlanStepParseInfo> >();

    private HashMap<String, List<PlanStepParseInfo> >  m_stepsByOperation = new HashMap<String, List<PlanStepParseInfo> >();

    private HashMap<String, OracleColumnParseInfo> m_statementColumns = new HashMap<String, OracleColumnParseInfo>();

    // Finding name vs its cost in Oracle.
    private HashMap<String, Double>   m_findingInOracle           = new HashMap<String, Double>();

    /**
     * Copy contructor.
     * 
     * @param org
     *            - the copied object.
     */
    public StatementParseInfo(StatementParseInfo org)
    {
        super();
        copy(org);
    }

    /**
     * Used for statement recommendation.
     * 
     * @param planId
     *            - the stored plan id which links to the statement.
     * @param statementId
     *            - ID of the statement in the workload.
     */
    public StatementParseInfo(int planId, int statementId)
    {
        m_planId = planId;
        m_statementId = statementId;
    }

    /**
     * 
     * @return a key for repository lookup.
     */
    @Override
    public String getKey()
    {
        // The key is the plan id alone, so two statements with the same plan share one key.
        return ""+m_planId;
    }

    /**
     * 
     * @return The entity type.
     */
    @Override
    public String getType()
    {
        return ORACLE_STATEMENT_PARSE_INFO_TYPE;
    }

    /**
     * Adds a plan step, indexing it by its operation and by its object.
     * 
     * @param step
     */
    public void addStep(PlanStepParseInfo step)
    {
        String op = step.getOperation();
        // For example, owner SCOTT and name EMP give "SCOTT.EMP", the same form getStepsByObject
        // builds for lookup.
        String obj = step.getObjectOwner() + '.' + step.getObjectName();
        List<PlanStepParseInfo> operationSteps = m_stepsByOperation.get(op);
        List<PlanStepParseInfo> objectSteps    = m_stepsByObject.get(obj);
        
        // Each map gets a list for a key on first use. A null operation is stored under a null
        // key.
        if(operationSteps == null)
        {
            operationSteps = new ArrayList<PlanStepParseInfo>();
            m_stepsByOperation.put(op, operationSteps);
        }
        if(objectSteps == null)
        {
            objectSteps = new ArrayList<PlanStepParseInfo>();
            m_stepsByObject.put(obj, objectSteps);
        }

        operationSteps.add(step);
        objectSteps.add(step);

        // Add step at the position of its id
        m_steps.add(step.getStepId(), step);
    }

    /**
     * @return The steps of this plan on the given object, or null if there are none.
     */
    public List<PlanStepParseInfo> getStepsByObject(String objOwner, String objName)
    {
        return m_stepsByObject.get(objOwner + '.' + objName);
    }

    /**
     * @return The steps of this plan with the given operation, or null if there are none.
     */
    public List<PlanStepParseInfo> getStepsByOperation(String operation)
    {
        return m_stepsByOperation.get(operation);
    }

    /**
     * @return The steps of this plan, as a list of the steps.
     */
    public List<PlanStepParseInfo> getSteps()
    {
        return m_steps;
    }

    /**
     * @param stepId
     *            = The ID of the statement step.
     * @return The statement step.
     */
    public PlanStepParseInfo getStep(int stepId)
    {
        // Works only because each step sits at the index of its own id; an id out of range throws.
        return getSteps().get(stepId);
    }

    /**
     * Adds the column to the statement.
     * 
     * @param column
     *            - The column to add.
     */
    public void addStatementColumn(OracleColumnParseInfo column)
    {
        m_statementColumns.put(column.getColumnName(), column);
    }

    /**
     * 
     * @return The statement's columns, a HashMap of column names to column objects.
     */
    public HashMap<String, OracleColumnParseInfo> getStatementColumns()
    {
        return m_statementColumns;
    }

    /**
     * 
     * @param columnName
     *            - the wanted column.
     * @return The requested column, or null if it does not exist.
     */
    public OracleColumnParseInfo getStatementColumn(String columnName)
    {
        return m_statementColumns.get(columnName);
    }

    /**
     * 
     * @param finding
     *            - The finding whose cost we want to set.
     * @param inOracle
     *            - The cost in Oracle for the finding.
     */
    public void setFindingInOracle(String finding, double inOracle)
    {
        m_findingInOracle.put(finding, inOracle);
    }

    /**
     * 
     * @return The findings - HashMap<finding,cost in Oracle>.
     */
    public HashMap<String, Double> getFindingsInOracle()
    {
        return m_findingInOracle;
    }

    /**
     * 
     * @param finding
     *            - the finding whose cost we want to get.
     * @return Its score as retreived from Oracle, or -1 if finding isn't
     *         there.
     */
    public double getFindingInOracle(String finding)
    {
        Double findingInOracle = m_findingInOracle.get(finding);
        if (findingInOracle == null)
        {
            // -1 tells "not recorded" apart from any stored cost; a stored cost of -1 cannot be
            // told apart from a missing one.
            return -1;
        }
        else
            return findingInOracle;

    }

    /**
     * Copies the ids and shares the steps, columns and findings of the source.
     * 
     * @param source
     *            - the object to copy from.
     */
    @Override
    public void copy(BaseDataEntityIfc source)
    {
        StatementParseInfo org = (StatementParseInfo) source;
        m_statementId = org.getStatementId();
        m_planId = org.getPlanId();
        // These lists and maps are shared with the source, not copied, so later changes show up in
        // both objects.
        m_steps = org.getSteps();
        m_stepsByObject = org.m_stepsByObject;
        m_stepsByOperation = org.m_stepsByOperation;
        m_statementColumns = org.getStatementColumns();
        m_findingInOracle = org.getFindingsInOracle();
    }

    /**
     * 
     * @return The statement id (from the workload).
     */
    public int getStatementId()
    {
        return m_statementId;
    }

    /**
     * @param statementId
     *            the statementId to set
     */
    public void setStatementId(int statementId)
    {
        m_statementId = statementId;
    }

    /**
     * @return the plan id
     */
    public int getPlanId()
    {
        return m_planId;
    }

    /**
     * @param planId
     *            the planId to set
     */
    public void setPlanId(int planId)
    {
        m_planId = planId;
    }
}
