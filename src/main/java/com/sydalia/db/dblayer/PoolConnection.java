package com.sydalia.db.dblayer;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;

import java.sql.Connection;
import java.util.Properties;

/**
 * DBConnection taken from the connection pools. The pool is named by the "pool" property;
 * without it the PW pool is used. The DBMS type is taken from the dbms.type property, or else
 * from the type of the pool.
 */
public class PoolConnection extends DBConnection {
  public static final String POOL_PROPERTY = "pool";
  public static final String PW_POOL = "pw";

  /**
   * Set by connect(), which runs inside the DBConnection constructor, so the field must have no
   * initializer (it would run afterwards and clear the value).
   */
  private ConnectionManager poolManager;

  protected PoolConnection(DBConnectionManager container,
                           String id,
                           Properties connProperties) throws DBLayerException
  {
    super(container, id, connProperties);
  }

  /**
   * Gets a connection from the pool named by the connection properties.
   */
  protected Connection connect() throws DBLayerException
  {
    String poolName = connProperties.getProperty(POOL_PROPERTY, PW_POOL);
    connTo = poolName;
    try
    {
      poolManager = ConnectionManager.getInstance();

      dbmsType = connProperties.getProperty(DBConnectionManager.DBMS_TYPE_PROPERTY);
      if (dbmsType == null)
        dbmsType = poolManager.getPoolType(poolName);

      return poolManager.getConnection(poolName);

    } catch (ConnectionPoolException e)
    {
      throw new CannotConnectException("Failed to get connection from pool " + poolName, e);
    }
  }

  /**
   * Returns the connection to its pool.
   */
  protected void disconnect()
  {
    poolManager.freeConnection(jdbcConnection);
  }
}
