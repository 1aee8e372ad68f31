/*
 * SQL Server variant of DBUtility. It supplies the edition query that the base class runs, decides
 * whether partitions are used, and checks volume free space. Partition use requires both the base
 * class's enterprise-edition check and a product version that PartitionUtilitySQLServer.isSQL2005
 * accepts. The free-space check calls a stored procedure with the needed log and data sizes in
 * megabytes. When no connection is given, each method borrows one from the "pw" pool and frees it
 * in its finally block.
 */
package com.sydalia.shared.dbms.dbUtility;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.partition.PartitionUtilitySQLServer;
import com.sydalia.shared.util.exception.PssInternalException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Utility class for extracting the database edition.
 * At this point this utility will check if the connected database is enterprise edition.
 */
public class SQLSeverUtility extends DBUtility
{

  public static final String QUERY_DATABASE_EDITION = "select cast (serverproperty ('Edition') as varchar)";
  public static final String QUERY_VOLUME_FREE_SPACE = "exec checkVolumeFreeSpace";
  public SQLSeverUtility()
  {
  }
  
  /**
   * Return the SQL query for getting the database edition.
   *
   * @returns   SQL query for getting the database edition..
  */
  public String getDBEditionQuery()
  {
    return QUERY_DATABASE_EDITION;
  }

  @Override
  protected boolean checkUsePartition(Connection conn) throws SQLException,
      ConnectionPoolException, PssInternalException
  {
    ConnectionManager cm = null;
    Connection connection = null;
    DatabaseMetaData dbData = null;
    String dbVersion;    
    try
    {
      if (conn == null)
      {
        cm = ConnectionManager.getInstance();
        connection = cm.getConnection("pw");
        // A ConnectionPoolException thrown here is rewrapped by the catch below with a generic
        // pool message.
        if (!cm.isPoolDefined("pw"))
          throw new ConnectionPoolException("ERROR connection pool name " + "pw" + " is not defined in pools defintion");
        dbData = connection.getMetaData();
        dbVersion = dbData.getDatabaseProductVersion();
        // Both branches compute the same result. isEnterpriseEdition caches its answer in a static
        // field, so later calls skip the edition query.
        return isEnterpriseEdition(connection) && PartitionUtilitySQLServer.isSQL2005(dbVersion, "mssql");
      }
      else
      {
        dbData = conn.getMetaData();
        dbVersion = dbData.getDatabaseProductVersion();
        return isEnterpriseEdition(conn) && PartitionUtilitySQLServer.isSQL2005(dbVersion, "mssql");
      }
      

    } catch (ConnectionPoolException cpe)
    {
      throw new ConnectionPoolException("ERROR unable to get pool information.", cpe);
    } finally
    {
      if (cm != null)
      {
        cm.freeConnection(connection);
        connection = null;
      }
    }
  }

  @Override
  protected boolean checkVolumeFreeSize(Connection conn, int logSizeNeededMB,
      int dataSizeNeededMB)
  {
    ConnectionManager cm = null;
    Statement stmt = null;
    ResultSet rset = null;
    StringBuffer query = new StringBuffer(QUERY_VOLUME_FREE_SPACE);
    // With sizes 100 and 4000 the query becomes "exec checkVolumeFreeSpace 100,4000".
    query.append(" " + logSizeNeededMB + "," + dataSizeNeededMB);
    try
    {      
      if (conn == null)
      {
        cm = ConnectionManager.getInstance();
        conn = cm.getConnection("pw");
		if (!cm.isPoolDefined("pw"))
		  throw new ConnectionPoolException("ERROR connection pool name " + "pw" + " is not defined in pools defintion"); 
      }
      
      stmt = conn.createStatement();
      rset = stmt.executeQuery(query.toString());
      // Only the first column of the first row is read, and the result is true only for the exact
      // text "true".
      rset.next();
      if(rset.getString(1).equals("true"))
        return true;
      
      return false;
      
    } catch (Throwable t)
    {
      // Any failure, including an empty result or a null first column, is printed and treated as
      // enough free space.
      t.printStackTrace();
      return true;
    } finally
    {
      try
      {
        if (rset != null)
          rset.close();
      } catch (SQLException e)
      {
        e.printStackTrace();
      }
      try
      {
        if (stmt != null)
          stmt.close();
      } catch (SQLException e)
      {
        e.printStackTrace();
      }
      // cm is set only when the connection was borrowed here, so a connection supplied by the
      // caller is left to the caller.
      if (cm != null)
      {
        cm.freeConnection(conn);
        conn = null;
      }
    }
    
  }

  public static void main(String[] args) throws Exception
  {
    SQLSeverUtility su = new SQLSeverUtility();
    // Checks the "pw" pool for 100 MB of log and 4000 MB of data and discards the result.
    su.checkVolumeFreeSize(null, 100, 4000);
  }

  @Override
  public boolean isPartitionEnabled(Connection conn)
  {
    // Always true, so isEnterpriseEdition for SQL Server depends only on the edition text and the
    // registry flag.
    return true;  
  }  
}
