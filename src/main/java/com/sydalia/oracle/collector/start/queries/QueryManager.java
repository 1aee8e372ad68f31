/*
 * Runs named queries from the StartQueries file against one Oracle instance. connect() must run
 * first: it builds the connection properties, points the SQL batch factory at the query file
 * folder and opens the connection. execQuery then runs statements through the same manager and
 * properties, and disconnect or closeConnection release all of the manager's connections.
 */
package com.sydalia.oracle.collector.start.queries;

import com.sydalia.db.dblayer.DBConnection;
import com.sydalia.db.dblayer.DBConnectionManager;
import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.RowSet;
import com.sydalia.db.dblayer.batch.SQLBatchFactory;
import com.sydalia.db.dblayer.batch.SQLStatement;
import com.sydalia.shared.util.communication.CommunicationRootFolder;

import java.io.File;
import java.util.Properties;

/**
 *  The Class QueryManager.
 */
public class QueryManager
{
	private static final String I3_ROOT_FOLDER = CommunicationRootFolder.getRootFolder();
	/**
	 * This resolves to the root folder followed by products, oracle and bin, joined with the
	 * platform separator.
	 */
	private static final String QUERIES_FILE_LOCATION = I3_ROOT_FOLDER+ File.separator+"products"+File.separator+"oracle"+File.separator+"bin";
	private static final String QUERIES_FILE_NAME = "StartQueries";
	
	private String hostname;
	private String instanceId;
	private DBConnectionManager dbConnMgr;
	private Properties instanceConnProp = new Properties();
	private SQLBatchFactory factory;
	private DBConnection conn = null;
	
	public QueryManager(String hostname, String instanceId)
	{
		this.hostname = hostname;
		this.instanceId = instanceId;
	}

	
	public synchronized void connect() throws DBLayerException
	{ 
		// Repeated calls do nothing once connected. The method is synchronized so two threads
		// cannot both build the manager.
		if (conn != null){
			return;
		}
		
		instanceConnProp.put(DBConnectionManager.DBMS_TYPE_PROPERTY, "oracle");
		instanceConnProp.put(DBConnectionManager.HOST_PROPERTY, hostname);
		instanceConnProp.put(DBConnectionManager.INSTANCE_PROPERTY, instanceId);
		instanceConnProp.put("client.info.module","Pss_Oracle_Collector_Start");
		dbConnMgr = new DBConnectionManager();	
		factory = SQLBatchFactory.getInstance();
		factory.setFileLocation(QUERIES_FILE_LOCATION);
		// conn is set only if the connect call succeeds. After a failure, a later connect() tries
		// again, and execQuery keeps returning null.
		conn = dbConnMgr.connect(null,this.instanceConnProp);
		}
	
	public RowSet execQuery(String queryId, Object[] bindVars, boolean commit) throws DBLayerException
	{
		if (conn==null)
		{
			return null;
		}
		// A queryId of "X" is looked up as "StartQueries.X".
		SQLStatement sqlstmt = factory.getStatement(QUERIES_FILE_NAME+'.'+queryId);
		// The statement runs through the manager and the stored properties rather than through
		// conn directly.
		return sqlstmt.execute(dbConnMgr, this.instanceConnProp, bindVars, commit);
	}
	
	public void disconnect()
	{
		if (conn==null)
		{
			return;
		}
		dbConnMgr.releaseAll();
	}


	/**
	 * @return the instanceId
	 */
	public String getInstanceId() {
		return instanceId;
	}
	
	public void closeConnection()
	{
		// Unlike disconnect(), there is no check here, so connect() must have created dbConnMgr
		// first.
		dbConnMgr.releaseAll();
	}


}
