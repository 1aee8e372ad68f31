/*
 * Keeps a table of open connections keyed by connection id and creates every connection as a
 * PoolConnection, either directly or after the connect method derives a pool name from host and
 * instance. Callers get, commit, roll back and release connections through it, and a
 * DBConnection's own release call routes back here so the entry is removed before the connection
 * is closed. The table-wide operations lock the table while iterating, so concurrent creation or
 * removal cannot change it mid-loop. A process-wide instance can be shared through the global
 * accessor, while separately constructed managers keep separate tables.
 */
package com.sydalia.db.dblayer;

import com.sydalia.db.dblayer.batch.SQLBatchFactory;
import com.sydalia.db.dblayer.batch.SQLStatement;
import com.sydalia.shared.util.logger.Logger;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class DBConnectionManager {
  private static DBConnectionManager globalInstance = null;
  
  /**
   * Created lazily on the first call; the method lock makes two threads racing here end up with
   * the same instance.
   */
  public static synchronized DBConnectionManager getGlobalInstance()
  {
    if (globalInstance == null)
      globalInstance = new DBConnectionManager();
    
    return globalInstance;
  }

  public static String HOST_PROPERTY = "host";
  public static String INSTANCE_PROPERTY = "instance";
  public static String DBMS_TYPE_PROPERTY = "dbms.type";

  /**
   * Maps connection id to DBConnection; a connection created without an id is stored under the id
   * it generated for itself.
   */
  private Hashtable openConnections = null;
  public Logger log = null;
  
  public DBConnectionManager()
  {
    openConnections = new Hashtable();
    log = DBLayerLogger.getLogger();
  }
  
  public DBConnectionManager(Logger log)
  {
    openConnections = new Hashtable();
    this.log = log;
  }
  

  public DBConnection connectPW(String id) throws DBLayerException
  {
    return createPoolConnection(id, null);
  }
  
  public DBConnection connectPW(String id, Properties connectProp) throws DBLayerException
  {
    return createPoolConnection(id, connectProp);
  }
  
  public DBConnection connect(String id, Properties connectProp) throws DBLayerException
  {
    // Only properties lacking a pool key are checked and completed; with a pool key already
    // present, or with null properties, everything passes straight to pool creation. For instance
    // ORA and host h1 the pool name becomes ORA-h1, written into the caller's own Properties
    // object.
    if (connectProp != null && ! connectProp.containsKey("pool"))
    {
      String dbmsType =  connectProp.getProperty(DBMS_TYPE_PROPERTY);
      if (dbmsType == null || ! (dbmsType.equals("oracle") || dbmsType.equals("udb")))
        throw new DBLayerException("Unsupported connection dbms type " + dbmsType);
      String host = connectProp.getProperty(HOST_PROPERTY);
      String instance = connectProp.getProperty(INSTANCE_PROPERTY);
      if (host == null || instance == null)
        throw new DBLayerException("Database host and instance must be provided for connect");
      
      connectProp.setProperty("pool", instance + "-" + host);
    }
    return createPoolConnection(id, connectProp);
  }

  public DBConnection get(String id)
  {
    return (DBConnection)openConnections.get(id);
  }
  
  /**
   * Release connection with given ID and remove it from the open connections list.
   *
   * @param id String - connection id as it was given to getting method.
   * @exception DBLayerException
   */
  public void release(String id) throws DBLayerException
  {
    // Removing before releasing frees the id even if the release runs into trouble; an unknown id
    // is an error rather than a no-op.
    DBConnection conn = (DBConnection)openConnections.remove(id);
    if (conn == null)
      throw new DBLayerException("Connection with given id " + id + " doesn't exist.");
    
    conn.releaseConn();
  }

  public void releaseAll() 
  {
    synchronized(openConnections) {
      Iterator i = openConnections.values().iterator();
      while(i.hasNext()) {
        DBConnection conn = (DBConnection)i.next();
        // releaseConn catches and logs failures of its rollback, settings undo and disconnect
        // steps, so those do not stop this loop.
        conn.releaseConn();
      }
      openConnections.clear();
    }      
  }
  
  public void commitAll() 
  {
    synchronized(openConnections) {
      Iterator i = openConnections.values().iterator();
      while(i.hasNext()) {
        DBConnection conn = (DBConnection)i.next();
        try {
          // A failed commit is logged and the loop moves on; the connection stays open and
          // registered.
          conn.commit();
        } catch (DBLayerException ex) {
          log.warning(DBLayerLogger.FAIL_COMMIT_MSG, 
                      null,
                      new Object[] { conn.connName }, 
                      ex);
        }
      }
    }      
  }
  
  public void rollbackAll() 
  {
    synchronized(openConnections) {
      Iterator i = openConnections.values().iterator();
      while(i.hasNext()) {
        DBConnection conn = (DBConnection)i.next();
        try
        {
          conn.rollback();
        }
        catch (DBLayerException ex)
        {
          log.warning(DBLayerLogger.FAIL_ROLLBACK_MSG, 
                      null,
                      new Object[] { conn.connName }, 
                      ex); 
        }
      }
    }      
  }
  
  private DBConnection createPoolConnection(String id, Properties connectProp) throws DBLayerException
  {
    // The null test is needed because Hashtable rejects null keys; a null id is replaced by a
    // generated one inside the connection constructor.
    if (id != null && openConnections.containsKey(id))
      throw new DBLayerException("Connection with given id " + id + " already exists.");
    
    // The constructor opens and initializes the JDBC connection outside the lock, so a slow
    // connect doesn't block other table users; the check is then repeated under the lock because
    // another thread may have registered the same id meanwhile.
    DBConnection conn = new PoolConnection(this, id, connectProp);
    synchronized(openConnections)
    {
      if (openConnections.containsKey(conn.id))
        throw new DBLayerException("Connection with given id " + id + " already exists.");
      openConnections.put(conn.id, conn);
    }
    return conn;
  }
  
  /**
   * Runs one named statement from the batch configuration with Oracle connection properties and
   * prints the first column of the first row, or the error details on failure.
   */
  public static void main(String[] args)
  {
	  
	  try{

	    SQLBatchFactory factory = SQLBatchFactory.getInstance();
	    factory.setFileLocation("C:\\i3\\products\\oracle\\bin");
	    
		Properties connectProp = new Properties();
	    connectProp.put(DBMS_TYPE_PROPERTY,"oracle");
	    connectProp.put(INSTANCE_PROPERTY,"ORA10G");
	    connectProp.put(HOST_PROPERTY,"dbhost1.example");
	    connectProp.put(DBConnection.CLIENT_INFO_PROPERTY,"test-client");
	    
	    SQLStatement sqlstmt = SQLBatchFactory.getInstance().getStatement("batches.stmt1");
	    
	    List rs = sqlstmt.execute(connectProp, new Object[]{"z%","yyy%"});
	    System.out.println(((Object[])rs.get(0))[0]);
	  }
	  catch(DBLayerException e)
	  {
		System.out.println(e.getFullMessage());
		System.out.println("Error code " + e.getErrorCode());
		System.out.println("SQL state " + e.getSQLState());
		e.printStackTrace();
	  }
	  catch (Throwable t)
	  {
	    t.printStackTrace();
	  }

  }
}
