/*
 * Runs the inherited batch logic for one monitored instance: the constructor takes the instance id
 * from the explain connection manager, initDBConnection looks up that instance's SID and host
 * through a PW query and builds the connection properties from them, and load passes the statement
 * and hash values to executeLocalLogic.
 */
package com.sydalia.oracle.tuner.explain.util;

import com.sydalia.db.dblayer.DBConnectionManager;
import com.sydalia.oracle.shared.tuner.batch.PssBatchPlansAndObjects;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Representation of the LoadActualData
 */

public class LoadActualData extends PssBatchPlansAndObjects {

  private static final String GET_INSTANCE_PROP_STATEMENT = "get-instance-properties"; //get the instance sid and host name
  
  private ExplainConnectionManager m_connectionManager;
  
  public LoadActualData(ExplainConnectionManager connectionManager) throws Exception {
    m_connectionManager = connectionManager;
    // The id is held as a string because initDBConnection binds it with setString.
    instanceId = String.valueOf(connectionManager.getInstanceId());
  }

  @Override
  protected void initDBConnection() throws Exception {

    try {
      PreparedStatement getInstanceProp = m_connectionManager.getPwPreparedStatement(GET_INSTANCE_PROP_STATEMENT);
      getInstanceProp.setString(1, instanceId);
      ResultSet instanceProp = getInstanceProp.executeQuery();
      // Only the first row is read; with no row or a failed query, the error is only logged, so
      // sid and hostName keep their earlier values and are still put into the properties below.
      if (instanceProp.next()) {
        sid = instanceProp.getString(1);
        hostName = instanceProp.getString(2);
      }
      instanceProp.close();
    } catch (Exception e) {
      TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_SEVERE, "Unable to get instance properties for instanceId = " + instanceId, e);    
  }
  finally {
      // Runs on every path, so the named PW statement is closed even when the query fails.
      m_connectionManager.closeStatement(GET_INSTANCE_PROP_STATEMENT);

  }
    
    m_instanceConnProp.put(DBConnectionManager.DBMS_TYPE_PROPERTY, "oracle");
    m_instanceConnProp.put(DBConnectionManager.HOST_PROPERTY, hostName);
    m_instanceConnProp.put(DBConnectionManager.INSTANCE_PROPERTY, sid);
    m_instanceConnProp.put("client.info", getClass().getName());

  }

  public boolean load(Long statementId, Long planHashValue, Long hashValue) throws Exception {

    return executeLocalLogic(statementId, planHashValue, hashValue);
  }

}
