/*
 * Base for JDBC-backed sync access: it keeps the table configuration and the shared connection
 * manager, builds SQL fragments from iterators of column names and values, and binds values to
 * prepared statements. The fragment builders write a "?" placeholder only for a non-null value and
 * write null literally otherwise. bindParams likewise skips nulls while counting positions, so a
 * statement built and bound from the same value order gets matching parameter indices. Subclasses
 * supply the pool name and the transaction lifecycle.
 */
package com.sydalia.shared.util.sync.DataProvider;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sync.Config.TableConfig;
import com.sydalia.shared.util.sync.SyncLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;

import oracle.jdbc.OraclePreparedStatement;

public abstract class JDBCDbAccess implements DbAccessInterface
{
  /**
   * SQL fragments shared by the builders below; the leading and trailing spaces in AND and IS_NULL
   * keep the joined text valid SQL.
   */
  final static String COMMA = ",";
  final static String QUESTION = "?";
  final static String EQUAL_QUESTION = "=?";
  final static String AND = " and ";
  final static String NULL = "null";
  final static String EQUAL_NULL = "=null";
  final static String IS_NULL = " is null";

  TableConfig tc;
  ConnectionManager cm;

  /**
   * A PssInternalException from the connection manager is rethrown wrapped as an InfraException.
   */
  public JDBCDbAccess(TableConfig _tc) throws PssInternalException
  {
    try
    {
      tc = _tc;
      cm = ConnectionManager.getInstance();
    }
    catch (PssInternalException e)
    {
      throw new InfraException(e, "sync error");
    }
  }

    /**
     * Reports valid only when the pool named by the subclass is defined in the connection manager.
     */
    public boolean isValid()
    {
        // check if the db is valid.
        if(cm.isPoolDefined(getConnectionPoolName()))
            return true;
        else
           return false;
    }

    protected abstract String getConnectionPoolName();

    abstract public void cleanup() throws PssInternalException;

    abstract public void openTransaction() throws PssInternalException;

    abstract public void commitTransaction() throws PssInternalException;

    abstract public void cancelTransaction() throws PssInternalException;


    /**
     * Joins the elements with bare commas and no spaces; an empty iterator gives "". Each element
     * is cast to String, so a non-String element throws ClassCastException.
     */
    String printList(Iterator< ? > iter)
    {
      StringBuilder ret = new StringBuilder();
      if (iter.hasNext())
      {
        ret.append((String) iter.next());
      }
      while (iter.hasNext())
      {
        ret.append(COMMA).append((String) iter.next());
      }

      return ret.toString();
    }
    /**
     * Builds a VALUES list with a placeholder per non-null value, for example [5, null, "x"] gives
     * "?,null,?", which matches bindParams skipping the null.
     */
    String printQuestionsList(Iterator< ? > iter)
    {
      StringBuilder ret = new StringBuilder();
      if (iter.hasNext())
      {
        Object obj = iter.next();
        if (obj == null)
          ret.append(NULL);
        else
          ret.append(QUESTION);
      }
      while (iter.hasNext())
      {
        Object obj = iter.next();
        if (obj == null)
          ret.append(COMMA).append(NULL);
        else
          ret.append(COMMA).append(QUESTION);
      }

      return ret.toString();
    }
    /**
     * Walks names and values in step, so valIter must hold at least as many elements as nameIter.
     * For example, names [a, b] with values [null, 3] give "a is null and b=?".
     */
    String printWhereListAndQuestion(Iterator< ? > nameIter, Iterator< ? > valIter)
    {
      StringBuilder ret = new StringBuilder();
      if (nameIter.hasNext())
      {
        Object name = nameIter.next();
        Object val = valIter.next();
        if (val == null)
          ret.append((String) name).append(IS_NULL);
        else
          ret.append((String) name).append(EQUAL_QUESTION);
      }
      while (nameIter.hasNext())
      {
        Object name = nameIter.next();
        Object val = valIter.next();
        if (val == null)
          ret.append(AND).append((String) name).append(IS_NULL);
        else
          ret.append(AND).append((String) name).append(EQUAL_QUESTION);
      }

      return ret.toString();
    }

    /**
     * Builds a SET list in the same way, but nulls become "=null", so names [a, b] with values
     * [null, 3] give "a=null,b=?".
     */
    String printListAndQuestion(Iterator< ? > nameIter, Iterator< ? > valIter)
    {
      StringBuilder ret = new StringBuilder();
      if (nameIter.hasNext())
      {
        Object name = nameIter.next();
        Object val = valIter.next();
        if (val == null)
          ret.append((String) name).append(EQUAL_NULL);
        else
          ret.append((String) name).append(EQUAL_QUESTION);
      }
      while (nameIter.hasNext())
      {
        Object name = nameIter.next();
        Object val = valIter.next();
        if (val == null)
          ret.append(COMMA).append((String) name).append(EQUAL_NULL);
        else
          ret.append(COMMA).append((String) name).append(EQUAL_QUESTION);
      }

      return ret.toString();
    }


    /**
     * Indices start at 1 as JDBC requires and advance only for non-null values. For example,
     * values [7, null, 9] bind 7 at index 1 and 9 at index 2.
     */
    void bindParams(PreparedStatement stmt, Iterator< ? > valIter) throws PssInternalException
    {
      try
      {
        int idx = 1;
        while (valIter.hasNext())
        {
          Object val = valIter.next();
          if (val != null)
          {
            mySetObject(stmt, val, idx);
            idx++;
          }
        }
      }
      catch (SQLException e)
      {
        throw new InfraException(e, "sync error");
      }
    }

    /**
     * The key values continue the same counter after the column values, which suits statements
     * whose SET placeholders precede their WHERE placeholders.
     */
    void bindParams(PreparedStatement stmt, Iterator< ? > valIter, Iterator< ? > pkIter) throws PssInternalException
    {
      try
      {
        int idx = 1;
        while (valIter.hasNext())
        {
          Object val = valIter.next();
          if (val != null)
          {
            mySetObject(stmt, val, idx);
            idx++;
          }
        }
        while (pkIter.hasNext())
        {
          Object val = pkIter.next();
          if (val != null)
          {
            mySetObject(stmt, val, idx);
            idx++;
          }
        }
      }
      catch (SQLException e)
      {
        throw new InfraException(e, "sync error");
      }
    }

    /**
     * The pool type is looked up on the destination node's pool on every call. On an Oracle pool a
     * Timestamp is bound through the Oracle-specific setDATE, which needs the statement to be an
     * OraclePreparedStatement; everything else goes through setObject.
     */
    private void mySetObject(PreparedStatement stmt, Object val, int idx)
        throws SQLException
    {
      boolean isOracle = false;
      String pool = tc.getDstNode().getConnectionPool();
      if (pool != null)
      {
        if (cm.getPoolType(pool).equals("oracle"))
        {
          isOracle = true;
        }
      }

      if (isOracle && (val instanceof java.sql.Timestamp))
      {
        java.sql.Timestamp t = (java.sql.Timestamp) val;
        ((OraclePreparedStatement) stmt).setDATE(idx, new oracle.sql.DATE(t));
        SyncLogger.getLogger().finer("bypassing oracle time problem for " + idx + " = " + val);

      }
      else
      {
        stmt.setObject(idx, val);
      }

    }
    /**
     * Null is tolerated, and any exception from close is swallowed; closeRs follows the same rule.
     */
    static final void closeStmt(Statement stmt)
    {
      try
      {
        if (stmt != null)
          stmt.close();
      }
      catch (Exception exe)
      {
      }
    }

    static final void closeRs(ResultSet rs)
    {
      try
      {
        if (rs != null)
          rs.close();
      }
      catch (Exception exe)
      {
      }
    }

    /**
     * Always reports false.
     */
    public boolean setDependencies(TaskParameters taskParameters) {
        return false;
    }
}
