package com.sydalia.shared.pw;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.exception.PssInternalRuntimeException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;

/**
 * 
 * this class will be used to retrieve slice size per ENV
 *
 */
public class SliceSizeDataManager {

  private static SliceSizeDataManager m_SingletonInstance = null;

  protected Element m_rootElement = null;
  protected static final String REQUEST = "request";
  
  protected String m_requestId = null;
  protected String m_requestDesc = null;
  protected static final String DESC = "desc";
  protected static final String ID = "id";

  private HashMap<Integer, Integer> m_EnvMap =  new HashMap<Integer, Integer>(500);
   
  public static int DEFAULT_ENVID = 0;
  /**
   * Returns the singleton instnace of the SliceSizeDataManager.
   * @return The singleton instance of the SliceSizeDataManager.
   */
  public static synchronized SliceSizeDataManager getInstance() throws PssInternalException {
    if (m_SingletonInstance == null) {
      m_SingletonInstance = new SliceSizeDataManager();
    }
    return ( m_SingletonInstance );
  }

  /**
   * Private constructor of the SliceSizeDataManager object, init the SliceSizeDataManager.
   */
  private SliceSizeDataManager() throws PssInternalException {
    init();
  }

  /**
   * Initializes the  SliceSizeDataManager.  
   */
  private void init() {
	  
	 HashMap<Integer, Integer> newEnvMap = new HashMap<Integer, Integer>(500);
	 ConnectionManager cm = null;
	 Connection conn = null;
	 Statement stmt = null;
	 ResultSet rs =null;
	 
	try{
		// retrieve content of ps_pwli_sts_load_information table
		 cm = ConnectionManager.getInstance();
		 conn = cm.getConnection("pw");
	   	stmt = conn.createStatement();
   		// The default environment is always loaded, plus only environments not marked deleted;
   		// getSliceSize relies on the row for environment 0 as its fallback.
   		rs = stmt.executeQuery("select PWLI_ENV_ID, PWLI_SLICE_SIZE from PS_PWLI_STS_LOAD_INFORMATION where PWLI_ENV_ID = " + DEFAULT_ENVID +" or exists (select 1 from PS_INEN_ENVIRONMENT "+
                  			"where INEN_ID = PWLI_ENV_ID and INEN_DELETED = 'F')");
   	
   		// set results to the array memory
   		while (rs.next()) {
		  int envId = rs.getInt(1);
		  int sliceSize =  rs.getInt(2);
		  newEnvMap.put(envId, sliceSize);
   		}

	  	// update slice size manager after loading new info.
		m_EnvMap = newEnvMap;
	}catch (Exception e) {
		// A failure during getInstance leaves the singleton null, so the next call tries again.
		throw new PssInternalRuntimeException("Failed to initialize slice size data manager dut to: " + e.getMessage(), e);
	}
    finally {
		try {
			if(rs!=null) rs.close();
		}
   	 	catch (SQLException se) { }
		try {
			if(stmt!=null) stmt.close();
		}
   		catch (SQLException se) { }
		
   		if(cm != null)
			cm.freeConnection(conn);	   	 
	}
  }

  public synchronized void refresh() {
    init();
  }

  /**
   * get slice size of the given env, returns the slice size assigned to env = 0 if none is found. 
   * @param envId
   * @return the slice size assigned to the env
   */
  public int getSliceSize(int envId) {
	  // Unknown environments fall back to environment 0; if that row is also missing, unboxing the
	  // null throws NullPointerException.
	  Integer sliceSize = m_EnvMap.get(envId);
	  if (sliceSize == null) {
		  sliceSize = m_EnvMap.get(0); 
	  }
	  return sliceSize;
  }

  /**
   * get slice size of the given env, returns the slice size assigned to env = 0 if none is found. 
   * including a refresh of the information. 
   * @param envId
   * @return the slice size assigned to the env
   */
  public int getSliceSizeWithRefresh(int envId) {
    // Unlike refresh, this reload is not synchronized, so two concurrent reloads may each replace
    // the map.
    init();
	return getSliceSize(envId);
  }
  /**
   * get map of env-id to slice size
   */
  public Map<Integer, Integer> getSliceSizeList() {
	  // Returns the live map rather than a copy, so changes by callers affect later lookups until
	  // the next reload.
	  return m_EnvMap;
  }

  /**
   * get map of env-id to slice size, including a refresh of the information. 
   */
  public Map<Integer, Integer> getSliceSizeListWithRefresh() {
	init();
    return m_EnvMap;
  }
  


}
