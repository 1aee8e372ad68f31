/*
 * Records an estimated explain plan in the pw database, using prepared statements fetched by name
 * from the connection manager and closed by name in each finally block. handleNewPlan inserts a
 * plan row with no steps plan id, reads the new plan id back into m_planId and passes the steps to
 * inherited routines; handleCostChange inserts a row that reuses the previous steps plan id and
 * commits; handlePlanDateChange keeps the previous plan id, moves the last-plan flag to it, and
 * updates its date and count before committing. m_planId is shared state: it must be set, by
 * getNewPlanId or from the previous plan information, before insertPlanObjects,
 * updateLastPlanIndication or upgradeNewPlanSteps read it.
 */
package com.sydalia.oracle.tuner.explain.EstimatedExplain;

import com.sydalia.oracle.tuner.explain.PlanUpgrade;
import com.sydalia.oracle.tuner.explain.StorePlan;
import com.sydalia.oracle.tuner.explain.entities.PlanInformation;
import com.sydalia.oracle.tuner.explain.entities.PlanStep;
import com.sydalia.oracle.tuner.explain.entities.PreviousPlanInformation;
import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;

import oracle.jdbc.OraclePreparedStatement;

/** This class handles the writing of a new plan to explain tables.
 *
 */
public class EstimatedStorePlan extends StorePlan {
    // PreparedStatement names that are used in this class.
    private static final String INSERT_NEW_PLAN_STATEMENT         = "insert-new-plan";
    private static final String UPDATE_PW_PLAN_DATE_STATEMENT     = "update-pw-plan-date";
    /**
     * Bound only to the statement id, so the query returns a plan id per statement rather than per
     * inserted row.
     */
    private static final String GET_NEW_PLAN_ID_STATEMENT          = "get-new-plan-id";
    /**
     * The fetch statement below is the only one taken from the physical explain connection; every
     * other name here is taken from the pw connection.
     */
    private static final String INSERT_ALL_PLAN_OBJECTS           = "insert-all-plan-objects";
    private static final String FETCH_ALL_PLAN_OBJECTS            = "fetch-all-plan-objects";
    private static final String SET_LAST_PLAN_STATEMENT           = "set-last-plan";
    private static final String UPDATE_LAST_PLAN_INDICATION_STATEMENT = "update-last-plan-indication";
    
  /** Constructor that gets all the needed details of this plan
   *
   *  @param planInfo             Parsed information about the plan.
   *  @param prePlanInfo          various information that was retreived from pw about this plan.
   *  @param getPlanInformationId plan information id of this plan.
   *  @param connectionManager    connection manager with connections to pw and to target.
   *
   */
  public EstimatedStorePlan(PlanInformation planInfo, 
                            PreviousPlanInformation prePlanInfo, 
                            long getPlanInformationId, 
                            ExplainConnectionManager connectionManager) {
    super(planInfo, prePlanInfo, getPlanInformationId, connectionManager);
  }

  /** Handle a completely new plan.
   *
   *  @exception ExplainException
   */
  protected void handleNewPlan() throws ExplainException{
    // Used only as the log message for this call.
    String  resourceName   = "handleNewPlan (Estimated)";

    TunerLoggerManager.getInstance().log(getPrePlanStatementId(),
                                         TunerLoggerManager.LOG_SEVERITY_FINER,
                                         resourceName
                                        );
    
    // True only when a previous plan exists and the reset update ran without error.
    boolean changedLastExplain = resetLastPlanIndication();

    // Previous step dates are touched only when there was a previous plan whose last flag was
    // reset.
    if (changedLastExplain) updatePrevPlanStepsDate();

    // The insert stores -1 as the steps plan id, and it does not return the generated id, so
    // getNewPlanId must follow to read it back.
    insertNewPlan();

    getNewPlanId();

    // Depends on getNewPlanId having run; if that query found no row, m_planId keeps whatever
    // value it held before.
    updateStepsPlanId(m_planId, m_planId);

    // No commit is issued in this method, unlike handleCostChange and updatePwPlanDate.
    insertPlanSteps();
  }
    
  /**
   * Records the same plan with a new cost: the row reuses the previous steps plan id, so no plan
   * steps are written here.
   */
  public void handleCostChange() throws ExplainException {
    String    resourceName = "handleCostChange (Estimated)";
    boolean   changedLastExplain = false;
    
    TunerLoggerManager.getInstance().log(getPrePlanStatementId(),
                                         TunerLoggerManager.LOG_SEVERITY_FINER,
                                         resourceName
                                        );
    
    changedLastExplain = resetLastPlanIndication();

    // Dates change only if a previous plan existed and was not the last explained one; for example
    // a previous plan that is last-explained still gets its flag reset but no date updates.
    if (changedLastExplain && !m_prePlanInfo.getLastExplained()) {
      updatePrevPlanStepsDate();
      updateCurrPlanStepsDate(m_prePlanInfo.getStepsPlanId());
    }

    // Unlike insertNewPlan, this row takes its explain type and steps plan id from the previous
    // plan information.
    insertNewCost();
    
    getNewPlanId();

    updatePwStatementsBaseInfo();
    
    // Commits the inserted cost row, the new plan id lookup and the base info update together.
    m_connectionManager.commitPw();
  }
  
  /** Update the plan date and plan count of the previous plan in pw,
   *  update the statements base info and commit.
   *
   *  @exception ExplainException
   */
  private void updatePwPlanDate() throws ExplainException {
    String    resourceName = "updatePwPlanDate (Estimated)";
    
    TunerLoggerManager.getInstance().log(getPrePlanStatementId(),
                                         TunerLoggerManager.LOG_SEVERITY_FINER,
                                         resourceName
                                        );
    
    // A date change inserts no row, so the existing plan id is used.
    m_planId = new Long(m_prePlanInfo.getPlanId());

    try
    {
      PreparedStatement updatePw = m_connectionManager.getPwPreparedStatement(UPDATE_PW_PLAN_DATE_STATEMENT);
      ((OraclePreparedStatement)updatePw).setDATE(1, m_planInfo.getPlanTime());
      // The stored count is incremented here, for example a count of 4 is written as 5.
      updatePw.setInt(2, m_prePlanInfo.getPlanCount() + 1);
      updatePw.setLong(3, m_prePlanInfo.getStatementId());
      
      updatePw.executeUpdate();
      // Runs inside the try, so its ExplainException is rewrapped with the date message.
      updatePwStatementsBaseInfo();
      
      //  commit
      m_connectionManager.commitPw();
    } catch (ExplainException e) {
      throw new ExplainException("unable to update pw with plan information (date)!!!",
                                 e
                                );
    } catch (SQLException sqle) {
      throw new ExplainException("unable to update pw with plan information (date)!!!",
                                 sqle
                                );
    } finally {
      // Runs on success and on failure, so the named statement is released either way.
      m_connectionManager.closeStatement(UPDATE_PW_PLAN_DATE_STATEMENT);
    }
  }
    
  /**
   * Inserts a plan row for a cost change, binding the same ten parameters as insertNewPlan.
   */
  private void insertNewCost() throws ExplainException {
    String  resourceName = "insertNewCost (Estimated)";
    
    TunerLoggerManager.getInstance().log(getPrePlanStatementId(),
                                         TunerLoggerManager.LOG_SEVERITY_FINER,
                                         resourceName
                                        );
    
    try {
      PreparedStatement insertNewCost = m_connectionManager.getPwPreparedStatement(INSERT_NEW_PLAN_STATEMENT);
      insertNewCost.setLong(1, m_prePlanInfo.getStatementId());
      insertNewCost.setLong(2, m_prePlanInfo.getPlanInstanceId());
      ((OraclePreparedStatement)insertNewCost).setDATE(3, m_planInfo.getPlanTime());
      ((OraclePreparedStatement)insertNewCost).setDATE(4, m_planInfo.getPlanTime());
      insertNewCost.setLong(5, m_planInfo.getHash());
      insertNewCost.setLong(6, m_prePlanInfo.getStepsPlanId());
      insertNewCost.setInt(7, m_prePlanInfo.getExplainType());
      insertNewCost.setDouble(8, m_planInfo.getCost());
      // Parameter 9 is the constant 1 in both insert methods.
      insertNewCost.setInt(9, 1);
      insertNewCost.setString(10,m_prePlanInfo.getPlanSchemaUser());
      // Exactly one inserted row is expected; the exception thrown here is caught below and
      // wrapped a second time.
      if (insertNewCost.executeUpdate() != 1) {
        throw new ExplainException("unable to insert new cost!!!");
      }
    } catch (ExplainException e) {
      throw new ExplainException("unable to insert new cost!!!",
                                 e
                                );
    } catch (SQLException sqle) {
      throw new ExplainException("unable to insert new cost!!!",
                                 sqle
                                );
    } finally {
      m_connectionManager.closeStatement(INSERT_NEW_PLAN_STATEMENT);
    }
  }
  
  /** get the new plan id of the plan that we just inserted to the
   *  pw database.
   *
   *  @exception ExplainException
   */
  private void getNewPlanId() throws ExplainException {
    String  resourceName = "getNewPlanId (Estimated)";

    TunerLoggerManager.getInstance().log(getPrePlanStatementId(),
                                         TunerLoggerManager.LOG_SEVERITY_FINER,
                                         resourceName
                                        );

    try
    {
      PreparedStatement getPlanId = m_connectionManager.getPwPreparedStatement(GET_NEW_PLAN_ID_STATEMENT);
      getPlanId.setLong(1, m_prePlanInfo.getStatementId());
      ResultSet planIdData = getPlanId.executeQuery();
      // When no row comes back, m_planId is left unchanged and no error is raised.
      if (planIdData.next()) {
        //  get new plan id 
        m_planId = new Long(planIdData.getLong(1));
      }

      planIdData.close();
    } catch (SQLException sqle) {
      throw new ExplainException("unable to get new plan id!!!", sqle);
    } finally {
      m_connectionManager.closeStatement(GET_NEW_PLAN_ID_STATEMENT);
    }
  }
  
  /** Insert a new plan to the pw database.
   *
   *  @exception ExplainException
   */
  private void insertNewPlan() throws ExplainException {
    String  resourceName = "insertNewPlan (Estimated)";

    TunerLoggerManager.getInstance().log(getPrePlanStatementId(),
                                         TunerLoggerManager.LOG_SEVERITY_FINER,
                                         resourceName
                                        );

    try
    {
      PreparedStatement insertPlanRecord = m_connectionManager.getPwPreparedStatement(INSERT_NEW_PLAN_STATEMENT);

      insertPlanRecord.setLong(1, m_prePlanInfo.getStatementId());
      insertPlanRecord.setLong(2, m_prePlanInfo.getPlanInstanceId());
      ((OraclePreparedStatement)insertPlanRecord).setDATE(3, m_planInfo.getPlanTime());
      ((OraclePreparedStatement)insertPlanRecord).setDATE(4, m_planInfo.getPlanTime());
      insertPlanRecord.setLong(5, m_planInfo.getHash());
      // no steps plan id yet
      insertPlanRecord.setLong(6, -1);
      // The explain type comes from the parsed plan, not from the previous plan information.
      insertPlanRecord.setInt(7, m_planInfo.getExplainType());
      insertPlanRecord.setDouble(8, m_planInfo.getCost());
      insertPlanRecord.setInt(9, 1);
      insertPlanRecord.setString(10,m_prePlanInfo.getPlanSchemaUser());
      
      int ret = insertPlanRecord.executeUpdate();

      // Any count other than one, including zero, is treated as a failure.
      if (ret != 1) {
        throw new ExplainException("unable to insert plan for statement " +
                                   m_prePlanInfo.getStatementId()
                                  );
      }
    } catch (ExplainException e) {
      throw new ExplainException("unable to insert to insert plan for statement " +
                                 m_prePlanInfo.getStatementId(),
                                 e
                                );
    } catch (SQLException sqle) {
      throw new ExplainException("unable to insert plan for statement " +
                                 m_prePlanInfo.getStatementId(),
                                 sqle
                                );
    } finally {
      m_connectionManager.closeStatement(INSERT_NEW_PLAN_STATEMENT);
    }
  }
  
  /** Copy the plan objects from the physical explain table.
   *  If none are found there, they are built from the plan steps.
   *  We send this plan objects to our temporary table.
   *
   *  @exception ExplainException
   */
  private void insertPlanObjects() throws ExplainException {
    String  resourceName                    = "insertPlanObjects (Estimated)";
    // Declared outside the try so the finally block can tell whether the insert statement was ever
    // obtained.
    PreparedStatement insertPlanObjects     = null;

    TunerLoggerManager.getInstance().log(getPrePlanStatementId(),
                                         TunerLoggerManager.LOG_SEVERITY_FINER,
                                         resourceName
                                        );

    try
    {
      //  fetch all plan objects from physical explain
      PreparedStatement fetchPlanObjects = m_connectionManager.getPhysicalExplainPreparedStatement(FETCH_ALL_PLAN_OBJECTS);
      // Rows are fetched from the physical explain table 20 at a time.
      fetchPlanObjects.setFetchSize(20);

      // 1 ? m_planId
      // 2 ? m_planInformationId
      fetchPlanObjects.setLong(1, m_planId);
      // Both keys must be set before this call, since the fetch is filtered by plan id and plan
      // information id.
      fetchPlanObjects.setLong(2, m_planInformationId);

      ResultSet planObjects = fetchPlanObjects.executeQuery();

      //  insert all plan objects to temporary plan table
      insertPlanObjects = m_connectionManager.getPwPreparedStatement(INSERT_ALL_PLAN_OBJECTS);
      // If the physical explain table returned rows they are copied; otherwise objects are derived
      // from the parsed plan steps.
      if (planObjects.next()) {
        //  get meta data of plan objects
        int colCount = planObjects.getMetaData().getColumnCount();
        do {
          //  send all plan objects to temporary plan table for publishing
          for (int i = 1; i <= colCount; ++i) {
            // Columns are copied by position, so the insert statement must take the fetched
            // columns in the same order plus one more.
            insertPlanObjects.setObject(i, planObjects.getObject(i));
          }
          // The extra trailing parameter holds the status "R"; with 6 fetched columns, parameter 7
          // gets "R".
          insertPlanObjects.setString(colCount + 1, "R");
          insertPlanObjects.addBatch();
        } while (planObjects.next());
      }
      else {
        // build the objects from the plan steps.
        // 1 - plan id
        // 2 - plan instance id
        // 3 - operation
        // 4 - object owner
        // 5 - object name
        // 6 - Obect instance, we do not use it
        // 7 - plan publishing status, use 'R' as a real object
      	// filter a table only once in the plan
      	Hashtable insertedObjects = new Hashtable();
        // The Hashtable holds each table or index key once, so an object used by several steps is
        // inserted only once.
        String type;
      	String currKey;
        PlanStep currStep;
        Iterator psIterator = m_planInfo.getPlanSteps().values().iterator();
      	while (psIterator.hasNext()) {
      		currStep = (PlanStep)psIterator.next();
          // Steps without an object name, null or empty, produce no object row.
          if (currStep.getObjectName() != null &&
              !currStep.getObjectName().equals("")) {
          	// an object that is its own base object is a table, otherwise an index.
          	if (currStep.getObjectName().equals(currStep.getBaseObject()) &&
          	    currStep.getObjectOwner().equals(currStep.getBaseOwner())) {
          	  type = "TABLE";
          	}
          	else	{
          		type = "INDEX";
          	}
          	// For example a step on table EMPLOYEES owned by HR gives the key
          	// "TABLE|HR.EMPLOYEES"; a second step on that table produces the same key and is
          	// skipped.
          	currKey = type + '|' + currStep.getObjectOwner() + '.' + currStep.getObjectName();
        		if (!insertedObjects.containsKey(currKey)) {
        			insertedObjects.put(currKey, currKey);
              // Parameters follow the numbered layout in the comment above, with -1 for the unused
              // object instance and "R" as the status.
              insertPlanObjects.setObject(1, m_planId);
              insertPlanObjects.setObject(2, new Integer(m_prePlanInfo.getPlanInstanceId()));
              insertPlanObjects.setObject(3, type);
              insertPlanObjects.setObject(4, currStep.getObjectOwner());
              insertPlanObjects.setObject(5, currStep.getObjectName());
              insertPlanObjects.setObject(6, new Integer(-1));
              insertPlanObjects.setString(7, "R");
              insertPlanObjects.addBatch();
        		}
          }
      	}
      }

      //  close cursor
      planObjects.close();

      //  send all objects
      insertPlanObjects.executeBatch();
    } catch (ExplainException e) {
      throw new ExplainException("unable to send new plan objects for statement " +
                                 m_prePlanInfo.getStatementId() +
                                 ", plan "+
                                 m_planId.longValue(),
                                 e
                                );
    } catch (SQLException sqle) {
      throw new ExplainException("unable to send new plan objects for statement " +
                                 m_prePlanInfo.getStatementId() +
                                 ", plan "+
                                 m_planId.longValue(),
                                 sqle
                                );
    } finally {
      // The fetch statement is always closed; the insert statement is closed only if it was
      // obtained before a failure.
      m_connectionManager.closeStatement(FETCH_ALL_PLAN_OBJECTS);

      if (insertPlanObjects != null) {
        m_connectionManager.closeStatement(INSERT_ALL_PLAN_OBJECTS);
      }
    }
  }
  
  /**
   * For an estimated plan, handling plan objects means copying or building them into the temporary
   * table.
   */
  protected void handlePlanObjects() throws ExplainException {
    insertPlanObjects();
  }
  
  protected void updatePlanStatus(int explainType) throws ExplainException {
    //nothing to update for an estimated plan.
  }
  
  /**
   * Handles a plan seen again at a new time: no new plan row is inserted and the existing plan is
   * updated.
   */
  public void handlePlanDateChange() throws ExplainException{
    TunerLoggerManager.getInstance().log(getPrePlanStatementId(),
                                         TunerLoggerManager.LOG_SEVERITY_FINER,
                                         "handle Plan Date Change (Estimated)"
                                        );

    // Must be set before updateLastPlanIndication, which binds m_planId.
    m_planId = new Long(m_prePlanInfo.getPlanId());
    
    /* if this plan is not the last explained one,
       the old last plan is reset and this plan is set as last.
    */			
    if (m_prePlanInfo.getLastExplained() == false) {
      // The reset is keyed on the statement id, while the following call targets this plan id
      // alone, so the reset runs first.
      resetLastPlanIndication();
      updateLastPlanIndication();
      updatePrevPlanStepsDate();
      updateCurrPlanStepsDate(m_prePlanInfo.getStepsPlanId());
    }
    	
    // Updates date and count and commits, whether or not the last-plan flag moved.
    updatePwPlanDate();
  }

  /**
   * Clears the last-plan indication for the statement and reports whether that update was issued.
   */
  protected boolean resetLastPlanIndication() throws ExplainException{
    String  resourceName = "updateLastPlanIndication (Estimated)";
    boolean indicationChanged = false;
    
    TunerLoggerManager.getInstance().log(getPrePlanStatementId(),
                                         TunerLoggerManager.LOG_SEVERITY_FINER,
                                         resourceName
                                        );

    //we do this only if we do have a previous plan
    if(m_prePlanInfo.getPlanId() != 0) {
      try
      {
        PreparedStatement updateLastPlanIndication = m_connectionManager.getPwPreparedStatement(UPDATE_LAST_PLAN_INDICATION_STATEMENT);

        updateLastPlanIndication.setLong(1, m_prePlanInfo.getStatementId());

        updateLastPlanIndication.executeUpdate();
        // Set after the update returns, whatever row count it reports.
        indicationChanged = true;
      } catch (ExplainException e) {
        throw new ExplainException("unable to update last indication from 'y' to 'n' for statement " +
                                   m_prePlanInfo.getStatementId(),
                                   e
                                  );
      } catch (SQLException sqle) {
        throw new ExplainException("unable to update last indication from 'y' to 'n' for statement " +
                                   m_prePlanInfo.getStatementId(),
                                   sqle
                                  );
      } finally {
        m_connectionManager.closeStatement(UPDATE_LAST_PLAN_INDICATION_STATEMENT);
      }
    }
    
    return indicationChanged;
  }
  
  /* Marks this plan as the last plan.
	 */
  private void updateLastPlanIndication() throws ExplainException {
    TunerLoggerManager.getInstance().log(getPrePlanStatementId(),
                                         TunerLoggerManager.LOG_SEVERITY_FINER,
                                         "In updateLastPlanIndication (Estimated)..."
                                        );
    
    try
    {
      PreparedStatement setLastPlanIndication = m_connectionManager.getPwPreparedStatement(SET_LAST_PLAN_STATEMENT);
      // Parameter 1 is the flag value and parameter 2 the plan being marked as last.
      setLastPlanIndication.setString(1, "Y");
      setLastPlanIndication.setLong(2, m_planId);

      setLastPlanIndication.executeUpdate();
    } catch (ExplainException e) {
      throw new ExplainException("unable to set last plan indication, planId:"+m_planId,
                                 e
                                );
    } catch (SQLException sqle) {
      throw new ExplainException("unable to set last plan indication, planId:"+m_planId,
                                 sqle
                                );
    } finally {
      m_connectionManager.closeStatement(SET_LAST_PLAN_STATEMENT);
    }
  }
  
  /**
   * Builds an EstimatedPlanUpgrade for the current m_planId and statement, then runs its
   * parsing-info upgrade.
   */
  protected void upgradeNewPlanSteps() throws ExplainException{
    TunerLoggerManager.getInstance().log(getPrePlanStatementId(),
                                         TunerLoggerManager.LOG_SEVERITY_FINER,
                                         "In upgradeNewPlanSteps (Estimated)..."
                                        );
    
    PlanUpgrade planUpgrade = new EstimatedPlanUpgrade(m_planId,
                                                       getPrePlanStatementId(),
                                                       m_connectionManager
                                                      );
    // The first flag is true only when the parsed statement type equals 92; the other two come
    // straight from the parsed plan.
    planUpgrade.upgradeParsingInfo((m_planInfo.getStatementType() == 92),
                                   m_planInfo.getHasView(),
                                   m_planInfo.isContainsWith()
                                  );
  }
}
