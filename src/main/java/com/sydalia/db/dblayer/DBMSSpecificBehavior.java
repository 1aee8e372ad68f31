/*
 * Contract through which a connection delegates database-specific work: client info setup and
 * restore, exception construction, and encoding and version lookup.
 */
package com.sydalia.db.dblayer;

import java.util.Properties;

/**
 * Common interface for the DBMS specific behaviors.
 */
public interface DBMSSpecificBehavior
{
  /**
   * DBConnection keeps the returned flag and calls restoreClientInfo on release only when it was
   * true.
   */
  public boolean setClientInfo(Properties connProperties, 
                               boolean isInit) throws DBLayerException;
  public void restoreClientInfo() throws DBLayerException;
  public DBLayerException createDBLayerException(String message,
                                                 Throwable cause,
                                                 String stmtText,
                                                 Object [] bindVar);
  public String getDatabaseEncoding() throws DBLayerException;
  public String getDatabaseVersion() throws DBLayerException;
}
