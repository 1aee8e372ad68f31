package com.sydalia.oracle.tuner.explain;

import com.sydalia.db.tuner.ExplainConsts;
import com.sydalia.oracle.tuner.explain.entities.PlanInformation;
import com.sydalia.oracle.tuner.explain.entities.PlanStep;
import com.sydalia.oracle.tuner.explain.entities.PreviousPlanInformation;
import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Enumeration;

import oracle.jdbc.OraclePreparedStatement;
import oracle.sql.DATE;

/**
 * Handles the informaticaon storing of a plan in the PW DB.
 */
public abstract class StorePlan
{
  /**
   * The newly plan informaticaon that was produced by an explain plan command.
   */
  protected PlanInformation               m_planInfo;

  /**
   * The previods handled plan information of the statement in the DB.
   */
  protected PreviousPlanInformation       m_prePlanInfo;

  /**
   * SQL statement for updating the current handled statements in the DB.
   */
  protected static final String         UPDATE_STATEMENTS_INFO_STATEMENT         = "update-statements-info";

  /**
   * SQL statement for updating the last plan steps close time.
   */
  private static final String           UPDATE_LAST_PLAN_STEPS_CLOSE_DATE        = "update-prev-plan-steps-date";

  /**
   * SQL statement for updating the current plan steps close time.
   */
  private static final String           UPDATE_CURR_PLAN_STEPS_CLOSE_DATE        = "update-curr-plan-steps-date";

  /**
   * SQL statement for updating the last plan information in the statements info.
   */
  private static final String UPDATE_STMT_INFO_LAST_PLAN_STATEMENT = "update-stmt-info-last-plan";

  /**
   * SQL statement for inserting the new plan steps.
   */
  protected static final String         INSERT_PLAN_STEPS_STATEMENT              = "insert-plan-steps";

  /**
   * SQL statement for updating the steps plan id for a new created plan.
   */
  protected static final String         UPDATE_STEPS_PLAN_ID_STATEMENT           = "update-steps-plan-id";

  /**
   * The plan id.
   */
  protected Long                        m_planId;

  /**
   * The handle plain information id, taken by the plan informaticaon/statement group name.
   */
  protected long                          m_planInformationId;

  /**
   * SQL statement for updating statement info about non-succesful statements.
   */
  protected static final String         UPDATE_STATEMENTS_INFO_ERROR_STATEMENT   = "update-statements-info-error";

  /**
   * The DB connection manger.
   */
  protected ExplainConnectionManager    m_connectionManager;

  /**
   * Handles the storing of a new created plan.
   * @throws ExplainException Case of a DB exception.
   */
  protected abstract void handleNewPlan() throws ExplainException;

  /**
   * Once a new plan was stored in the DB and parsed, the system needs to handle "correct" objects instansces,  dropped
   * objects (statement is invalid) an so on.
   * @throws ExplainException Case of a DB exception.
   */
  protected abstract void handlePlanObjects() throws ExplainException;

  /**
   * Constructor.
   * @param planInfo The new explain plan produced information object.
   * @param prePlanInfo information wrapping object, the object used while handling the plan.
   * @param planInformationId The handled plain information id, taken by the plan informaticaon/statement group name.
   * @param connectionManager The DB connection manager.
   */
  public StorePlan(final PlanInformation planInfo, final PreviousPlanInformation prePlanInfo, final long planInformationId, final ExplainConnectionManager connectionManager)
  {
    // The ids and wrappers are stored as given; m_planId is not set here and must be assigned,
    // normally in handleNewPlan, before storePlan or getCreatedPlanId uses it.
    m_planInfo = planInfo;
    m_prePlanInfo = prePlanInfo;
    m_connectionManager = connectionManager;
    m_planInformationId = planInformationId;
  }

  /**
   * Starts the handling of a changed plan cost. Only the cost will be changed in DB.
   * @throws ExplainException Case of a DB exception.
   */
  public abstract void handleCostChange() throws ExplainException;

  /**
   * Starts the handling of a new plan date. Only the date will be changed in DB.
   * @throws ExplainException Case of a DB exception.
   */
  public abstract void handlePlanDateChange() throws ExplainException;
  /**
   * Responsible for the handling of a new created plan.
   * @throws ExplainException Case of a DB exception.
   */
  public void storePlan() throws ExplainException
  {
    // The order matters: the plan and its steps are stored first, steps are upgraded only for a
    // parsed plan, then the status and statement info are written, objects are handled, and the
    // work is committed once at the end. An exception at any step skips the commit.
    handleNewPlan();
    // 1 is the parsed explain type
    if(m_planInfo.getExplainType() == 1)
    {
       upgradeNewPlanSteps();
    }
    updatePlanStatus(m_planInfo.getExplainType());
    updatePwStatementsInfo();
    handlePlanObjects();
    m_connectionManager.commitPw();
  }

  /**
   * @return  Returns the id of the newly created plan.
   */
  public long getCreatedPlanId()
  {
    // m_planId is a Long, so it is unboxed here and throws NullPointerException if no plan id has
    // been assigned yet.
    return m_planId;
  }

  /**
   * Will be implemented in the derived classes, to update any plan field that needed.
   * @throws                  ExplainException The exception throws for a sql exception.
   */
  protected abstract void upgradeNewPlanSteps() throws ExplainException;

  /**
   * Updates the statements info entry of a new handled statement.
   * @throws ExplainException Case of a DB exception.
   */
  protected void updatePwStatementsInfo() throws ExplainException
  {
    final String resourceName = "updatePwStatementsInfo";
    TunerLoggerManager.getInstance().log(getPrePlanStatementId(), TunerLoggerManager.LOG_SEVERITY_FINEST,  resourceName);
    try
    {
      PreparedStatement updateStatementsInfo = m_connectionManager.getPwPreparedStatement(UPDATE_STATEMENTS_INFO_STATEMENT);
      ((OraclePreparedStatement) updateStatementsInfo).setDATE(1, m_planInfo.getPlanTime());
      updateStatementsInfo.setDouble(2, m_planInfo.getCost());
      updateStatementsInfo.setLong(3, m_planId);
      updateStatementsInfo.setLong(4, m_planInfo.getHash());
      updateStatementsInfo.setLong(5, m_planInfo.getStatementType());
      updateStatementsInfo.setLong(6, getPrePlanStatementId());
      // Exactly one statements info row must change; zero or several rows both count as failure.
      if (updateStatementsInfo.executeUpdate() != 1)
      {
        throw new ExplainException("unable to update pw with statements info!!!");
      }
    }
    catch (ExplainException e)
    {
      throw new ExplainException("unable to update pw with statements info!!!", e);
    }
    catch (SQLException sqle)
    {
      throw new ExplainException("unable to update pw with statements info!!!", sqle);
    }
    catch (Exception e)
    {
      throw new ExplainException("unable to update pw with statements info!!!", e);
    }
    finally
    {
      m_connectionManager.closeStatement(UPDATE_STATEMENTS_INFO_STATEMENT);
    }
  }

  /**
   * Updates the last plan information in the PW statements info table.
   * @throws ExplainException Case of a DB exception.
   */
  protected void updatePwStatementsBaseInfo() throws ExplainException
  {
    // Works like updatePwStatementsInfo but does not bind the statement type, and it is not
    // logged.
    try
    {
      PreparedStatement updateStatementsInfo = m_connectionManager.getPwPreparedStatement(UPDATE_STMT_INFO_LAST_PLAN_STATEMENT);
      ((OraclePreparedStatement) updateStatementsInfo).setDATE(1, m_planInfo.getPlanTime());
      updateStatementsInfo.setDouble(2, m_planInfo.getCost());
      updateStatementsInfo.setLong(3, m_planId);
      updateStatementsInfo.setLong(4, m_planInfo.getHash());
      updateStatementsInfo.setLong(5, getPrePlanStatementId());
      if (updateStatementsInfo.executeUpdate() != 1)
      {
        throw new ExplainException("unable to update pw with statements info!!!");
      }
    }
    catch (ExplainException e)
    {
      throw new ExplainException("unable to set last plan indication, planId:" + m_planId, e);
    }
    catch (SQLException sqle)
    {
      throw new ExplainException("unable to set last plan indication, planId:" + m_planId, sqle);
    }
    finally
    {
      m_connectionManager.closeStatement(UPDATE_STMT_INFO_LAST_PLAN_STATEMENT);
    }
  }

  /**
   * Marks the input statement as a statement with an error.
   * @param statementId The statement id.
   * @param errorMessage The error message.
   * @param connectionManager The DB connection manager.
   * @throws ExplainException Case of a DB exception.
   */
  public static synchronized void updatePwStatementInfoError(final long statementId, final String errorMessage, final ExplainConnectionManager connectionManager)
     throws ExplainException
  {
    // This method is static and synchronized on the class, so error updates from all instances run
    // one at a time. Unlike the instance methods it commits on its own.
    final String resourceName = "updatePwStatementInfoError";
    TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, resourceName);
    try
    {
      PreparedStatement updateStatementsInfo = connectionManager.getPwPreparedStatement(UPDATE_STATEMENTS_INFO_ERROR_STATEMENT);
      updateStatementsInfo.setString(1, errorMessage);
      updateStatementsInfo.setLong(2, statementId);
      // Exactly one row must change; the commit is skipped when it does not.
      if (updateStatementsInfo.executeUpdate() != 1)
      {
        throw new ExplainException("unable to update pw with statements info error!!!");
      }
      connectionManager.commitPw();
    }
    catch (ExplainException e)
    {
      throw new ExplainException("unable to update pw with statements info error!!!", e);
    }
    catch (SQLException sqle)
    {
      throw new ExplainException("unable to update pw with statements info error!!!", sqle);
    }
    finally
    {
      connectionManager.closeStatement(UPDATE_STATEMENTS_INFO_ERROR_STATEMENT);
    }
  }

  /**
   * Inserts the new plan steps into the PW table.
   * @throws ExplainException Case of a DB exception.
   */
  protected void insertPlanSteps() throws ExplainException
  {
    try
    {
      PreparedStatement insertPlanSteps = m_connectionManager.getPwPreparedStatement(INSERT_PLAN_STEPS_STATEMENT);
      // Every step is added to one batch and sent with a single executeBatch; an empty step list
      // sends an empty batch.
      Enumeration steps = m_planInfo.getPlanSteps().elements();
      while (steps.hasMoreElements())
      {
        PlanStep ps = (PlanStep) steps.nextElement();
        insertPlanStep(ps, insertPlanSteps);
      }
      insertPlanSteps.executeBatch();
    }
    catch (SQLException sqle)
    {
      throw new ExplainException("unable to start insert new plan steps process!!!", sqle);
    }
    finally
    {
      m_connectionManager.closeStatement(INSERT_PLAN_STEPS_STATEMENT);
    }
  }

  /**
   * Inserts a plan step to the DB.
   *
   * @param step                                              The plan step being handled.
   * @param insertPlanSteps                                   Batch PreparedStatement.
   * @throws ExplainException Case of a DB exception.
   */
  private void insertPlanStep(final PlanStep step, final PreparedStatement insertPlanSteps) throws ExplainException
  {
    TunerLoggerManager.getInstance().log(getPrePlanStatementId(), TunerLoggerManager.LOG_SEVERITY_FINEST, "insertPlanStep");

    try
    {
      insertPlanSteps.setLong(1, m_planId);
      insertPlanSteps.setInt(2, step.getId());
      insertPlanSteps.setLong(3, m_prePlanInfo.getPlanInstanceId());
      // Levels are stored one lower than in the plan step, so a step at level 1 is stored as 0.
      insertPlanSteps.setInt(4, step.getLevel() - 1);
      insertPlanSteps.setInt(5,  step.getOperationCode());
      insertPlanSteps.setInt(6, step.getOptionCode());
      insertPlanSteps.setString(7, step.getOperationString());
      // Columns 8 and 9 are always written with the fixed values "0" and "N".
      insertPlanSteps.setString(8, "0");
      insertPlanSteps.setString(9, "N");
      insertPlanSteps.setString(10, step.getObjectOwner());
      insertPlanSteps.setString(11, step.getObjectName());
      insertPlanSteps.setString(12, step.getObjectNode());
      // option code 151 marks an access to DUAL
      if (step.getOptionCode() == ExplainConsts.PLAN_OPCODE_FAST_DUAL)
      {
        insertPlanSteps.setString(13, "SYS");
        insertPlanSteps.setString(14, "DUAL");
      }
      else
      {
        insertPlanSteps.setString(13, step.getBaseOwner());
        insertPlanSteps.setString(14, step.getBaseObject());
      }
      // The index only flag is Y or N only for operation 28 or DUAL steps; all other steps store a
      // single space.
      if (step.getOperationCode() == ExplainConsts.PLAN_OPCODE_INDEX || step.getOptionCode() == ExplainConsts.PLAN_OPCODE_FAST_DUAL)
      {
        if (step.isIndexOnly())
        {
          insertPlanSteps.setString(15, "Y");
        }
        else
        {
          insertPlanSteps.setString(15, "N");
        }
      }
      else
      {
        insertPlanSteps.setString(15, " ");
      }

      // -1 in the object instance, original object instance, or parent id is stored as NULL
      // instead of as a number.
      if (step.getObjectInstance() == -1)
      {
        insertPlanSteps.setNull(16, java.sql.Types.NUMERIC);
      }
      else
      {
        insertPlanSteps.setInt(16, step.getObjectInstance());
      }
      if (step.getOriginalObjectInstance() == -1)
      {
        insertPlanSteps.setNull(17, java.sql.Types.NUMERIC);
      }
      else
      {
        insertPlanSteps.setInt(17, step.getOriginalObjectInstance());
      }
      if (step.getParentId() == -1)
      {
        insertPlanSteps.setNull(18, java.sql.Types.NUMERIC);
      }
      else
      {
        insertPlanSteps.setInt(18, step.getParentId());
      }
      insertPlanSteps.setInt(19, step.getStepNumber());
      insertPlanSteps.setString(20, step.getSonsString());
      insertPlanSteps.setString(21, step.getOptimizer());
      // setObject is used for the values that may be null, so a null value is bound as NULL
      // instead of failing on unboxing.
      insertPlanSteps.setObject(22, step.getCost());
      insertPlanSteps.setObject(23, step.getCardinality());
      insertPlanSteps.setObject(24, step.getBytes());
      insertPlanSteps.setString(25, step.getPartitionStart());
      insertPlanSteps.setString(26, step.getPartitionStop());
      insertPlanSteps.setObject(27, step.getPartitionId());
      insertPlanSteps.setString(28, step.getDistribution());
      insertPlanSteps.setInt(29, step.getParallel());
      // Column 30 is always 1.
      insertPlanSteps.setInt(30, 1);
      insertPlanSteps.setObject(31, step.getCpuCost());
      insertPlanSteps.setObject(32, step.getIoCost());
      insertPlanSteps.setObject(33, step.getObject());
      insertPlanSteps.setString(34, step.getObjectAlias());
      insertPlanSteps.setString(35, step.getAccessPredicates());
      insertPlanSteps.setString(36, step.getFilterPredicates());
      insertPlanSteps.setLong(37, getPrePlanStatementId());
      insertPlanSteps.setString(38, m_prePlanInfo.getStatementSHV());
      ((OraclePreparedStatement) insertPlanSteps).setDATE(39, m_planInfo.getFirstPlanTime());
      ((OraclePreparedStatement) insertPlanSteps).setDATE(40, PlanInformation.INFINITE_TIME);
      insertPlanSteps.setString(41,step.getOtherTag());
      // The row is only added to the batch here; nothing reaches the database until
      // insertPlanSteps calls executeBatch.
      insertPlanSteps.addBatch();
    }
    catch (SQLException sqle)
    {
       throw new ExplainException("unable to insert new plan steps!!!", sqle);
    }
  }

  /**
   * Resets the last plan indication of all other plans for the current statement.
   * @return  True if the current applicative statement id exists in the statements info entry, false otherwise.
   * @throws ExplainException Case of a DB exception.
   */
  protected abstract boolean resetLastPlanIndication() throws ExplainException;

  /**
   * Updates the explain type of the plan.
   * @param   explainType                     Plan's explain type.
   * @throws  ExplainException                Case of a DB exception.
   */
  protected abstract void updatePlanStatus(final int explainType) throws ExplainException;

  /**
   * Updates the steps plan id field of the new plan.
   * @param planId The new plan id.
   * @param stepsPlanId The steps plan id.
   * @throws ExplainException Case of a DB exception.
   */
  protected void updateStepsPlanId(final long planId, final long stepsPlanId) throws ExplainException
  {
    final String resourceName = "updateStepsPlanId";
    TunerLoggerManager.getInstance().log(getPrePlanStatementId(), TunerLoggerManager.LOG_SEVERITY_FINEST, resourceName);

    try
    {
      PreparedStatement updateStepsPlanId = m_connectionManager.getPwPreparedStatement(UPDATE_STEPS_PLAN_ID_STATEMENT);
      updateStepsPlanId.setLong(1, stepsPlanId);
      updateStepsPlanId.setLong(2, planId);
      // Exactly one plan row must be updated; any other count is an error.
      if (updateStepsPlanId.executeUpdate() != 1)
      {
        throw new ExplainException("unable to update steps plan id!!!");
      }
    }
    catch (ExplainException e)
    {
      throw new ExplainException("unable to update steps plan id!!!", e);
    }
    catch (SQLException sqle)
    {
       throw new ExplainException("unable to update steps plan id!!!", sqle);
    }
    finally
    {
      m_connectionManager.closeStatement(UPDATE_STEPS_PLAN_ID_STATEMENT);
    }
  }

  /**
   * Updates the previous plan steps close time to 1 second before the new plan time.
   * @throws ExplainException Case of a DB layer error.
   */
  protected void updatePrevPlanStepsDate() throws ExplainException
  {
    try
    {
      PreparedStatement prevSteps = m_connectionManager.getPwPreparedStatement(UPDATE_LAST_PLAN_STEPS_CLOSE_DATE);
      ((OraclePreparedStatement) prevSteps)
          .setDATE(1, new DATE(new Timestamp(m_planInfo.getPlanTime().timestampValue().getTime() - 1000L)));
      ((OraclePreparedStatement) prevSteps).setDATE(2, PlanInformation.INFINITE_TIME);
      prevSteps.setLong(3, m_prePlanInfo.getStatementId());
      // The update count is not checked; a statement with no previous open steps is accepted.
      prevSteps.executeUpdate();
    }
    catch (SQLException sqle)
    {
      throw new ExplainException("unable to update orpn_plan_close_time field!!!", sqle);
    }
    finally
    {
      m_connectionManager.closeStatement(UPDATE_LAST_PLAN_STEPS_CLOSE_DATE);
    }
  }

  /**
   * Sets the close time of the current plan steps to the infinite time.
   * @param stepsPlanId The steps plan id.
   * @throws ExplainException Case of a DB layer error.
   */
  protected void updateCurrPlanStepsDate(long stepsPlanId) throws ExplainException
  {
    try
    {
      PreparedStatement prevSteps =  m_connectionManager.getPwPreparedStatement(UPDATE_CURR_PLAN_STEPS_CLOSE_DATE);
      ((OraclePreparedStatement) prevSteps).setDATE(1, PlanInformation.INFINITE_TIME);
      prevSteps.setLong(2, stepsPlanId);
      // The update count is not checked; no matching rows is not an error.
      prevSteps.executeUpdate();
    }
    catch (SQLException sqle)
    {
      throw new ExplainException("unable to update orpn_plan_close_time field!!!", sqle);
    }
    finally
    {
      m_connectionManager.closeStatement(UPDATE_CURR_PLAN_STEPS_CLOSE_DATE);
    }
  }

  /**
   * Gets the current prehandled plan information statement id.
   * @return The current prehandled plan information statement id.
   */
  protected final long getPrePlanStatementId()
  {
    return m_prePlanInfo.getStatementId();
  }
}
