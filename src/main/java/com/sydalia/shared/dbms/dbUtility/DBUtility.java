package com.sydalia.shared.dbms.dbUtility;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.string.EnhancedString;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Utility class for extracting the database edition.
 * At this point this utility will check if the connected database is enterprise edition.
 */
public abstract class DBUtility
{

  /**
   * Static caches shared by every DBUtility subclass. Once set, they are never recomputed for the
   * life of the JVM.
   */
  public static Boolean m_usePartition = null;
  public static Boolean m_enterpriseEdition = null;
  public static String m_databaseEdition = null;
  public static String ENTERPRISE_EDITION = "Enterprise Edition";
  public static final String IS_PW_USE_PARTITIONS_ON_VERSION_8 = "registry/products/pw/upgrade/parameters/use-partitions-on-version-8_0";

  /**
   * Returns null for any type other than "oracle", "mssql" or "udb"; a null dbType throws
   * NullPointerException.
   */
  public static DBUtility handlerFactory(String dbType)
  {
    DBUtility instance = null;
    if (dbType.equals("oracle"))
    {
      instance = new OracleUtility();
    } else if (dbType.equals("mssql"))
    {
      instance = new SQLSeverUtility();
    } else if (dbType.equals("udb"))
    {
      instance = new UdbUtility();
    }

    return instance;
  }

   /**
   * Check if database is enterprise edition.
   * @param     Connection to database. Can be NULL. 
   * @returns   Is The connected database is enterprise edition.
  */
  public synchronized boolean isEnterpriseEdition(Connection conn) throws SQLException, ConnectionPoolException, PssInternalException
  {
    // Returns the cached answer; the first call's connection decides it for all later callers.
    if (m_enterpriseEdition != null)
      return m_enterpriseEdition;

    String edition = getDatabaseEdition(conn);
    // True only if the edition text contains "Enterprise Edition", ignoring case, and the registry
    // flag is exactly "true", and the subclass reports partitioning enabled. A missing registry
    // value (not found in the registry) counts as not "true".
    if ((EnhancedString.upper(edition).indexOf(EnhancedString.upper(ENTERPRISE_EDITION)) > -1) && "true".equals(QuickRegistry.getValueIgnoreNotFound("registry/products/pw/upgrade/parameters/use-partitions-on-version-8_0")))
    {
      if(isPartitionEnabled(conn))
	m_enterpriseEdition = true;
      else
	m_enterpriseEdition = false;
    }
    else
      m_enterpriseEdition = false;
    
    return m_enterpriseEdition;
  }
  /**
   * Return the database edition type.
   * @param     Connection to database. Can be NULL. 
   * @returns   The connected database edition.
  */
  public String getDatabaseEdition(Connection conn) throws SQLException, ConnectionPoolException
  {
    // The edition string is cached statically. It stays null, and the query reruns, if the query
    // returns no rows.
    if (m_databaseEdition != null)
      return m_databaseEdition;
      
    Statement stmt = null;
    ResultSet rset = null;
    ConnectionManager cm = null;
    Connection connection = null;
    
    try
    {
      // With a null connection, one is borrowed from the "pw" pool and returned in finally; a
      // caller-supplied connection is never freed here.
      if (conn == null) 
      {
        cm = ConnectionManager.getInstance();
        connection = cm.getConnection("pw");
        stmt = connection.createStatement();
      }
      else   
        stmt = conn.createStatement();
  
      rset = stmt.executeQuery(getDBEditionQuery());
      if (rset.next())
        m_databaseEdition = rset.getString(1);
        
      return m_databaseEdition;
      }
      
      catch (ConnectionPoolException cpe)
      {
        throw new ConnectionPoolException("ERROR unable to get pool information.", cpe);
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
  /**
   * Return SQL query for getting database edition.
   * Must be implemented by supporting DBMS utilities.
   *
   * @returns   The connected database edition SQL.
  */
  public abstract String getDBEditionQuery();
  /**
   * Subclasses decide whether the partitioning feature is available on the connected database.
   */
  public abstract boolean isPartitionEnabled(Connection conn);
  /**
   * Return whether PW uses partitions.
   *
   * @returns   if pw uses partitions
  */
  public synchronized boolean isUsedPartition(Connection conn) throws SQLException, PssInternalException
  {
    // Caches checkUsePartition's result statically, so any subclass's first answer is kept for all
    // of them.
    if (m_usePartition != null)
      return m_usePartition;
    m_usePartition = checkUsePartition(conn);
    
    return m_usePartition;
  }
  
  protected abstract boolean checkUsePartition(Connection conn) throws SQLException, ConnectionPoolException, PssInternalException;
  
  protected abstract boolean checkVolumeFreeSize(Connection conn, int logSizeNeededMB, int dataSizeNeededMB) throws SQLException, ConnectionPoolException, PssInternalException;
  
}
