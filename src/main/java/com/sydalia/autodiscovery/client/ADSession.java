package com.sydalia.autodiscovery.client;

import com.sydalia.shared.util.exception.PssInternalException;

// the discovery session interface
public interface ADSession {

		//all the Session technologies
	    public final static String TECHNOLOGY_ORACLE = "oracle";
	    public final static String TECHNOLOGY_SQL_SERVER = "sqlServer";
	    public final static String TECHNOLOGY_DOT_NET = "dotnet";
	    public final static String TECHNOLOGY_DB2 = "db2";
	    public final static String TECHNOLOGY_SAP ="SAP";
	    /**
	     * These technology and OS names are plain string tokens, and their case differs from one
	     * to another ("SAP" versus "sqlServer"), so they must be compared exactly.
	     */
	    public final static String TECHNOLOGY_ALL ="All";
	    public final static String OS_TYPE_WINDOWS ="windows";
	    public final static String OS_TYPE_UNIX ="unix";
	    	    
	    /**
	     * Values are in milliseconds, matching ADSessionProperties and ADClientConfig. They change
	     * the properties that later calls pass on to the manager service.
	     */
	    public void setTimeoutValues(long requestTimeout, long cacheTimeout);
	    
	    public long getRequestTimeout();
	    
	    public long getCacheTimeout();
	    
	    /**
	     * Invoke the application's default legacy detector and return the result
	     * as  String.
	     * @param hostName
	     * @param msgCode
	     * @param stringInputStream
	     * @param isXmlInputStream
	     * @return
	     * @throws PssInternalException
	     */
	    public String getLegacyDetectorResult(String hostName,String msgCode,
	    		String stringInputStream,boolean isXmlInputStream) throws PssInternalException;
	    
	    /**
	     * Invoke the application's default legacy detector and return the result
	     * as  String.
	     * @param hostId
	     * @param hostName
	     * @param msgCode
	     * @param stringInputStream
	     * @param isXmlInputStream
	     * @return
	     * @throws PssInternalException
	     */
	    public String getLegacyDetectorResult(Integer hostId, String hostName,String msgCode,
	    		String stringInputStream,boolean isXmlInputStream) throws PssInternalException;
	    
	    /**
  	     * Verify that the server is reachable and return details on the success or failure of 
  	     * the verification
  	     * @param hostName The host to be verified
  	     * @param msgCode The message code
	     * @param stringInputStream The input for the verification
	     * @param isXmlInputStream True if the input is in XML format, false - otherwise 
	     */
  	    public String verify(String hostName, String msgCode,
  	    		String stringInputStream, boolean isXmlInputStream) throws ADException;
  	    
  	    /**
  	     * Use instead of verify method, when you need just server credentials verify.
  	     * @param serverAddress
  	     * @param osName
  	     * @param userName
  	     * @param password
  	     * @throws ADException
  	     */
  	    public void verifyServerCredentials(String serverAddress, String osName, 
  	    		String userName, String password) throws ADException;
	    
	    /**
	     * Close the session and free the relevant resources. 
	     * @throws ADException
	     */
	    public void close() throws ADException;

	    /**
  	     * Cancel all the running discover tasks, that are running within discover thread pools 
	     * @throws ADException
  	     */
        public void cancelDiscoverTasks() throws ADException;
}
