package com.sydalia.shared.dbms.dbUtility;

import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Utility class for extracting the database edition.
 * At this point this utility will check if the connected database is enterprise edition.
 */
public class UdbUtility extends DBUtility
{

  public static final String QUERY_IS_ALIVE = "SELECT 1 FROM SYSIBM.SYSDUMMY1";

  public UdbUtility()
  {
  }

  /**
   * Return the SQL query for getting the database edition.
   *
   * @returns   SQL query for getting the database edition..
  */
  public String getDBEditionQuery()
  {
    // This query is used as the edition query, so the edition text is the query's first column
    // rather than an edition name.
    return QUERY_IS_ALIVE;
  }

  @Override
  protected boolean checkUsePartition(Connection conn) throws SQLException,
      ConnectionPoolException, PssInternalException
  {
    // Partition use follows the shared enterprise check; since isPartitionEnabled is always true,
    // the edition text and registry flag decide it.
    return isEnterpriseEdition(conn);
  }

  @Override
  protected boolean checkVolumeFreeSize(Connection conn, int logSizeNeededMB,
      int dataSizeNeededMB)
  {
    // No free space check is done; it always reports enough space.
    return true;
  }

  @Override
  public boolean isPartitionEnabled(Connection conn)
  {
    return true; 
  }
}
