/*
 * JDBC implementation of the source side of a sync. openTransaction takes a connection from the
 * source pool and keeps it in src, each query hands that connection to a StatementWrapper, and
 * commitTransaction or cancelTransaction returns it through cleanup. SQL is assembled from the
 * table configuration's columns, table name, update-time and deleted-flag fields and optional
 * where clause. Row queries return a JDBCResultSetIterator that takes over the statement and
 * result set and closes them once exhausted.
 */
package com.sydalia.shared.util.sync.DataProvider;

import com.sydalia.infra.db.manage.StatementWrapper;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sync.Config.SyncNode;
import com.sydalia.shared.util.sync.Config.TableConfig;
import com.sydalia.shared.util.sync.SyncLogger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.LinkedList;

public class SrcJDBCDbAccess extends JDBCDbAccess implements SrcDbAccessInterface
{
  /**
   * Null whenever no transaction is open; openTransaction and commitTransaction use it as that
   * flag.
   */
  private Connection src;

  public SrcJDBCDbAccess(TableConfig tc) throws PssInternalException
  {
    super(tc);
  }

  /**
   * Returns the connection to the source pool and clears src so a new transaction can be opened;
   * does nothing when none is held.
   */
  public void cleanup() throws PssInternalException
  {
    if (cm != null && src != null)
    {
        cm.freeConnection(tc.getSrcNode().getConnectionPool(), src);
        src = null;
    }
  }
  
  /**
   * Refuses a second open while src is held. Any failure, including a connection that is not a
   * ConnectionTimestamp, is wrapped as InfraException.
   */
  public void openTransaction() throws PssInternalException
  {
    if (src != null)
    {
      throw new InfraException(null, "Can't open transaction (Opened transaction already exists)");
    }

    try
    {
      src = cm.getConnection(tc.getSrcNode().getConnectionPool());
      ConnectionTimestamp hiddenConnection=(ConnectionTimestamp)src;
      hiddenConnection.setActivatePres(true);
    }
    catch (Exception e)
    {
      throw new InfraException(e, "sync error");
    }
  }

  /**
   * If commit throws, cleanup is not reached and the connection stays held.
   */
  public void commitTransaction() throws PssInternalException
  {
    if (src == null)
    {
      throw new InfraException(null, "Can't commit transaction (There is no opened transaction)");
    }

    try
    {
      src.commit();
      cleanup();
    }
    catch (SQLException e)
    {
      throw new InfraException(e, "sync error");
    }
  }

  /**
   * Silently does nothing when no transaction is open.
   */
  public void cancelTransaction() throws PssInternalException
  {
    if (src != null)
    {
      try
      {
        src.rollback();
        cleanup();
      }
      catch (SQLException e)
      {
        throw new InfraException(e, "sync error");
      }
    }
  }
  
  /**
   * An empty table, or one whose update times are all null, gives Timestamp(0). The value is read
   * by position 1, not through the alias.
   */
  public Timestamp getSrcMaxUpdateTime() throws PssInternalException
  {
    Timestamp ret = null;

    String sql = new StringBuilder().append("select max(")
      .append(tc.getSrcNode().getUpdateTimeField()).append(") ")
      .append(" as maxTime ")
      .append("from ").append(tc.getSrcNode().getTableNameForSubQueries())
      .toString();    

    SyncLogger.getLogger().finest("sql is : \n" + sql);
    StatementWrapper statement = new StatementWrapper(cm, src,getConnectionPoolName(),  sql);
    ResultSet rs = null;

    try
    {
      rs = statement.query();
      if (rs.next())
      {
        ret = rs.getTimestamp(1);
      }
      if (ret == null)
        ret = new java.sql.Timestamp(0);
    }
    catch (SQLException e)
    {
      throw new InfraException(e, "sync error");
    }
    finally
    {
      closeRs(rs);
      statement.close();
    }

    SyncLogger.getLogger().finest("result is : \n" + ret.toString());

    return ret;
  }

  /**
   * Defaults to including rows flagged deleted.
   */
  public Iterator<DataInterface> getAllRows() throws PssInternalException
  {
      return getAllRows(true);
  }
  
  /**
   * For example, columns a,b, table T, deleted field DEL, includeDeleted false and where "x>1"
   * give "select a,b from T where DEL ='F' and x>1". On success the statement and result set
   * belong to the returned iterator and are not closed here.
   */
  public Iterator<DataInterface> getAllRows(boolean includeDeleted) throws PssInternalException
  {
      StringBuilder sSql = new StringBuilder("select "+printList(tc.getColumnsNode().getSourceIter()) +
                 " from "+tc.getSrcNode().getTableNameForSubQueries());
      
      if(!includeDeleted){
          sSql.append(" where " + tc.getSrcNode().getDeletedField() + " ='F'");
      }
      // With includeDeleted false, the where clause is joined with " and " because a WHERE is
      // already present.
      if (tc.getWhere() != null)
      {
          // the where clause may already hold the deleted-flag condition
          sSql.append((includeDeleted ? " where " : " and ") + tc.getWhere());
      }
      
    String stringSql = sSql.toString();
    SyncLogger.getLogger().fine(stringSql);

    StatementWrapper statement = new StatementWrapper(cm, src,getConnectionPoolName(),  stringSql);

    ResultSet rs = null;

    try
    {
      rs = statement.query();
      return new JDBCResultSetIterator(statement.getStatement(), rs);
    }
    catch (Exception ex)
    {
      closeRs(rs);
      statement.close();
      throw new InfraException(ex, "sync error");
    }
  }

  /**
   * Selects rows whose update time is strictly after from, ordered ascending by the create-time
   * field, or by the update-time field when none is configured. For example: "select a,b from T
   * where UPD>? and x>1 order by CRT asc", with from bound to the single placeholder.
   */
  public Iterator<DataInterface> getUpdatedRows(Timestamp from) throws PssInternalException
  {
    String where = tc.getWhere();
    SyncNode srcNode = tc.getSrcNode();
    String orderBy = srcNode.getCreateTimeField();
    if (orderBy == null)
      orderBy = srcNode.getUpdateTimeField();
    
    String sql= "select "+printList(tc.getColumnsNode().getSourceIter()) +
      " from "+  srcNode.getTableNameForSubQueries()
      +" where "+srcNode.getUpdateTimeField()
      +">?"
      +(where != null?" and "+where: "")
      + " order by " + orderBy + " asc ";
    SyncLogger.getLogger().fine(sql);
    StatementWrapper statement = new StatementWrapper(cm, src,getConnectionPoolName(), sql);
    ResultSet rs = null;
    try
    {
      LinkedList<Object> bind = new LinkedList<Object>();
      bind.add(from);
      rs = statement.query(bind);
      return new JDBCResultSetIterator(statement.getStatement(), rs);
    }
    catch (Exception ex)
    {
      closeRs(rs);
      statement.close();
      throw new InfraException(ex, "sync error");
    }
  }

  /**
   * Deletes rows flagged 'T' whose update time is strictly before max, within the optional where
   * clause, and returns the affected count. It uses getTableName rather than the subquery name,
   * since the target of a DELETE has to be a table.
   */
  public int purgeDeleted(Timestamp max) throws PssInternalException
  {
    String where = tc.getWhere();
    String sql = new StringBuilder().append("delete from ")
      .append(tc.getSrcNode().getTableName())
      .append(" where ").append(tc.getSrcNode().getDeletedField()).append("='T'")
      .append(" and ").append(tc.getSrcNode().getUpdateTimeField()).append("<?")
      .append((where != null ? " and " + where : ""))
      .toString();

    StatementWrapper statement = new StatementWrapper(cm, src,getConnectionPoolName(),  sql);
    try
    {
      LinkedList<Object> bind = new LinkedList<Object>();
      bind.add(max);
      return statement.update(bind);
    }
    catch (Exception ex)
    {
      throw new InfraException(ex, "sync error");
    }
    finally
    {
      statement.close();
    }
  }


  /**
   * The WHERE keyword is added once and the two conditions are joined by " and " only when both
   * apply. For example, includeDeleted false gives "... where DEL='F'", includeDeleted true with
   * where "x>1" gives "... where x>1", and true with no where gives no WHERE at all. The result of
   * rs.next is not checked, since count(*) returns one row.
   */
  public Integer countAll(boolean includeDeleted) throws PssInternalException
  {
    StringBuilder sql=new StringBuilder("select count(*) as AMOUNT from "+tc.getSrcNode().getTableNameForSubQueries());
    if(!includeDeleted || tc.getWhere()!=null)
        sql.append(" where ");
    if(!includeDeleted)
        sql.append(tc.getSrcNode().getDeletedField() + "='F'");
    if(tc.getWhere()!=null){
        if(!includeDeleted)
            sql.append(" and ");
        sql.append(tc.getWhere());
    }
    StatementWrapper statement = new StatementWrapper(cm, src,getConnectionPoolName(), sql.toString());
    try
    {
        ResultSet rs = statement.query();
        rs.next();
        int amount=rs.getInt(1);
        return new Integer(amount);
    }
    catch (SQLException ex)
    {
        throw new InfraException(ex, "sync error");
    }
    finally
    {
      statement.close();
    }
  }

  protected String getConnectionPoolName()
  {
    return tc.getSrcNode().getConnectionPool();
  }
}
