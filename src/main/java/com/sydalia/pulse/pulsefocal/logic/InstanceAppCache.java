/*
 * Holds an in-memory index, keyed by instance id, of the environment and apptier rows read from
 * the database, shared through one lazily created singleton. updateInstanceAppCache runs query
 * 1001, wraps each row in an InstanceConnection, groups the rows by instance id in a map, and then
 * logs the whole map. The lookup methods read that map. The singleton's public methods are
 * synchronized on it, so a reload and a lookup never interleave. The map field starts out null, so
 * updateInstanceAppCache must run once before any lookup is called.
 */
package com.sydalia.pulse.pulsefocal.logic;

import com.sydalia.pulse.pulsefocal.control.FocalController;
import com.sydalia.pulse.pulsefocal.data.DataController;
import com.sydalia.pulse.pulsefocal.data.Query;
import com.sydalia.shared.util.logger.wrapper.LogServices;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InstanceAppCache 
{

	/**
	 * These are 1-based JDBC column positions in the result of query 1001, and they must match
	 * that query's select list.
	 */
	private final static int INSTANCE_ID_COLNUM = 1;
	private final static int ENVIRONMENT_ID_COLNUM = 2;
	private final static int ENVIRONMENT_NAME_COLNUM = 3;
	private final static int APPTIER_ID_COLNUM = 4;
	private final static int APPTIER_NAME_COLNUM = 5;
	private final static int INSTANCE_NAME_COLNUM = 6;
	private final static int MAIN_ENVIRONMENT_ID_COLNUM = 7;
	private final static int LOAD_ENV_QUERY_ID = 1001;
	
	private static InstanceAppCache cache = null;
	private static LogServices rLogger = FocalController.rLogger;
	/**
	 * Maps each instance id to one InstanceConnection per row returned for it, in result-set
	 * order. It is null until the first update and is replaced by a new map on every update.
	 */
	private Map<Integer, List<InstanceConnection>> instancesDetails;
	
	private InstanceAppCache() {
		
	}
	
	/**
	 * Synchronized on the class, so concurrent first calls still create only one cache.
	 */
	public static synchronized InstanceAppCache getInstance(){
		
		if (cache == null){
			cache = new InstanceAppCache();
		}
		return cache;
	}
	
	/** loads all the data needed form the RDB into a local env.*/
	public synchronized void updateInstanceAppCache (){
		
		InstanceConnection instanceCon;
		int instanceId;
		int appID;
		int envId;
		int mainEnvId;
		String instanceName;
		String appName;
		String envName;
		
		Connection con = null;
		PreparedStatement pStmt = null;
		Query query;
		ResultSet rs = null;
		try
		{
			// The new map is assigned before the query runs. If the query or row reading fails,
			// the cache is left empty or partly filled rather than keeping the previous data.
			instancesDetails = new HashMap<Integer, List<InstanceConnection>>();
			con = DataController.getConnection();
			query = new Query(LOAD_ENV_QUERY_ID);
			pStmt = query.prepareQuery(con);
			rs = query.processQuery(con, pStmt, null);
			
			while (rs.next())
            {
				instanceId = rs.getInt (INSTANCE_ID_COLNUM);
				envId = rs.getInt (ENVIRONMENT_ID_COLNUM);
				mainEnvId = rs.getInt (MAIN_ENVIRONMENT_ID_COLNUM);
				envName = rs.getString (ENVIRONMENT_NAME_COLNUM);
				instanceName = rs.getString (INSTANCE_NAME_COLNUM);
				appID = rs.getInt (APPTIER_ID_COLNUM);
				appName = rs.getString (APPTIER_NAME_COLNUM);
		    	
		    	instanceCon = new InstanceConnection( instanceId,
		    											envId,
		    											mainEnvId,
		    											envName, 
		    											appID, 
		    											appName, 
		    											instanceName);
		    
		    	// Rows that share an instance id accumulate in one list. For example, instance 7
		    	// in environments A and B yields key 7 mapped to [row A, row B].
		    	addInstanceConnectionToMap(instanceCon, instanceId);
            }
			LogCache();
		}
		
		catch(Exception e)
		{
			// Any failure, including one while reading a row, is only logged, and the method
			// returns normally.
			rLogger.log(LogServices.SEVERE, "3555053", e);
		}
		
		
		//Close Prepared Statement and free the connection
		finally
		{
		    try{

 				 // The statement is closed and the connection is returned whether or not the load
 				 // succeeded. A failure here is logged at finer level only.
 				 if(pStmt != null)
 				 {
 				 	pStmt.close();
 				 	pStmt = null;
 				 }

	  	
 				 DataController.freeConnection(con);

	  		}
	  		catch(Exception cpe)
	  		{
	  			FocalController.rLogger.finer("3560015: Error during Free Connection operation", cpe);
	  		}	
		}
		
	}
	
	private void addInstanceConnectionToMap(InstanceConnection inCon,int instanceId){
		
		Integer key = new Integer(instanceId);
		
		List<InstanceConnection> instanceList = instancesDetails.get(key);
		if(instanceList == null)
		{
			instanceList = new ArrayList<InstanceConnection>();
			// A list is created only immediately before an element is added to it, so every key in
			// the map has a non-empty list.
			instancesDetails.put(key, instanceList);
		}
		
		instanceList.add(inCon);
		
	}
	
	
	private void LogCache (){
		
		String iConStr;
		// Each entry is preceded by a newline. An empty map logs an empty message.
		String logMessage = new String();
		
		if(instancesDetails != null)
		{
			Collection instanceCollection = instancesDetails.values();
			
			Iterator itr = instanceCollection.iterator();
			while(itr.hasNext())
			{
				InstanceConnection iCon;
				List insList = (List)itr.next();
				for(int i = 0; i < insList.size(); i++)
				{
					iCon = (InstanceConnection)insList.get(i);
					iConStr = iCon.toString();
					logMessage = logMessage + "\n" + iConStr;
				}
			}
		}
		
		rLogger.log(LogServices.CONFIG, "3555054", new Object[]{logMessage});
		
	}
	
	public synchronized List<String> getInstanceEnvironments(int instanceId){
		
		// The int is autoboxed to match the Integer keys. An unknown id gives an empty list, not
		// null.
		List<InstanceConnection> insCon = instancesDetails.get(instanceId);
		ArrayList<String> envs = new ArrayList<String>();
		if(insCon != null)
		{
			for(int i = 0; i < insCon.size(); i++)
			{
				String env = insCon.get(i).getEnvironmentName();
				envs.add(env);
			}
		}
	
		return envs;
	}
	
	public synchronized int getInstanceFirstEnvironmentId(int instanceId){
		
		List<InstanceConnection> insCon = instancesDetails.get(instanceId);
		int firstEnvId = 0;
		if(insCon != null)
		{
			// Returns the environment id of the first row loaded for this instance, or 0 when the
			// id is unknown. get(0) is safe because present keys always have non-empty lists.
			firstEnvId = insCon.get(0).getEnvironmentId();
		}
	
		return firstEnvId;
	}
	
    public synchronized InstanceConnection getInstanceConnectionToEnvironment(String instanceId, String environment){
		
		// Throws NumberFormatException if instanceId is not a decimal integer. Environment names
		// are matched exactly and case-sensitively, and the first match is returned, or null if
		// none matches.
		int instanceIdKey = Integer.parseInt(instanceId);
		
		List<InstanceConnection> insCon = instancesDetails.get(instanceIdKey);
		if(insCon != null)
		{
			for(InstanceConnection thisCon : insCon)
			{
				if(thisCon.getEnvironmentName().equals(environment))
				{
					return thisCon;
				}
			}
		}
		return null;
	}
    
    public synchronized List<String> getInstanceApptiers(int instanceId){
		
		List<InstanceConnection> insCon = instancesDetails.get(instanceId);
		ArrayList<String> apps = new ArrayList<String>();
		if(insCon != null)
		{
			for(int i = 0; i < insCon.size(); i++)
			{
				String app = insCon.get(i).getApptierName();
				apps.add(app);
			}
		}
		
		return apps;
	}
	
	public synchronized String getInstanceName(int instanceId){
		
		String instanceName = null;
		
		List<InstanceConnection> insCon = instancesDetails.get(instanceId);
		if(insCon != null && insCon.size() != 0)
		{
			// The name comes from the first row loaded for the id. An unknown id returns null.
			InstanceConnection ins = insCon.get(0);
			if(ins != null)
			{
				instanceName = ins.getInstanceName();
			}
			
		}
	
		return instanceName;
	}
	
	/**
	 * One row of query 1001, with its environment id and main environment id kept together in an
	 * envTranslation. This is a non-static inner class, so each object is bound to the cache that
	 * creates it.
	 */
	public class InstanceConnection
	{
		private int m_instanceId;
	    private String m_environmentName;
	    private int m_apptierId;
	    private String m_apptierName;
	    private String m_instanceName;
	    private envTranslation env;
	    
		public InstanceConnection (int instanceId, 
					   int environmentId,
					   int mainEnvId,
					   String environmentName,
					   int apptierId,
					   String apptierName,
					   String instanceName)
		{
			m_instanceId = instanceId;
	        m_environmentName = environmentName;
	        m_apptierId = apptierId;
	        m_apptierName = apptierName;
	        m_instanceName = instanceName;
	        
	        env = new envTranslation(environmentId, mainEnvId);
		}
		
		public int getInstanceId() 
		{
			return m_instanceId;
		}
		
		public int getEnvironmentId() 
		{
			return env.getEnvironmentId();
		}
		
		public int getMainEnvironmentId() 
		{
			return env.getmainEnhvId();
		}
		
		public String getEnvironmentName() 
		{
			return m_environmentName;
		}
		
		public int getApptierId() 
		{
			return m_apptierId; 
		}
		
		public String getApptierName() 
		{
			return m_apptierName;
		}
		
		public String getInstanceName() 
		{
			return m_instanceName;
		}
		
		@Override
		public String toString() 
		{
			// The main environment id is not included in this text.
			return "instanceId: " + m_instanceId + " instanceName: " + m_instanceName + " environmentId: " + env.getEnvironmentId() + " environmentName: " + m_environmentName+ " apptierId: " + m_apptierId + " apptierName: " +  m_apptierName; 
		}
		
	}
	
	public class envTranslation 
	{
		private int m_environmentId;
	    private int m_mainEnhvId;
	    
	    public envTranslation( int environmentId,
     					   	   int mainEnvId)
	    {
	    	m_environmentId = environmentId;
	    	m_mainEnhvId = mainEnvId;
	    }
	    
	    public int getEnvironmentId() 
		{
			return m_environmentId;
		}
	    
	    public int getmainEnhvId() 
		{
			return m_mainEnhvId;
		}
	    
	}

}
