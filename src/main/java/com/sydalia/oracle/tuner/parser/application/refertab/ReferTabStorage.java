/*
 * Writes refer tab lines to the repository through two named prepared statements obtained from
 * ExplainConnectionManager: one deletes the rows of a statement id, and the other inserts lines in
 * a JDBC batch. Callers set the properties map and call initilize to fetch the statements, then
 * queue lines with addLinesToBatch and send them with executeBatch; cleanOldInformation deletes by
 * the same id. Each SQLException is wrapped in an ExplainException with the Oracle error code.
 */
package com.sydalia.oracle.tuner.parser.application.refertab;

import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.parser.application.ApplicationStorage;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import com.sydalia.oracle.tuner.util.TunerErrorCodes;

/**
 * The class is responsible for adding and removing refertab information form
 * the repository
 */
public class ReferTabStorage implements ApplicationStorage
{
  /**
   * Must hold "statement-id" as a Long and "statement-type" as a String before lines are added or
   * old rows are cleaned.
   */
  private HashMap m_properties;

  private static final String INSERT_REFERTAB_LINE_STATEMENT = "insert-refrtab-line";
  private static final String INSERT_REFERTAB_LINE_STATEMENT_DBG = "insert-refrtab-line-dbg";
  private PreparedStatement       m_referTabStatement;
  private static final String CLEAN_REFERTAB_STATEMENT = "clean-refertab";
  private PreparedStatement       m_referTabCleanStatement;

  private ExplainConnectionManager m_connectionManager;

/**
 * Keeps the manager so statements can be closed later, and fetches both statements by name.
 */
public void initilize(ExplainConnectionManager connectionManager) throws ExplainException
  {
    m_connectionManager = connectionManager;
    m_referTabCleanStatement = m_connectionManager.getPwPreparedStatement(CLEAN_REFERTAB_STATEMENT);
    m_referTabStatement = m_connectionManager.getPwPreparedStatement(INSERT_REFERTAB_LINE_STATEMENT);
  }

/**
 * Binds 20 parameters per line and queues the line; nothing is sent until executeBatch. Parameter
 * 7 receives the old original table number and parameter 11 the current one. Table lines bind
 * their neutral column values, such as "00000000" for usages.
 */
public void addLinesToBatch(Collection referTabLines) throws ExplainException
  {
    try
    {
      for ( Iterator i = referTabLines.iterator(); i.hasNext() ; )
      {
        ReferTabLine line = (ReferTabLine) i.next();
        m_referTabStatement.setLong(1, getStatementId());
        m_referTabStatement.setInt(2, line.getSubqueryNumber());
        m_referTabStatement.setString(3, getStatementType());
        m_referTabStatement.setString(4, line.getSchemaProperty());
        m_referTabStatement.setString(5, line.getTableOwner());
        m_referTabStatement.setString(6, line.getTableName());
        m_referTabStatement.setInt(7, line.getOriginalTableNumberOld());
        m_referTabStatement.setInt(8, line.getRowType());
        m_referTabStatement.setString(9, line.getColumnName());
        m_referTabStatement.setInt(10, line.getColumnNumber());
        m_referTabStatement.setInt(11, line.getOriginalTableNumber());
        m_referTabStatement.setString(12, line.getIndexables());
        m_referTabStatement.setInt(13, line.getOrderByPosition());
        m_referTabStatement.setString(14, line.getOrderByDirection());
        m_referTabStatement.setInt(15, line.getGroupByPosition());
        m_referTabStatement.setString(16, line.getUsages());
        m_referTabStatement.setString(17, line.getOperators());
        m_referTabStatement.setString(18, line.getPredicates());
        m_referTabStatement.setString(19, line.getFunctionName());
        m_referTabStatement.setString(20, line.getAliasName());
        m_referTabStatement.addBatch();
      }
    }
    catch(SQLException sqle)
    {
      throw new ExplainException("unable to add refertab line to batch\n" + sqle.getStackTrace().toString(),TunerErrorCodes.EC_ORACLE_ERROR,sqle,0);
    }
  }

/**
 * Sends all queued inserts, then asks the manager to close the insert statement even when
 * execution fails.
 */
public void executeBatch() throws ExplainException
  {
    try
    {
      m_referTabStatement.executeBatch();
    }
    catch (SQLException sqle)
    {
      throw new ExplainException("unable to execute refertab batch!!!\n" + sqle.getStackTrace().toString(),TunerErrorCodes.EC_ORACLE_ERROR,sqle,0);
    }
    finally
    {
      m_connectionManager.closeStatement(INSERT_REFERTAB_LINE_STATEMENT);
    }
  }

/**
 * Deletes the rows for the current statement id; a negative update count counts as failure, and
 * the clean statement is closed either way.
 */
public void cleanOldInformation() throws ExplainException
  {
    try
    {
      m_referTabCleanStatement.setLong(1, getStatementId());
      if (m_referTabCleanStatement.executeUpdate() < 0)
        throw new ExplainException("unable to clean refertab information!!!");
    }
    catch (SQLException sqle)
    {
      throw new ExplainException("unable to clean refertab information!!!\n" + sqle.getStackTrace().toString(),
                                                               TunerErrorCodes.EC_ORACLE_ERROR,sqle,0);
    }
    finally
    {
      m_connectionManager.closeStatement(CLEAN_REFERTAB_STATEMENT);
    }
  }

  public HashMap getProperties()
  {
    return m_properties;
  }

  public void setProperties(HashMap properties)
  {
    m_properties = properties;
  }

  public long getStatementId()
  {
    // Throws NullPointerException if the id is missing and ClassCastException if it is not a Long.
    return ((Long)m_properties.get("statement-id")).longValue();
  }

  public String getStatementType()
  {
    return (String)m_properties.get("statement-type");
  }

}
