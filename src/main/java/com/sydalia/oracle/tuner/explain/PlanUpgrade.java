package com.sydalia.oracle.tuner.explain;

import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.util.TunerErrorCodes;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Privides the strategy of the upgardation of the created plans.
 */
public abstract class PlanUpgrade
{

  /**
   * The statement id.
   */
  protected long                      m_statementId;

  /**
   * The plan id.
   */
  protected long                      m_planId;

  /**
   * The DB connection manager.
   */
  protected ExplainConnectionManager m_connectionManager;

  // sql statements
  /**
   * Sql static final statement to fill OBJECT_INSTANCE.
   */
  protected static final String       FILL_OBJECT_INSTANCE      = "fill-object-instance";

  /**
   * Sql static final statement to update VIEW_TABLE indications.
   */
  protected static final String       UPDATE_VIEW_FLAG          = "update-view-flag";

  /**
   * Sql static final statement to update ORG_OBJ_INS information.
   */
  protected static final String       UPDATE_ORG_OBJ_INS        = "update-org-obj-ins";

  /**
   * Sql static final statement to update extended insert steps indications.
   */
  protected static final String       EXTEND_INSERT_STEPS       = "extend-insert-steps";

  /**
   * Sql static final statement to get if a statement has a view.
   */
  protected static final String       SELECT_VIEW_ACCESSED      = "select-view-accessed";

  /**
   * SQL statement for updating explain type.
   */
  private static final String         UPDATE_EXPLAIN_TYPE_STATEMENT = "update-explain-type";

  /**
   * SQL statement for getting statement type.
   */
  private static final String         GET_STATEMENT_TYPE            = "get-statement-type";

  /**
   * SQL statement for getting statement with indication.
   */
  private static final String         GET_STATEMENT_WITH            = "get-statement-with-indication";

  /**
   * SQL statement for updating with reference object instance.
   */
  private static final String         UPDATE_WITH_REFERENCE_OBJ_INS = "update-with-ref-object-instance";

  /**
   * SQL statement for updating the schema alterable indication.
   */
  private static final String UPDATE_SCHEMA_ALTERABLE_INDICATION = "update-schema-alterable-indication";

  /**
   * SQL statement for updating the schema alterable indication for sons.
   */
  private static final String UPDATE_SCHEMA_ALTERABLE_INDICATION_FOR_SONS = "update-schema-alterable-indication-for-sons";

  /**
   * Error message.
   */
  final static String  errorMessage              = "unable to update schema alternative indication!";

  /**
   * Constuctor.
   *
   * @param   planId              The plan id.
   * @param   statementId         The statement id.
   * @param   connectionManager   The DB connection manager.
   * @throws  ExplainException    Case of an DB exception.
   */
  public PlanUpgrade(final long planId, final long statementId,
                     final ExplainConnectionManager connectionManager) throws ExplainException
  {

    // The ids and connection manager are stored without any check; every later step binds these
    // two ids into its statements, so they must identify an existing plan and statement before any
    // upgrade step runs.
    m_planId = planId;
    m_statementId = statementId;
    m_connectionManager = connectionManager;
  }

  /**
   * Updates PLAN_TABLE fields of the created plan.
   *
   * @param   isInsertStatement   A flag indicating if the current statement is an INSERT.
   * @param   hasView             A flag indicating if a view is used in the statement.
   * @param   isWith              A flag indicating if the statement has the WITH clause.
   * @throws  ExplainException    Case of a DB exception.
   */
  public void upgradeParsingInfo(final boolean isInsertStatement, final boolean hasView, final boolean isWith) throws ExplainException
  {

    // Each step below acts on rows of this plan only, and a step that fails throws at once, so
    // later steps are skipped and nothing here is rolled back or committed; the caller owns the
    // transaction.
    TunerLoggerManager.getInstance().log(m_statementId, TunerLoggerManager.LOG_SEVERITY_FINEST, "upgradeParsingInfo");

    // Insert steps are extended before object instances are filled, so rows added for an INSERT
    // also receive object instance values.
    if (isInsertStatement)
    {
      extendInsertSteps();
    }
    fillObjectInstance();
    // The view and WITH updates are only run when the caller says the statement needs them; the
    // schema alterable update always runs between them.
    if (hasView)
    {
      updateViewTabRows();
    }
    updateSchemaAlterableInd();
    if (isWith)
    {
      updateWithRefObjIns();
    }
  }

  /**
   * Fills in the the object_instance field.
   *
   * @throws  ExplainException  Case of a DB exception.
   */
  protected void fillObjectInstance() throws ExplainException
  {

    TunerLoggerManager.getInstance().log(m_statementId, TunerLoggerManager.LOG_SEVERITY_FINEST, "fillObjectInstance");

    // call fill object instance procedure
    try
    {
      // The statement is fetched from the manager by name and closed by the same name in the
      // finally block, so the name passed to both calls must match or the statement stays open.
      CallableStatement fillObjectInstance = m_connectionManager.getPwCallableStatement(FILL_OBJECT_INSTANCE);
      // Parameter order here is statement id, then plan id; the view flag update below binds them
      // in the opposite order.
      fillObjectInstance.setLong(1, m_statementId);
      fillObjectInstance.setLong(2, m_planId);
      fillObjectInstance.executeUpdate();
    }
    catch (SQLException sqle)
    {
      throw new ExplainException("unable to fill object instance for statement " + m_statementId + ", plan " + m_planId, sqle);
    }
    finally
    {
      m_connectionManager.closeStatement(FILL_OBJECT_INSTANCE);
    }
  }

  /**
   * Updates orpn_org_obj_ins and orpn_views_exists fields.
   *
   * @throws ExplainException    Case of a DB exception.
   */
  protected void updateViewTabRows() throws ExplainException
  {
    TunerLoggerManager.getInstance().log(m_statementId, TunerLoggerManager.LOG_SEVERITY_FINEST, "updateViewTabRows");

    // update the original object instance of the view table rows
    try
    {
      // The original object instance is updated before the view flag, and both run as separate
      // statements; if the second fails, the first update is already applied within the open
      // transaction.
      PreparedStatement viewTabRows1 = m_connectionManager.getPwPreparedStatement(UPDATE_ORG_OBJ_INS);
      viewTabRows1.setLong(1, m_statementId);
      viewTabRows1.setLong(2, m_planId);
      // The plan id is bound twice, so the update statement refers to the plan in two places.
      viewTabRows1.setLong(3, m_planId);
      viewTabRows1.executeUpdate();
    }
    catch (SQLException sqle)
    {
      throw new ExplainException("unable to update org_obj_ins field for statement " + m_statementId + ", plan " + m_planId, sqle);
    }
    finally
    {
      m_connectionManager.closeStatement(UPDATE_ORG_OBJ_INS);
    }

    // update view exists flag
    try
    {
      PreparedStatement viewTabRows2 = m_connectionManager.getPwPreparedStatement(UPDATE_VIEW_FLAG);
      // Plan id first, statement id second, unlike the org_obj_ins update above.
      viewTabRows2.setLong(1, m_planId);
      viewTabRows2.setLong(2, m_statementId);
      viewTabRows2.executeUpdate();
    }
    catch (SQLException sqle)
    {
      throw new ExplainException("unable to update view_exists field for statement " + m_statementId + ", plan " + m_planId, sqle);
    }
    finally
    {
      m_connectionManager.closeStatement(UPDATE_VIEW_FLAG);
    }
  }

  /**
   * Calls oracle procedure to fix insert steps.
   *
   * @throws ExplainException    Case of a DB exception.
   */
  protected void extendInsertSteps() throws ExplainException
  {

    TunerLoggerManager.getInstance().log(m_statementId, TunerLoggerManager.LOG_SEVERITY_FINEST, "extendInsertSteps");

    try
    {
      CallableStatement extendInsertSteps = m_connectionManager.getPwCallableStatement(EXTEND_INSERT_STEPS);
      extendInsertSteps.setLong(1, m_statementId);
      extendInsertSteps.setLong(2, m_planId);
      // execute is used instead of executeUpdate because this is a procedure call whose update
      // count is not needed.
      extendInsertSteps.execute();
    }
    catch (SQLException sqle)
    {
      throw new ExplainException("unable to extend insert steps for statement " + m_statementId + ", plan " + m_planId, sqle);
    }
    finally
    {
      m_connectionManager.closeStatement(EXTEND_INSERT_STEPS);
    }
  }

  /**
   * Checkes if a statement uses the view in the PLAN_TABLE.
   *
   * @return                     True if the current statement uses the view in order to execute, false otherwise.
   * @throws  ExplainException   Case of a DB exception.
   */
  protected boolean statementHasView() throws ExplainException
  {
    TunerLoggerManager.getInstance().log(m_statementId, TunerLoggerManager.LOG_SEVERITY_FINER, "statementHasView");

    boolean viewFound = false;
    try
    {
      PreparedStatement hasView = m_connectionManager.getPwPreparedStatement(SELECT_VIEW_ACCESSED);
      hasView.setLong(1, m_statementId);
      // Any positive count from executeUpdate is taken as a view being found; zero rows means no
      // view.
      if (hasView.executeUpdate() > 0)
      {
        viewFound = true;
      }
    }
    catch (SQLException sqle)
    {
      throw new ExplainException("unable to find if a view accessed by the statement " + m_statementId, sqle);
    }
    finally
    {
      m_connectionManager.closeStatement(SELECT_VIEW_ACCESSED);
    }

    return viewFound;
  }

  /**
   * Updates the explain type of the plan.
   *
   * @param   explainType  The explain type.
   * @throws  ExplainException   Case of a DB exception.
   */
  protected void updateExplainType(final int explainType) throws ExplainException
  {
    // log explain
    TunerLoggerManager.getInstance().log(m_statementId, TunerLoggerManager.LOG_SEVERITY_FINEST, "updateExplainType");

    try
    {
      PreparedStatement updatePlanReady = m_connectionManager.getPwPreparedStatement(UPDATE_EXPLAIN_TYPE_STATEMENT);
      // The int explain type is bound with setLong; the message below treats 1 as parsed and every
      // other value as not parsed.
      updatePlanReady.setLong(1, explainType);
      updatePlanReady.setLong(2, m_planId);
      updatePlanReady.executeUpdate();
    }
    catch (ExplainException e){
      throw new ExplainException("Unable to update explain type for plan id:" + m_planId +
          ", type: " +  (explainType == 1 ? "parsed" : "not parsed"), e);
    }
    catch (SQLException sqle)
    {
      throw new ExplainException("Unable to update explain type for plan id:" + m_planId +
          ", type: " +  (explainType == 1 ? "parsed" : "not parsed"), sqle);
    }
    finally
    {
      m_connectionManager.closeStatement(UPDATE_EXPLAIN_TYPE_STATEMENT);
    }
  }

  /**
   * @return      Returns true if the current statement is an insert statement.
   * @throws ExplainException
   */
  public boolean isInsertStatement() throws ExplainException
  {
    TunerLoggerManager.getInstance().log(m_statementId, TunerLoggerManager.LOG_SEVERITY_FINEST, "isInsertStatement");

    // stmtType stays 0 and isInsert stays false when no row is found, so a missing statement is
    // reported as not an insert.
    int stmtType = 0;
    boolean isInsert = false;
    try
    {
      PreparedStatement getStatementType = m_connectionManager.getPwPreparedStatement(GET_STATEMENT_TYPE);
      getStatementType.setLong(1, m_statementId);
      ResultSet stmtTypeData = getStatementType.executeQuery();
      if (stmtTypeData.next())
      {
        stmtType = stmtTypeData.getInt(1);
        // 92 is the insert command type
        isInsert = (stmtType == 92);
      }
      // The result set is closed only on success; on a SQLException only the statement is closed,
      // in the finally block.
      stmtTypeData.close();
    }
    catch (SQLException sqle)
    {
      // The extra numbers are passed to ExplainException as they stand, matching isWithStatement.
      throw new ExplainException("unable to get statement type for statement, id: " + m_statementId, TunerErrorCodes.EC_ORACLE_ERROR, sqle, 1);
    }
    finally
    {
      m_connectionManager.closeStatement(GET_STATEMENT_TYPE);
    }

    return isInsert;
  }

  /**
   * Updates the schema alternative indication of the plan steps and of their sons.
   *
   * @throws ExplainException Case of a DB exception.
   */
  protected void updateSchemaAlterableInd() throws ExplainException
  {
    // Runs two updates in order: the plan steps themselves, then their sons, so the second can
    // rely on the first.
    final String resourceName = "updateSchemaAlterableInd";
    TunerLoggerManager.getInstance().log(m_statementId, TunerLoggerManager.LOG_SEVERITY_FINEST, resourceName);
    try
    {
      PreparedStatement updateStepsPlanId = m_connectionManager.getPwPreparedStatement(UPDATE_SCHEMA_ALTERABLE_INDICATION);
      updateStepsPlanId.setLong(1, m_planId);
      updateStepsPlanId.setLong(2, m_statementId);
      // Only a negative update count is treated as failure; zero updated rows is accepted.
      if (updateStepsPlanId.executeUpdate() < 0)
      {
        throw new ExplainException(errorMessage);
      }
    }
    catch (ExplainException e)
    {
      throw new ExplainException(errorMessage, e);
    }
    catch (SQLException sqle)
    {
      throw new ExplainException(errorMessage, sqle);
    }
    finally
    {
      m_connectionManager.closeStatement(UPDATE_SCHEMA_ALTERABLE_INDICATION);
    }
    try
    {
      PreparedStatement updateStepsPlanId = m_connectionManager.getPwPreparedStatement(UPDATE_SCHEMA_ALTERABLE_INDICATION_FOR_SONS);
      // Both parameters of the sons update are the plan id, and the statement id is not used.
      updateStepsPlanId.setLong(1, m_planId);
      updateStepsPlanId.setLong(2, m_planId);
      if (updateStepsPlanId.executeUpdate() < 0)
      {
        throw new ExplainException(errorMessage);
      }
    }
    catch (ExplainException e)
    {
      throw new ExplainException(errorMessage, e);
    }
    catch (SQLException sqle)
    {
      throw new ExplainException(errorMessage, sqle);
    }
    finally
    {
      m_connectionManager.closeStatement(UPDATE_SCHEMA_ALTERABLE_INDICATION_FOR_SONS);
    }
  }

  /**
   * @return  Returns true if the current statement has WITH clause.
   *
   * @throws ExplainException
   */
  public boolean isWithStatement() throws ExplainException
  {
    TunerLoggerManager.getInstance().log(m_statementId, TunerLoggerManager.LOG_SEVERITY_FINEST, "isWithStatement");

    boolean isWith = false;
    try
    {
      PreparedStatement getStatementWith = m_connectionManager.getPwPreparedStatement(GET_STATEMENT_WITH);
      getStatementWith.setLong(1, m_statementId);
      ResultSet stmtWithData = getStatementWith.executeQuery();
      // Any returned row means the statement has a WITH clause; the row contents are not read.
      if (stmtWithData.next())
      {
        isWith = true;
      }
      stmtWithData.close();
    }
    catch (SQLException sqle)
    {
      throw new ExplainException("unable to get statement WITH for statement, id: " + m_statementId, TunerErrorCodes.EC_ORACLE_ERROR, sqle, 1);
    }
    finally
    {
      m_connectionManager.closeStatement(GET_STATEMENT_WITH);
    }

    return isWith;
  }

  /**
   * Updates the WITH reference object instance.
   *
   * @throws ExplainException Case of a DB exception.
   */
  protected void updateWithRefObjIns() throws ExplainException
  {
    TunerLoggerManager.getInstance().log(m_statementId, TunerLoggerManager.LOG_SEVERITY_FINEST, "updateWithRefObjIns");

    try
    {
      PreparedStatement updateStatementWith =
          m_connectionManager.getPwPreparedStatement(UPDATE_WITH_REFERENCE_OBJ_INS);
      // The plan id is bound to all three parameters of the update.
      updateStatementWith.setLong(1, m_planId);
      updateStatementWith.setLong(2, m_planId);
      updateStatementWith.setLong(3, m_planId);
      // A negative count throws ExplainException, which this method does not catch, so it reaches
      // the caller with the shared schema message rather than the WITH message.
      if (updateStatementWith.executeUpdate() < 0)
      {
          throw new ExplainException(errorMessage);
      }
    }
    catch (SQLException sqle)
    {
      // The message text is the same as in isWithStatement, although this method performs an
      // update.
      throw new ExplainException("unable to get statement WITH for statement, id: " + m_statementId, TunerErrorCodes.EC_ORACLE_ERROR, sqle, 1);
    }
    finally
    {
      m_connectionManager.closeStatement(UPDATE_WITH_REFERENCE_OBJ_INS);
    }

  }
  /**
   * Starts the upgrading proccess of a new plan.
   *
   * @throws ExplainException    Case of a DB exception.
   */
  public abstract void upgradeParsing() throws ExplainException;
}
