package com.sydalia.oracle.tuner.explain.entities;

import com.sydalia.db.tuner.ExplainConsts;
import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.explain.util.ExplainKnownTypes;
import com.sydalia.oracle.tuner.util.TunerErrorCodes;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;
import com.sydalia.oracle.tuner.util.TunerResultSetWrapper;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TimeZone;

import oracle.sql.DATE;

/**
 * Base for explain-type-specific plans; steps are keyed by step id, and id 0 is the root.
 */
public abstract  class PlanInformation implements Serializable {

    // Constant for storing the infinite_time
    public static final DATE INFINITE_TIME = new DATE(new java.sql.Timestamp(new GregorianCalendar(2100, 1, 1).getTime().getTime()), new GregorianCalendar(TimeZone.getTimeZone("GMT")));

	private static final long serialVersionUID = 638746879678L;

	protected Hashtable<Integer, PlanStep> m_planSteps;
	
    /**
     * cost estimated by Oracle optimizer
     */
    private double m_cost;

    /**
     * Plan Hash value, unique numerical representation of the plan
     */
    private long m_hash;

    /**
     * explain type
     */
    private int m_explainType;

    /**
     * SQL command type
     */
    protected int m_statementType;

    /**
     * True if plan contains views
     */
    private boolean m_hasView;

    /**
     * containsWith
     */

    private boolean m_containsWith = false;
    
    /**
     * planTime
     */
    private DATE m_planTime;

    private DATE m_firstPlanTime;
    
    /**
     * Next step number handed out while reversing the step order
     */
    private int m_planStepCounter = 1;
   
	private static final String INDEX_BASE_OBJECT_STATEMENT = "get-index-base-object";
	
	/**
	 * Transient, so after deserialization it is null until set again, and methods that query the
	 * database cannot be used.
	 */
	protected transient ExplainConnectionManager m_connectionManager;	
	

    public PlanInformation(ExplainConnectionManager connectionManager) {
    	
    	m_connectionManager = connectionManager;
        m_planSteps = new Hashtable<Integer, PlanStep>();
    }

    /**
     * print Step list
     */
    public void printStepList() {

		TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST, "In printStepList ");
	
		for (Enumeration<PlanStep> steps = m_planSteps.elements(); steps.hasMoreElements();) {
			PlanStep planStep = steps.nextElement();
			planStep.printValues();
		}
	}

    /**
     * @return cost
     */
    public double getCost() {
        return m_cost;
    }

    /**
     * @param p_cost
     */
    public void setCost(double p_cost) {
        this.m_cost = p_cost;
    }

    /**
     * @return hash
     */
    public long getHash() {
        return m_hash;
    }

    /**
     * @param p_hash
     */
    public void setHash(long p_hash) {
        this.m_hash = p_hash;
    }

    /**
     * @return explainType
     */
    public int getExplainType() {
        return m_explainType;
    }

    /**
     * @param p_explainType
     */
    public void setExplainType(int p_explainType) {
        this.m_explainType = p_explainType;
    }

    /**
     * @return statementType
     */
    public int getStatementType() {
        return m_statementType;
    }

    /**
     * @param p_planId
     * @throws ExplainException
     */
    public abstract void loadPlanSteps(long p_planId) throws ExplainException;

    /**
     * Sets the base owner and object of an index step from the index base
     * object lookup
     *  
     * @param p_step
     * @throws ExplainException
     */
    
    protected PlanStep updateBaseObject(PlanStep p_step) throws ExplainException { 

		TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINER, "In updateBaseObject");
		// Only index steps are looked up; other steps keep the base owner and object copied from
		// their own columns at load time.
		if (ExplainKnownTypes.getInstance(m_connectionManager).isIndex(p_step.getOperation(), p_step.getOptions())) {

			 
			try {
				PreparedStatement getBase = m_connectionManager.getPhysicalExplainPreparedStatement(INDEX_BASE_OBJECT_STATEMENT);
				getBase.setString(1, p_step.getObjectOwner());
				getBase.setString(2, p_step.getObjectName());

				ResultSet stepsData = getBase.executeQuery();

				if (stepsData.next()) {
					// Column 1 is the base owner and column 2 the base object.
					p_step.setBaseObject(stepsData.getString(2));
					p_step.setBaseOwner(stepsData.getString(1));
				}else{ 
					
					// no base found: the step's own object is its base
				
					p_step.setBaseObject(p_step.getObjectName());
					p_step.setBaseOwner(p_step.getObjectOwner());
				}
				
				
				stepsData.close();

			} catch (SQLException sqle) {
				throw new ExplainException("unable to get index base object information!!!", TunerErrorCodes.EC_ORACLE_ERROR, sqle, 1);
			} finally {
				// The named statement is closed on every path, including after a failure.
				m_connectionManager.closeStatement(INDEX_BASE_OBJECT_STATEMENT);
			}
		}

		return p_step;
	}

    /**
     * Walks the plan from the given step down to the leaves. Each step keeps its own object
     * instance as its original object instance. An index step under a table step takes the table
     * step's object instance; an index step with no table step above it reads the index only.
     * 
     * @param p_step - the step to start from, normally the root step
     * @param p_parentIsTable - true when the parent of p_step is a table step
     * @throws ExplainException
     */
    protected void updateObjectInstance(PlanStep p_step, boolean p_parentIsTable) throws ExplainException {

		TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST, "In updateObjectInstance ");
		// A plan with no root step has nothing to update.
		if (p_step == null) {
			return;
		}

		p_step.setOriginalObjectInstance(p_step.getObjectInstance());

		ExplainKnownTypes knownTypes = ExplainKnownTypes.getInstance(m_connectionManager);
		if (knownTypes.isIndex(p_step.getOperation(), p_step.getOptions())) {
			if (p_parentIsTable) {
				PlanStep parent = m_planSteps.get(new Integer(p_step.getParentId()));
				p_step.setObjectInstance(parent.getObjectInstance());
				p_step.setIndexOnly(false);
			} else {
				p_step.setIndexOnly(true);
			}
		}

		boolean isTable = knownTypes.isTable(p_step.getOperation(), p_step.getOptions());
		for (PlanStep sonStep : p_step.getSonsList()) {
			updateObjectInstance(sonStep, isTable);
		}
	}

    /**
     * Needs to implement for each explain type
     * 
     * @param p_handleAlias
     * @param p_handleJoinKind
     * @throws ExplainException
     */
    public abstract void postParseOperations(boolean p_handleAlias, boolean p_handleJoinKind) throws ExplainException;

    /**
     * Update option code of steps with option code 2 that have sons, and of
     * steps with option code 25 that have more than one son
     */
    protected void updateTableAccessByRowid() {

		TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST, "In updateTableAccessByRowid ");
		PlanStep curStep;
	
		// iterate over all nodes
		for (Enumeration<PlanStep> steps = m_planSteps.elements(); steps.hasMoreElements();) {
			curStep = steps.nextElement();
	
			// Codes map as 2 with sons becomes 6, and 25 with more than one son becomes 20; other
			// codes are left as they are.
			switch (curStep.getOptionCode()) {
			case ExplainConsts.PLAN_OPTION_TABLE_ACCESS_BY_ROWID_ONLY:
				if (curStep.getNumberOfSons() > 0) {
	
					// change operation to the appropriate code
					curStep.setOptionCode(ExplainConsts.PLAN_OPCODE_TABLE_ACCESS_BY_ROWID);
				}
				break;
			case ExplainConsts.PLAN_OPTION_FILTER_ACCESS:
				if (curStep.getNumberOfSons() > 1) {
	
					// change operation to the appropriate code
					curStep.setOptionCode(ExplainConsts.PLAN_OPCODE_FILTER_JOIN);
				}
				break;
	
			}
		}
	}

    /**
     * reverse steps order : first steps will get the last step number 
     */
    protected void reverseStepOrder() {

		TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST, "In reverseStepOrder ");
		// Step 0 must exist when the map is not empty; otherwise reverseNode fails on a null root.
		if (m_planSteps.size() > 0) {
			reverseNode(0);
		} else {
			TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINER, "no steps to revrse for plan hash < " + m_hash + " >");
		}
	}

    /**
     * help reverseStepOrder method to iterate all step nodes from the root to
     * the leaves and update step number on all children steps before parent
     * 
     * @param stepId
     *            - root step id
     */
    protected void reverseNode(int stepId) {

		TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST, "In reverseNode ");
		PlanStep curStep = m_planSteps.get(new Integer(stepId));
	
		if (curStep.getNumberOfSons() > 0) {
			PlanStep sonStep;
	
			for (Iterator iterator = curStep.getSonsList().iterator(); iterator.hasNext();) {
				sonStep = (PlanStep) iterator.next();
	
				int sonStepId = sonStep.getId();
				reverseNode(sonStepId);
	
			}
			// Children are numbered before their parent (post-order), so the first leaf gets 1 and
			// the root gets the highest number. The counter is never reset, so calling this twice
			// keeps counting upward.
			curStep.setStepNumber(getNextStepCounter());
		} else {
			curStep.setStepNumber(getNextStepCounter());
		}
	}

    /**
     * @return steps
     */
    public Hashtable<Integer, PlanStep> getPlanSteps() {
        return m_planSteps;
    }

    /**
     * @return root step
     */
    public PlanStep getRootStep() {

		TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST, "In getRootStep ");
		return m_planSteps.get(new Integer(0));
	}

    /**
     * set statement type from the root step : if root step has option code 92
     * and step 1 has option code 176 - statement type will be as step 1
     */
    protected void setStatementTypeBySteps() {
	
		PlanStep step = getRootStep();
		
		m_statementType = step.getOptionCode();
		
		// Only when the root has code 92 and step 1 has code 176 does step 1's code replace the
		// root's. getRootStep returns null without step 0, which makes this method fail.
		if (step.getOptionCode() == ExplainConsts.PLAN_OPTION_INSERT_STATEMENT) {

			step = m_planSteps.get(new Integer(1));
			
			if (step != null && step.getOptionCode() == ExplainConsts.PLAN_OPTION_MULTI_INSERT_STATEMENT)
				m_statementType = step.getOptionCode();
		}
			
	}

    /**
     * @return step number
     */
    private int getNextStepCounter() {
        return m_planStepCounter++;
    }

    /**
     * @param p_planTime
     */
    public void setPlanTime(Timestamp p_planTime) {
    	
		// The timestamp is stored as an Oracle DATE in a GMT calendar, in the same way as
		// INFINITE_TIME.
		Calendar l_GMTCal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
	
		this.m_planTime = new DATE(p_planTime, l_GMTCal);
	}

    /**
     * @return planTime
     */
    public DATE getPlanTime() {
        return m_planTime;
    }

    public void setFirstPlanTime(Timestamp p_FirstPlanTime) {
    	
		Calendar l_GMTCal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
	
		this.m_firstPlanTime = new DATE(p_FirstPlanTime, l_GMTCal);
	}

	public DATE getFirstPlanTime() {
		return m_firstPlanTime;
	}

	/**
     * @return true if view exists in plan
     */
    public boolean getHasView() {
        return m_hasView;
    }

    /**
     * @param p_hasView
     */
    public void setHasView(boolean p_hasView) {
        m_hasView = p_hasView;
    }
    
    public boolean isContainsWith() {
		return m_containsWith;
	}

	public void setContainsWith(boolean p_containsWith) {
		this.m_containsWith = p_containsWith;
	}

    /**
     * @param p_planIdentifier
     * @param p_isReadyPlan
     * @throws ExplainException
     */
    protected void retrievePlanStepsFromDB(long p_planIdentifier, boolean p_isReadyPlan) throws ExplainException {

		TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST, "In retrievePlanStepsFromDB ");
		try {
			PreparedStatement getSteps = getPlanStepsStatement(p_planIdentifier, p_isReadyPlan);
	
			TunerResultSetWrapper stepsData = new TunerResultSetWrapper(getSteps.executeQuery());
	
			// iterate over steps and search objects
			while (stepsData.next()) {
				PlanStep step = new PlanStep();
				step.setOperation(stepsData.getString(1));
				step.setOptions(stepsData.getString(2));
				step.setId(stepsData.getInt(3));
				step.setLevel(stepsData.getInt(4));
				
				int temp = stepsData.getInt(5);
				// A NULL parent column becomes -1, which matches no step, so the root is never
				// added as anyone's son.
				step.setParentId(stepsData.wasNull() ? -1 : temp);
				step.setObjectOwner(stepsData.getString(6));
				// Base owner and object start as the step's own values; updateBaseObject replaces
				// them for index steps.
				step.setBaseOwner(stepsData.getString(6));
				step.setObjectName(stepsData.getString(7));
				step.setBaseObject(stepsData.getString(7));
				step.setObjectNode(stepsData.getString(8));
				
				temp = stepsData.getInt(9);
				step.setObjectInstance(stepsData.wasNull() ? -1 : temp);
				step.setOptimizer(stepsData.getString(10));
				step.setCost(stepsData.getDouble(11));
				step.setCardinality(stepsData.getDouble(12));
				step.setBytes(stepsData.getDouble(13));
				step.setPartitionStart(stepsData.getString(14));
				step.setPartitionStop(stepsData.getString(15));
				step.setPartitionId(stepsData.getLong(16));
				step.setDistribution(stepsData.getString(17));
				step.setOtherTag(stepsData.getString(18));
				step.setRownum(stepsData.getInt(19));
				step.setCpuCost(stepsData.getDouble(20));
				step.setIoCost(stepsData.getDouble(21));
				step.setAccessPredicates(stepsData.getString(22));
				step.setFilterPredicates(stepsData.getString(23));
				step.setObject(stepsData.getLong(24));
				step.setObjectAlias(stepsData.getString(25));
	
				Integer id = new Integer(step.getId());
				Integer pId = new Integer(step.getParentId());
	
				// add relation
				PlanStep parentStep = m_planSteps.get(pId);
	
				if (parentStep != null) {
					parentStep.addSon(step);
				}
	
				step.setOperationCode(ExplainKnownTypes.getInstance(m_connectionManager).getOperationCode(step.getOperation(), step.getOptions()));
				step.setOptionCode(ExplainKnownTypes.getInstance(m_connectionManager).getOptionCode(step.getOperation(), step.getOptions()));
				step.setParallel(ExplainKnownTypes.getInstance(m_connectionManager).getParallelCode(step.getOtherTag()));
	
				step = updateBaseObject(step);
	
				m_planSteps.put(id, step);
			}
			// An empty result is an error (code 262) and not an empty plan. Because it is thrown
			// inside the try, the result wrapper is not closed on this path.
			if (m_planSteps.isEmpty()) {
				throw new ExplainException("Unable to load plan steps, sessionIdentifier: " + p_planIdentifier, TunerErrorCodes.EC_INTERNAL_EXPLAIN_ERROR);
			}
	
			stepsData.close();
		} catch (SQLException sqle) {
			throw new ExplainException("Unable to load plan steps, sessionIdentifier: " + p_planIdentifier, TunerErrorCodes.EC_ORACLE_ERROR, sqle, 1);
		} finally {
			// The statement is closed whatever the outcome, under the name matching the ready or
			// non-ready variant.
			m_connectionManager.closeStatement(getPlanStepsStatementName(p_isReadyPlan));
		}
	}

    /**
     * @param p_planIdentifier
     * @throws ExplainException
     */
    public abstract void loadReadyPlanSteps(long p_planIdentifier) throws ExplainException;

    /**
     * Return name of the PlanSteps statement according to explain type
     * 
     * @param p_isReadyPlan
     * @return stmt name
     */
    protected abstract String getPlanStepsStatementName(final boolean p_isReadyPlan);

    /**
     * @param p_planIdentifier
     * @param p_isReadyPlan
     * @return statement
     * @throws ExplainException
     * @throws SQLException
     */
    protected abstract PreparedStatement getPlanStepsStatement(long p_planIdentifier, final boolean p_isReadyPlan) throws ExplainException, SQLException;

}
