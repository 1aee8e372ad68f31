/*
 * Maps a DBMS type name to an implementation class and builds it by reflection, passing the logger
 * and JDBC connection.
 */
package com.sydalia.db.dblayer;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.lang.reflect.Constructor;
import java.sql.Connection;

public class DBMSSpecificBehaviorFactory
{
  public static DBMSSpecificBehavior createDBMSSpecificBehavior(Logger log, 
                                                                Connection conn,
                                                                String dbmsType) throws DBLayerException
  {
    // create the DBMS specific behavior object for the given type
    if (log.isLoggerLevelEnabled(Level.FINE))
      log.fine("creating a DBMSSpecificBehavior object for type " + dbmsType);
    
    DBMSSpecificBehavior dbmsSpecificBehavior = null;
    String className =  null;    
    
    // A null type fails here with NullPointerException rather than the unsupported-type error;
    // hsql is accepted here although DBConnectionManager.connect allows only oracle and udb.
    if (dbmsType.equals("oracle"))
    {
      className = "com.sydalia.db.dblayer.OracleSpecificBehavior";
    } else if (dbmsType.equals("udb"))
    {
      className = "com.sydalia.db.dblayer.DB2SpecificBehavior";
    } else if (dbmsType.equals("hsql"))
    {
      className = "com.sydalia.db.dblayer.HsqlSpecificBehavior";
    } else
    {
      throw new DBLayerException("Unsupported connection dbms type " + dbmsType);
    }
    
    try
    {
      Class c = Class.forName(className);
      // The implementation must declare a constructor taking exactly (Logger, Connection); lookup
      // failures and exceptions thrown by that constructor are all wrapped into one
      // DBLayerException.
      Constructor ctor = c.getDeclaredConstructor(new Class[] { Logger.class, Connection.class });
      dbmsSpecificBehavior = (DBMSSpecificBehavior) ctor.newInstance(new Object[] { log, conn });
      
    } catch (Exception e)
    {
      throw new DBLayerException("Fail to create " + className + " object for connection dbms type " + dbmsType, e);
    }
 
    return dbmsSpecificBehavior;
  }

}
