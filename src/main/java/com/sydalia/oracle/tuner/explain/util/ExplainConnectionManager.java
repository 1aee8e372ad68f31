package com.sydalia.oracle.tuner.explain.util;

import com.sydalia.oracle.tuner.explain.StorePlan;
import com.sydalia.oracle.tuner.util.TunerConnectionManager;
import com.sydalia.oracle.tuner.util.TunerErrorCodes;
import com.sydalia.oracle.tuner.util.TunerException;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Holds per-thread production, sampler and PW connections for one monitored instance; pool names
 * are built from the current thread name, so each method must be called from the thread that
 * opened them.
 */
public class ExplainConnectionManager extends TunerConnectionManager
{

  private Connection m_prodPhysicalExplainConnection; //connection to the production database where the Explain Plan Physical table  resides.
  private Connection m_samplerConnection; //connection to the production database where the Sampler schema resides.

  private Connection m_pwConnection; //PW connection

  private String m_schemaName; //name of the schema owner under which the current session runs.
  private String m_defaultSchemaName; //name of the schema owner under which the current session runs before any change.
  //Instance id of the current monitored instance
  private int m_instanceId;
  private String m_explainUser;
  private String m_explainPassword;

  private int m_instanceOracleVersion = 0;
  
  /**
   * ExplainConnectionManager constructor.
   */
  public ExplainConnectionManager(int instanceId, String explainUser, String explainPassword) throws TunerException
  {
    m_instanceId = instanceId;
    m_explainPassword = explainPassword;
    m_explainUser = explainUser;
    // The PW connection is opened first and always, even when no instance is given.
    initilizePwConnection();	//Initilize connection to pw  
    //Create the connections For the current instanceID (for PPS)
    if (instanceId > 0 )
    {
      // An instance id of zero or below opens only the PW connection; production and sampler
      // connections stay null until setInstanceId or restartMonitoredConnections.
      initilizeConnections(instanceId);
    }
  }

  /**
   * Recover Production Interrupt Manager connections
   */
  public void recoverConnections() throws TunerException
  {
    // Free old connection for the specified instance (if exists).  No error checking.
    try {
      // Any stale pooled connection under this thread's name is freed first so the pool hands back
      // a fresh one; failures here are ignored on purpose.
      freeConnection(getPhysicalExplainConnectionName());
    }
    catch(TunerException error) {
      // Ignore an error.
    }
    // Create the connections for the specified instance.
    try {
      // Only the physical explain connection is recovered; the sampler connection is left as it
      // was.
      m_prodPhysicalExplainConnection = this.getConnectionByInstanceId(m_instanceId, getPhysicalExplainConnectionName(), m_explainUser, m_explainPassword);
      m_prodPhysicalExplainConnection.setAutoCommit(true);
    }
    catch (TunerException error) {
      throw new ExplainException("unable to initilize conenctions for instance < " + m_instanceId + " >!!!");
    }
    catch (SQLException sqlError) {
      throw new ExplainException("unable to initilize conenctions for instance < " + m_instanceId + " >!!!", TunerErrorCodes.EC_ORACLE_ERROR, sqlError, 1);
    }
  }

  /**
   * initilizePwConnection creates one oracle connection to Pw:
   *         (1) pwConnection - the connection to the pw, its schema is the schema user
   *
   * @exception TunerException is thrown if any error occur.
   */
  private void initilizePwConnection() throws TunerException
  {
    try {
      m_pwConnection = getPwConnection(getPwConnectionName());
    } 
    catch (TunerException error) {
      throw error;
    }
  }
  /**
   * Initilize the Producion connections, include physicalExplainProdConnection and SamplerConnection:
   * 
   * @exception ExplainException is thrown if any error occur.
   */
  private void initilizeConnections(int instanceId) throws ExplainException
  {

    // Does nothing when the physical explain connection already exists, so callers that need new
    // connections must null the fields first, as restartMonitoredConnections does.
    if (this.m_prodPhysicalExplainConnection == null)
    {
      try
      {
        this.m_prodPhysicalExplainConnection = this.getConnectionByInstanceId(instanceId, getPhysicalExplainConnectionName(), m_explainUser, m_explainPassword); //create PPS connection with USERROLE credentials
        // The sampler connection is requested with null user and password, taking the pool's own
        // credentials.
        this.m_samplerConnection = this.getConnectionByInstanceId(instanceId, getSamplerConnectionName(), null, null);//create sampler connection, no credentials are needed

        // The default schema is captured only once, on the first successful connect, so later
        // schema switches never overwrite it.
        if (this.m_defaultSchemaName == null)
        {
          this.m_defaultSchemaName = this.getSchemaNameByConnectionName(getSamplerConnectionName());//get the schema name
          this.m_schemaName = this.m_defaultSchemaName;
        }
        // Explain statements commit on their own, while sampler work is kept in a transaction that
        // freeProdConnections commits or rolls back.
        this.m_prodPhysicalExplainConnection.setAutoCommit(true);
        this.m_samplerConnection.setAutoCommit(false);
      }
      catch (TunerException te)
      {
        throw new ExplainException(te);
      }
      catch (SQLException sqle)
      {
        throw new ExplainException("unable to initilize conenctions for instance < " + instanceId + " >!!!", TunerErrorCodes.EC_ORACLE_ERROR, sqle, 1);
      }
    }
  }

  /**
   * Restart Explain Connections
   */
  public void restartMonitoredConnections(int instanceId) throws ExplainException
  {
    try {
      // A failed release is only logged; the fields are cleared anyway so initilizeConnections
      // will open new connections.
      releaseProdConnections();   //free all PPS production connections
    }
    catch(ExplainException e) {
      // Produce informational message and process error.
      String errorMessageText = "Received unexpected error while closing/free production physical connection: " + e; 
      TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_SEVERE, errorMessageText );  
    }
    // Signal non-existence of connections.
    m_prodPhysicalExplainConnection = null;
    m_samplerConnection = null;
    m_schemaName = m_defaultSchemaName;
    initilizeConnections(instanceId);
  }

  /**
   * return the connection to the pw schema
   *
   * @return Connection
   * @exception Exception is thrown if any error occur.
   */
  public Connection getPwConnection() throws ExplainException
  {
    return m_pwConnection;
  }

  /**
   * return the connection to the DB schema that is monitored
   *
   * @return Connection
   * @exception Exception is thrown if any error occur.
   */
  public Connection getProdPhysicalExplainConnection() throws ExplainException
  {
    return m_prodPhysicalExplainConnection;
  }

  /**
   * return the sampler connection
   *
   * @return Connection
   * @exception Exception is thrown if any error occur.
   */
  public Connection getProdSamplerConnection() throws ExplainException
  {
    return m_samplerConnection;
  }

  /**
   * This method will free the explain connections.  It will free all
   * connection and use in case of success or error.
   *
   * @exception ExplainException
   */
  public void freeExplainConnections(boolean commit) throws ExplainException {
    freePwConnection(commit);
    freeProdConnections(commit);
    // Statements are closed before the connections they belong to are freed.
    closeAllStatements();        // Close all statements associated with Connection Manager.
    freeAllConnection();         // Free all connections associated with Connection Manager.
  }

  /**
   * This method will free Pw connection.
   * 
   * @exception ExplainException
   */
  private void freePwConnection(boolean commit) throws ExplainException
  {
      try
      {
        if (commit)
        {
          commitConnection(getPwConnectionName());
        }
        else
        {
          rollbackConnection(getPwConnectionName());
        }
        freeConnection(getPwConnectionName());
      }
      catch(TunerException te)
      {
        throw new ExplainException(te);
      }
    
  }

  /**
   * This method will free all production instance connections with
   * exception of the PW connection (freePwConnections).
   *
   * @exception ExplainException
   */

  private void freeProdConnections(boolean commit) throws ExplainException
  {
    try
    {
      if (commit)
      {
        commitConnection(getPhysicalExplainConnectionName());
        commitConnection(getSamplerConnectionName());
      }
      else
      {
        rollbackConnection(getPhysicalExplainConnectionName());
        rollbackConnection(getSamplerConnectionName());
      }
    }
    catch(TunerException te)
    {
      throw new ExplainException(te);
    }
    finally
    {
      try
      {
        // The session schema is switched back to the default before the connection goes back to
        // the pool, so the next user does not inherit a changed current_schema. This runs even
        // when commit or rollback failed, and an exception thrown here replaces the earlier one.
        changeSessionSchema(m_defaultSchemaName,0);
        freeConnection(getPhysicalExplainConnectionName());
        freeConnection(getSamplerConnectionName());
      }
      catch(TunerException te)
      {
        throw new ExplainException("unable to free prod connections!!!", TunerErrorCodes.EC_INTERNAL_EXPLAIN_ERROR);
      }
    }
  }

  /**
   * This method will release all production instance connections
   * with exception of the PW connection (freePwConnections).
   * This is used in case of error
   *
   * @exception ExplainException
   */
  private void releaseProdConnections() throws ExplainException
  {
    try
    {
      releaseConnection(getPhysicalExplainConnectionName());
      releaseConnection(getSamplerConnectionName());
    }
    catch(TunerException te)
    {
      throw new ExplainException("unable to release prod connections!!!", TunerErrorCodes.EC_INTERNAL_EXPLAIN_ERROR);
    }
  }

  /**
   * getPreparedStatement.
   * return prepared Statement according to the connection and statement name
   *
   * @param connectionName
   * @param statementName
   * @exception ExplainException is thrown if any error occur.
   */
  private PreparedStatement getPreparedStatement(String connectionName, String statementName) throws ExplainException
  {
    try
    {
      return (PreparedStatement)getStatement(connectionName, statementName);
    } 
    catch(TunerException te)
    {
      throw new ExplainException(te);
    }
  } 

  /**
   * getCallableStatement.
   * return Callable Statement according to the connection and statement name
   *
   * @param connectionName
   * @param statementName
   * @exception ExplainException is thrown if any error occur.
   * @return CallableStatement
   */
  private CallableStatement getCallableStatement(String connectionName, String statementName) throws ExplainException
  {
    try
    {
      return (CallableStatement)getStatement(connectionName, statementName);
    } 
    catch(TunerException te)
    {
      throw new ExplainException(te);
    }
  }

  /**
   * getSimpleStatement is a wrapper for getEmptyStatement
   *
   * @param connectionName
   * @param statementName
   * @exception ExplainException is thrown if any error occur.
   * @return Statement
   */
  private Statement getSimpleStatement(String connectionName, String statementName) throws ExplainException
  {
    try
    {
      return getEmptyStatement(connectionName, statementName);
    } 
    catch(TunerException te)
    {
      throw new ExplainException(te);
    }
  }

  /**
   * return PreparedStatement for the pw.
   *
   * @param statementName
   * @exception ExplainException is thrown if any error occur.
   */
  public PreparedStatement getPwPreparedStatement(String statementName) throws ExplainException 
  {
    return getPreparedStatement(getPwConnectionName(), statementName);
  } 

  /**
   * return PreparedStatement for the sampler. (mainly sqltext requests)
   *
   * @param statementName
   */
  public PreparedStatement getSamplerPreparedStatement(String statementName) throws ExplainException 
  {
    return getPreparedStatement(getSamplerConnectionName(), statementName);
          
  } 

  /**
   * return PreparedStatement for the PPS for executing the explain plan statement.
   */
  public PreparedStatement getPhysicalExplainPreparedStatement(String statementName) throws ExplainException
  {
    return getPreparedStatement(getPhysicalExplainConnectionName(), statementName);
  } 

  /**
   * return CallableStatement for the sampler.
   *
   * @param statementName
   */
  public CallableStatement getSamplerCallableStatement(String statementName) throws ExplainException
  {
    return getCallableStatement(getSamplerConnectionName(), statementName);
  } 

  /**
   * return CallableStatement for the Pw.
   *
   * @param statementName
   */
  public CallableStatement getPwCallableStatement(String statementName) throws ExplainException 
  {
    return getCallableStatement(getPwConnectionName(), statementName);
  } 

  /**
   * return a Callable Statement on production for the physical schema
   * @param statementName
   * @exception ExplainException is thrown if an error occurs.
   */
  public CallableStatement getPhysicalExplainCallableStatement(String statementName) throws ExplainException
  {
    return getCallableStatement(getPhysicalExplainConnectionName(), statementName);
  }
 
  /**
   * return Statement for the sampler.
   *
   * @param statementName
   */
  public Statement getSamplerStatement(String statementName) throws ExplainException
  {
    return getSimpleStatement(getSamplerConnectionName(), statementName);
  } 

  /**
   * return a Statement on production
   *
   */
  public Statement getPhysicalExplainStatement(String statementName) throws ExplainException
  {
    return getSimpleStatement(getPhysicalExplainConnectionName(), statementName);
  }

  /**
   * change current schema
   */
  public void changeSessionSchema(String newSchemaName, long statementId) throws ExplainException
  {
    TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "changeSessionSchema(" + newSchemaName +") from <" + this.m_schemaName + '>');
    // Skipped when either name is null or the names differ only by case, because the comparison
    // ignores case.
    if ((newSchemaName != null) && (this.m_schemaName != null) && (!newSchemaName.equalsIgnoreCase(this.m_schemaName)))
    {
      PreparedStatement changeSchema = null;
      try
      {
        // The schema name is bound as a parameter and passed through dbms_assert.enquote_name, so
        // it is quoted as an identifier rather than pasted into the SQL text.
        String sql = "begin execute immediate 'alter session set current_schema=' || sys.dbms_assert.enquote_name(?); end;";
        changeSchema = m_prodPhysicalExplainConnection.prepareStatement(sql);
        changeSchema.setString(1, newSchemaName);
        // An anonymous PL/SQL block returns no result set, so execute() returning true is treated
        // as a failure.
        if (changeSchema.execute())
        {
          throw new ExplainException("unable to change schema user!!!", TunerErrorCodes.EC_INTERNAL_EXPLAIN_ERROR);
        }
        else
        {
          // The cached name is updated only after the switch succeeds, so a failed switch leaves
          // m_schemaName unchanged.
          this.m_schemaName = newSchemaName;
        }
      }
      catch(SQLException sqle)
      {
        // Oracle error 1435 is recorded on the PW statement row, but only when a real statement
        // id, above zero, is given.
        if ((sqle.getErrorCode() == 1435) && (statementId > 0))
        {
          StorePlan.updatePwStatementInfoError(statementId, sqle.getMessage(), this);
        }
        throw new ExplainException("unable to change schema user!!!", TunerErrorCodes.EC_ORACLE_ERROR_DURING_ORACLE_EXPLAIN, sqle, 1);
      }
      finally
      {
        if (changeSchema != null) {
          try {
            changeSchema.close();
          }
          catch(SQLException error) {
            String errorMessageText = "Received unexcpected error while closing schema connection: " + error; 
            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_SEVERE, errorMessageText ); 
          }
        }
      }
    }
    else
    {
      TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "no need to change schema user.");
    }
  }

  /**
   * change current no segment indexes use option.
   */
  public void changeSessionNoSegementIndexesUse(boolean useNoSegmentIndexes, long statementId) throws ExplainException
  {
    TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "changeSessionNoSegementIndexesUse (" + useNoSegmentIndexes + ", statement id = " + statementId);
    Statement changeSession = null;
    try
    {
      // The boolean is concatenated directly, giving "true" or "false" as the parameter value.
      String sql = "alter session set \"_use_nosegment_indexes\"=" + useNoSegmentIndexes;
      changeSession = m_prodPhysicalExplainConnection.createStatement();
      if (changeSession.execute(sql))
      {
        throw new ExplainException("Unable to change session to use nosegment indexes", TunerErrorCodes.EC_INTERNAL_EXPLAIN_ERROR);
      }
    }
    catch(SQLException sqle)
    {
      // Write an error to PW for Oracle error 1435.
      if ((sqle.getErrorCode() == 1435) && (statementId > 0))
      {
        StorePlan.updatePwStatementInfoError(statementId, sqle.getMessage(), this);
      }
      throw new ExplainException("Unable to change session to use nosegment indexes", TunerErrorCodes.EC_ORACLE_ERROR_DURING_ORACLE_EXPLAIN, sqle, 1);
    }
    finally
    {
      if (changeSession != null)
      {
        try
        {
          changeSession.close();
        }
        catch(SQLException e)
        {
          String errorMessageText = "Received unexcpected error while closing session connection: " + e; 
          TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_SEVERE, errorMessageText ); 
        }
      }
    }
  }

  /**
   *
   * return the current schema name in production
   * @param defaultSchema
   */
  public String getSchemaName(boolean defaultSchema)
  {
    if (defaultSchema)
    {
      return this.m_defaultSchemaName;
    }
    else
    {
      return this.m_schemaName;
    }
  }

  /**
   * return the pw connection name
   */
  private static String getPwConnectionName() { 
    // Connection and statement names include the thread name, so each thread gets its own pooled
    // connections; two threads with the same name would share them.
    return Thread.currentThread().getName() + " : pwConnection";
  } 

  /**
   * return the production physical connection name
   */
  private static String getPhysicalExplainConnectionName() {
    return Thread.currentThread().getName() + " : physicalExplainProdConnection";
  } 
  
  /**
   * Returns the name of the pool used to create the connection.
   * 
   * @return the name of the pool used.
   */
  public String getPhysicalExplainPoolName() {
      return this.getPoolNameByInstanceId(m_instanceId);
  }

  /**
   * return the sampler connection name
   */
  private static String getSamplerConnectionName() {
    return Thread.currentThread().getName() + " : prodSamplerConnection";
  }
  
  public void setInstanceId(int instanceId) throws ExplainException {
    if (instanceId != m_instanceId)
    {
      m_instanceId = instanceId;
      // Changing the id restarts open connections so they point to the new instance,
      // or opens them when none are open yet.
      if (m_prodPhysicalExplainConnection != null)
      {
        restartMonitoredConnections(instanceId);
      }
      else
      {
        initilizeConnections(instanceId);
      }
    }
  }

  /**
   * commit the pw connection
   * @exception ExplainException is thrown if an error occurs.
   */
  public void commitPw() throws ExplainException {
    try
    {
      commitConnection(getPwConnectionName());
    } 
    catch(TunerException te)
    {
      throw new ExplainException(te);
    }
  }

  /**
   * commit the production physical explain connection
   * @exception ExplainException is thrown if an error occurs.
   */
  public void commitProd() throws ExplainException {
    try
    {
      commitConnection(getPhysicalExplainConnectionName());
    } 
    catch(TunerException te)
    {
      throw new ExplainException(te);
    }
  }

  /**
   * return the current instance id
   * @return int
   */
  public int getInstanceId(){
    return m_instanceId;
  }

  /**
   * rollback the pw connection
   * @exception ExplainException is thrown if an error occurs.
   */
  public void rollbackPw() throws ExplainException {
    try
    {
      rollbackConnection(getPwConnectionName());
    } 
    catch(TunerException te)
    {
      throw new ExplainException(te);
    }
  }
  
  /**
   * Get the instance Oracle version (9 = 9i / 10 = 10g)
   * @return the instance oracle version
   */
  public int getProdOracleVersion()
  {
    // Zero means not yet determined; after the first call the result is cached, including the
    // fallback.
    if (m_instanceOracleVersion != 0 )
    {
      return m_instanceOracleVersion;
    }
    
    // Set to 9 before the lookup so that any failure leaves 9 as the cached version.
    m_instanceOracleVersion = 9;
    
    // Try to check the instance version
    try
    {
      Connection conn = this.getProdPhysicalExplainConnection();
      DatabaseMetaData metaData = conn.getMetaData();
      m_instanceOracleVersion = metaData.getDatabaseMajorVersion();
    }
    catch(SQLException sqle)
    {
      TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "Fail to get instance Oracle version, Batch will run with empty cache, Explain use 9 as default!" , sqle);
    }
    catch(TunerException e)
    {
      TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "Fail to get instance Oracle version, Batch will run with empty cache, Explain use 9 as default!" , e);      
    }    
    return m_instanceOracleVersion;
  }
}
