package com.sydalia.shared.dbms.dbUtility;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Utility class for extracting the database edition.
 * At this point this utility will check if the connected database is enterprise edition.
 */
public class OracleUtility extends DBUtility
{

  public static final String QUERY_DATABASE_EDITION = "select BANNER from v$version";
  public static final String QUERY_PARTITION_ENABLED = "select value from v$option where parameter='Partitioning'";
  public OracleUtility()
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
    // Partition use is the same as the partition-gated enterprise check in DBUtility.
    return isEnterpriseEdition(conn);
  }

  @Override
  protected boolean checkVolumeFreeSize(Connection conn, int logSizeNeededMB,
      int dataSizeNeededMB)
  {
    // No free space check is done for this database; it always reports enough space.
    return true;
  }

  @Override
  public boolean isPartitionEnabled(Connection conn)
  {
    Statement stmt = null;
    ResultSet rset = null;
    ConnectionManager cm = null;
    Connection connection = null;
    try
    {
      // Borrows a "pw" connection only when none is given, and releases only that borrowed one.
      if (conn == null) 
      {
        cm = ConnectionManager.getInstance();
        connection = cm.getConnection("pw");
        stmt = connection.createStatement();
      }
      else   
        stmt = conn.createStatement();
      rset = stmt.executeQuery(QUERY_PARTITION_ENABLED);
      // Defaults to "TRUE" so that an empty result counts as enabled.
      String value = "TRUE"; 
      if(rset.next()){
        value = rset.getString(1);
      }
      
      // Partitioning is considered enabled unless the option is reported as FALSE.
      if (value.equalsIgnoreCase("FALSE"))
	return false;
      else
	return true;
      
    }catch (Exception cpe)
    {
      // On any failure partitioning is considered enabled.
      return true;  
    }
    finally
    {
      if (rset != 	null)
      try
      {
        rset.close();
      }
      catch (SQLException sq2)
      {}

      if( 	stmt != null)
      try
      {
        stmt.close();
      }
      catch (SQLException sq2)
      {}
      if (cm != null)
      {
        cm.freeConnection(connection);
        connection = null;
      }
    }
    
  }
  
}
