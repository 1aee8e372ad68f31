package com.sydalia.db.dblayer;

import com.sydalia.db.dblayer.batch.SQLBatch;
import com.sydalia.db.dblayer.batch.SQLBatchFactory;
import com.sydalia.db.dblayer.batch.SQLStatement;
import com.sydalia.shared.util.logger.Logger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/**
 * Abstract base for a managed JDBC connection: copies its properties, runs optional connect and
 * disconnect batches, and records every setting it changes so releaseConn can put it back before
 * disconnecting.
 */
public abstract class DBConnection {
  public static final String TIMEOUT_PROPERTY = "timeout";
  public static final String CLIENT_INFO_PROPERTY = "client.info";
  public static final String CONN_BATCH_PROPERTY = "connect.batch";
  public static final String DISCONN_BATCH_PROPERTY = "disconnect.batch";
  
  protected DBConnectionManager container = null;
  protected Connection jdbcConnection = null;
  protected String id = null;
  protected Properties connProperties = null;
  protected DBMSSpecificBehavior specificImpl = null;
  protected String dbmsType = null;
  protected Logger log = null;
  
  /**
   * Saved autocommit value from before initConnection forced it off; undoConnectionChanges writes
   * it back.
   */
  private boolean autoCommitOld = false;
  private boolean clientInfoChanged = false;
  /**
   * Holds the read-only flag as it was before the first setReadonly call; only meaningful when
   * readOnlyChanged is true.
   */
  private boolean isReadOnlyOld = false;
  private boolean readOnlyChanged = false;
  protected int timeout = 0;
  protected SQLBatch connBatch = null;
  protected SQLBatch disconnBatch = null;
  
  /**
   * Statements prepared on this connection keyed by their id; ids must be unique here, and entries
   * leave the map only through close or closeAll.
   */
  private HashMap openStatements = null;
  
  protected String connName = "";
  
  protected String connTo = null;
  
  protected DBConnection(DBConnectionManager container, 
                         String id, 
                         Properties connProperties) throws DBLayerException
  {
    
    openStatements = new HashMap();
    
    this.container = container;
    log = container.log;
    
    //---------------------------------------------
    // set connection ID
    //---------------------------------------------
    if (id == null)
      this.id = Integer.toString(hashCode());
    else {
      this.id = id;
      connName = id;
    }
    
    //---------------------------------------------
    // copy connection options and extract settings
    //---------------------------------------------
    if (connProperties == null) 
      this.connProperties = new Properties();
    else {
      // The caller's properties are copied, so later changes to them do not affect this
      // connection, and a null argument behaves like an empty set.
      this.connProperties = new Properties();
      this.connProperties.putAll(connProperties);
    }

    //---------------------------------------------
    // initialize connect and disconnect batches if specified
    //---------------------------------------------
    String connBatchName = this.connProperties.getProperty(CONN_BATCH_PROPERTY);
    if (connBatchName != null) {
      // Batches are looked up before connect, so an unknown batch name fails before any database
      // connection is opened.
      connBatch = SQLBatchFactory.getInstance().getBatch(connBatchName);
    }
    String disconnBatchName = this.connProperties.getProperty(DISCONN_BATCH_PROPERTY);
    if (disconnBatchName != null) {
      disconnBatch = SQLBatchFactory.getInstance().getBatch(disconnBatchName);
    }
    
    //---------------------------------------------
    // get connection
    //---------------------------------------------
    jdbcConnection = connect();
    
    //---------------------------------------------
    // create DMBS specific object
    //---------------------------------------------
    specificImpl = DBMSSpecificBehaviorFactory.createDBMSSpecificBehavior(
      container.log, jdbcConnection, dbmsType);
    
    //---------------------------------------------
    // initialize connection; on failure the connection is released
    //---------------------------------------------
    try
    {
      // A DBLayerException here is rethrown after releasing the connection, so the constructor
      // never returns an object whose jdbcConnection is null; other
      // throwables are already wrapped by initConnection.
      initConnection();
    } catch(DBLayerException e)
    {
      releaseConn();
      throw e;
    }
  }
  
  
  public String connectioName()
  {
    return connName;
  }
  
  public Logger log()      
  {
    return log;
  }
  
  /**
   * Releases connection. It will rollback all open transactions and tries to undo changes of connection settings.
   * 
   * @clientCardinality 1
   * @supplierCardinality 1
   */
  public void release() 
  {
    // Normal path goes through the manager so the connection is also dropped from its open list;
    // if that fails, the connection is released directly so the JDBC connection is still closed.
    try
    {
      container.release(id);
      
    } catch (Throwable t)
    {
      log.warning(DBLayerLogger.FAIL_RELEASE_CONN_MSG, 
                  null,
                  new Object[] { connName },
                  t); 
      releaseConn();
    }
  }
  
  /**
   * Checks if connection is valid
   *
   * @clientCardinality 1
   * @supplierCardinality 1
   */
  public boolean isValid() 
  {
    if (jdbcConnection == null)
      return false;
    
    try
    {
      if (! jdbcConnection.isClosed()) 
        return true;
      else
        return false;
        
    } catch (SQLException sqle)
    {
      log.warning(DBLayerLogger.FAIL_GET_CONN_STATUS_MSG, 
                  null,
                  new Object[] { connName },
                  sqle);
      return false;
    }
  }
  
  public Connection getJDBCConnection()
  {
    return jdbcConnection;
  }
  
  /**
   * Sets timeout for all statements executed on this connection.
   * @param timeout int
   */
  public void setTimeout(int timeout) 
  {
    this.timeout = timeout;
  }
  
  /**
   * Sets currently used connection as readonly.
   *
   * @param readOnly true - if conection readonly, false - otherwise
   * @exception DBLayerException
   * @clientCardinality 1
   * @supplierCardinality 1
   */
  public void setReadonly(boolean readOnly) throws DBLayerException 
  {
    try 
    {
      // Only the first call records the original flag, so repeated calls never overwrite it with
      // an intermediate value.
      if (! readOnlyChanged)
        isReadOnlyOld = jdbcConnection.isReadOnly();
      
      jdbcConnection.setReadOnly(readOnly);
      readOnlyChanged = true;
      
    } catch (Throwable t) 
    {
      throw new DBLayerException("Failed to set connection readonly flag to " + readOnly, t);
    }
  }
  
  /**
   * Commits currently open JDBC transaction. 
   *
   * @exception DBLayerException
   * @clientCardinality 1
   * @supplierCardinality 1
   */
  public void commit()  throws DBLayerException 
  {
    try 
    {
      jdbcConnection.commit();
      
    } catch(Throwable t) 
    {
      throw new DBLayerException("Failed to commit transaction", t);
    }
  }
  
  /**
   * Rollback currently open JDBC transaction. 
   *
   * @exception DBLayerException
   * @clientCardinality 1
   * @supplierCardinality 1
   */
  public void rollback()  throws DBLayerException 
  {
    try 
    {
      jdbcConnection.rollback();

    } catch (Throwable t) 
    {
      throw new DBLayerException("Failed to rollback transaction", t);
    }
  }
  
  /**
   * Create a statement object for the specified SQL statement. 
   * 
   * @param id String - id for the created statement - must be unique within the scope of this connection
   * @param sqlText String - SQL text for the statement
   *
   * @return DBStatement
   * @exception DBLayerException
   * @clientCardinality 1
   * @supplierCardinality 1
   */
  public DBStatement prepareStatement(String id, String sqlText) throws DBLayerException
  {
    return prepareStatement(id, sqlText, (int[])null);
  }
  
  /**
   * Create a statement object for the specified named SQL statement. 
   * 
   * @param id String - id for the created statement - must be unique within the scope of this connection
   * @param stmtName String - statment name from sql batch configuration file
   * @param execProp Properties - properties used for building the statement text
   *
   * @return DBStatement
   * @exception DBLayerException
   * @clientCardinality 1
   * @supplierCardinality 1
   */
  public DBStatement prepareStatement(String id, String stmtName, Properties execProp) throws DBLayerException
  {
    // The named statement comes from the shared batch configuration, so stmtName must exist there.
    return prepareStatement(id, SQLBatchFactory.getInstance().getStatement(stmtName), execProp);
  }
  
  /**
   * Create a statement object for the specified SQL statement. 
   * The database version is used when the statement is version dependent.
   * 
   * @param id String - id for the created statement - must be unique within the scope of this connection
   * @param sqlStmt SQLStatement - statement to prepare
   * @param execProp Properties - properties used for building the statement text
   *
   * @return DBStatement
   * @exception DBLayerException
   * @clientCardinality 1
   * @supplierCardinality 1
   */
  public DBStatement prepareStatement(String id, SQLStatement sqlStmt, Properties execProp) throws DBLayerException
  {
    String version = null;
    // Version is queried only for version-dependent statements; it selects both the SQL text and
    // the bind variable order.
    if (sqlStmt.isVersionDependent()) {
    	version = getDatabaseVersion();
    }
    return prepareStatement(id, sqlStmt.getSQLText(execProp, version), sqlStmt.bindVariablesOrder(version));
  }
  
  /**
   * Closes statement.
   *
   * @param id String - statement id
   *
   * @exception DBLayerException
   * @clientCardinality 1
   * @supplierCardinality 1
   */
  public void close(String id) throws DBLayerException 
  {
    // Removing before closing means the id is free again even if closing the statement fails.
    DBStatement stmt = (DBStatement)openStatements.remove(id);
    if (stmt == null)
      throw new DBLayerException("Statement with given id " + id + " doesn't exist.");
    
    stmt.closeStmt(true);
  }
  
  /**
   * Closes all open statements.
   *
   * @clientCardinality 1
   * @supplierCardinality 1
   */
  public void closeAll() 
  {
    Iterator i = openStatements.values().iterator();
    while(i.hasNext()) {
      DBStatement stmt = (DBStatement)i.next();
      // Each statement is closed before the map is cleared, so no statement stays in the map once
      // it has been closed.
      stmt.closeStmt(true);
    }
    openStatements.clear();
  }
    
  public DBStatement get(String id)
  {
    return (DBStatement)openStatements.get(id);
  }
  
  public String getDatabaseEncoding() throws DBLayerException  
  {
    return specificImpl.getDatabaseEncoding();
  }
  
  // cached database version
  private String dbVersion = null;
  public String getDatabaseVersion() throws DBLayerException  
  {
  	// Cached after the first lookup, so the database is asked for its version at most once per
  	// connection.
  	if (dbVersion == null) {
  		dbVersion = specificImpl.getDatabaseVersion();
  	}
  	return dbVersion;
  }
  
  protected abstract Connection connect() throws DBLayerException;
  protected abstract void disconnect();
  
  protected void initConnection() throws DBLayerException
  {
    try
    {
      //--------------------------------------------------------
      // set autocommit to false, in order to rollback all open transactions
      // when connection is released. This is done in order not to rely on 
      // the underlying JDBC driver behavior when connections that are not closed 
      // are reused
      // but save old autocommit in order to restore it before disconnecting
      //--------------------------------------------------------
      autoCommitOld = jdbcConnection.getAutoCommit();
      jdbcConnection.setAutoCommit(false);
      
      //--------------------------------------------------------
      // set timeout if connection is created with one
      //--------------------------------------------------------
      if (connProperties.containsKey(TIMEOUT_PROPERTY))
      {
        // A non-numeric timeout value throws NumberFormatException, which the catch below wraps as
        // a DBLayerException.
        setTimeout(Integer.parseInt(connProperties.getProperty(TIMEOUT_PROPERTY)));
      }
      
      //--------------------------------------------------------
      // set client information if specified
      //--------------------------------------------------------
      clientInfoChanged = specificImpl.setClientInfo(connProperties, true);
      
      //--------------------------------------------------------
      // execute connection batch
      //--------------------------------------------------------
      if (connBatch != null) {
        // Runs on this connection with autocommit already off, so its changes belong to the open
        // transaction.
        connBatch.execute(this, connProperties, null, true);
      }
    } catch(DBLayerException e)
    {
      // Rethrown as is so DB layer exceptions are not wrapped twice.
      throw e;

    } catch(Throwable t)
    {
      throw new DBLayerException("Failed to initialize connection according to the specifiec properties.", t);
    }
  }
  
  /**
   * Order matters: rollback first so uncommitted work is discarded, then restore settings, close
   * statements, and disconnect last. Every step is attempted even if an earlier one fails.
   */
  protected void releaseConn()
  {
    if (jdbcConnection == null)
      return;
    
    try
    {
      // rollback any statements
      jdbcConnection.rollback();
      
    } catch (Throwable t)
    {
      log.warning(DBLayerLogger.FAIL_ROLLBACK_MSG, 
                  null,
                  new Object[] { connName }, 
                  t); 
    }
    
    try
    {
      // undo all changes of connection settings to the default
      undoConnectionChanges();
      
    } catch (Throwable t)
    {
      log.warning(DBLayerLogger.FAIL_ROLLBACK_MSG, 
                  null,
                  new Object[] { connName }, 
                  t); 
    }
    
    // make sure all statements are closed 
    closeAll();
    
    try
    {
      disconnect();
      
    } catch (Throwable t)
    {
      log.warning(DBLayerLogger.FAIL_RELEASE_CONN_MSG, 
                  null,
                  new Object[] { connName }, 
                  t); 
    }
    
    // Nulling the field makes later calls return at once and makes isValid report false.
    jdbcConnection = null;
  }
  
  protected void undoConnectionChanges()  throws DBLayerException 
  {
    try 
    {
      // The disconnect batch runs while autocommit is still off; autocommit is restored last.
      if (disconnBatch != null) {
        disconnBatch.execute(this, connProperties, null, true);
      }
      
      if (readOnlyChanged)
        jdbcConnection.setReadOnly(isReadOnlyOld);
      
      if (clientInfoChanged)
        specificImpl.restoreClientInfo();
      
      // Always restored, even if it was never changed, because initConnection always turns it off.
      jdbcConnection.setAutoCommit(autoCommitOld);
  
    } catch(Throwable t) 
    {
      throw new DBLayerException("Failed to undo connection settings.", t);
    }
  }
  
 
  
  private DBStatement prepareStatement(String id, String sqlText, int[] bindVarsOrder) throws DBLayerException
  {
    // Duplicate ids are rejected so an open statement is never replaced in the map without being
    // closed.
    if (openStatements.containsKey(id))
      throw new DBLayerException("Statement with given id " + id + " already exists.");
    
    DBStatement stmt = new DBStatement(this, id, sqlText, bindVarsOrder);
    openStatements.put(stmt.id, stmt);
    
    return stmt;
  }
 
}
