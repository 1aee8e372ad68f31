package com.sydalia.autodiscovery.client;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Base session that stores one ADSessionProperties and forwards detector, verification, credential
 * and cancellation calls to the ADManagerService that a subclass returns from getADManagerService.
 * The timeout getters and setters read and write that one properties object, and the same object
 * goes along with each detector and verify request, so a timeout change affects only calls made
 * after it. close has an empty body here.
 */
public abstract class AbstractADSession implements ADSession {
	//session containing all the session properties
	private ADSessionProperties m_adSessionProperties;
  
   /**
	* create an session
	* @param sessionProperties
	*/
    public AbstractADSession(ADSessionProperties sessionProperties) {
    	// The reference is kept as given, so a caller that still holds the properties object sees,
    	// and can cause, changes to this session's timeouts.
    	m_adSessionProperties = sessionProperties;
    }

    /**
     * set the Timeouts values to the session.
     * Set the session properties.
     * @param requestTimeout
     * @param cacheTimeout
     * @see com.sydalia.autodiscovery.client.ADSession#setTimeoutValues(long, long)
     */
    public void setTimeoutValues(long requestTimeout, long cacheTimeout) {
        // Updates the stored object in place rather than replacing it, so anyone else holding it
        // sees the new values too.
        m_adSessionProperties.setRquestTimeout(requestTimeout);
        m_adSessionProperties.setCacheTimeout(cacheTimeout);
    }
    
    protected ADSessionProperties getADSessionProperties() {
    	return m_adSessionProperties;
    }
    
    /* (non-Javadoc)
     * @see com.sydalia.autodiscovery.client.ADSession#getRequestTimeout()
     */
    public long getRequestTimeout() {
        return m_adSessionProperties.getRequestTimeout();
    }
    
    /* (non-Javadoc)
     * @see com.sydalia.autodiscovery.client.ADSession#getCacheTimeout()
     */
    public long getCacheTimeout() {
        return m_adSessionProperties.getCacheTimeout();
    }
    
    /* (non-Javadoc)
     * @see com.sydalia.autodiscovery.client.ADSession#close()
     */
    public void close() throws ADException {
    }
 
    /* (non-Javadoc)
     * @see com.sydalia.autodiscovery.client.ADSession#getLegacyDetectorResult(java.lang.String, java.lang.String, java.lang.String, boolean)
     */
    public String getLegacyDetectorResult(String hostName, String msgCode, 
    		String stringInputStream, boolean isXmlInputStream) throws PssInternalException {
    	// Delegates with a null hostId; LegacyDetectorParams treats two null host ids as equal.
    	return getLegacyDetectorResult(null, hostName, msgCode, 
    			stringInputStream, isXmlInputStream);
    }
    
    /* (non-Javadoc)
     * @see com.sydalia.autodiscovery.client.ADSession#getLegacyDetectorResult(java.lang.Integer, java.lang.String, java.lang.String, java.lang.String, boolean)
     */
    public String getLegacyDetectorResult(Integer hostId, String hostName, String msgCode, 
    		String stringInputStream, boolean isXmlInputStream) throws PssInternalException {
    	// getADManagerService is called on every request, so the subclass decides which service
    	// handles each call; ADSessionImpl returns ADManager.getInstance().
    	LegacyDetectorParams legacyCommand = 
    		new LegacyDetectorParams(hostId, hostName, msgCode, stringInputStream, isXmlInputStream);
    	String result = getADManagerService().
    		getLegacyDetectorResult(m_adSessionProperties, legacyCommand);
    	return result;
    }
    
    /* (non-Javadoc)
     * @see com.sydalia.autodiscovery.client.ADSession#verify(java.lang.String, java.lang.String, java.lang.String, boolean)
     */
    public String verify(String hostName, String msgCode,
  	    		String stringInputStream, boolean isXmlInputStream) throws ADException { 	    
    	// The four-argument constructor leaves hostId null, so verify never sends a host id.
    	LegacyDetectorParams legacyCommand = 
    		new LegacyDetectorParams(hostName, msgCode, stringInputStream, isXmlInputStream);
    	String result = getADManagerService().
    		verify(m_adSessionProperties, legacyCommand);
    	return result;
  	}
    
    /* (non-Javadoc)
     * @see com.sydalia.autodiscovery.client.ADSession#verifyServerCredentials(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    public void verifyServerCredentials(String serverAddress, String osType, 
  		  String userName, String password) throws ADException {
 		  // Credentials go straight to the service without the properties object, so this
 		  // session's timeouts are not passed along.
 		  getADManagerService().verifyServerCredentials(serverAddress, osType, userName, password);
 	  }
    
    public void cancelDiscoverTasks() throws ADException {
	   getADManagerService().cancelDiscoverTasks();
   }
    
    //-------------------------------------------------------
    //abstract methods    
    abstract protected ADManagerService getADManagerService() throws ADException;
    //-------------------------------------------------------
}
