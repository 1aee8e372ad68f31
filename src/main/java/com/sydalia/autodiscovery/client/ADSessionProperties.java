/*
 * Mutable holder for a session's request and cache timeouts in milliseconds. A session keeps one
 * instance and passes that same object to the manager service, so setters called later change what
 * subsequent requests carry.
 */
package com.sydalia.autodiscovery.client;

public class ADSessionProperties {
   // the request timeout
    private long m_requestTimeout;
    
    // the cache timeout
    private long m_cacheTimeout;
    
    public ADSessionProperties(long requestTimeout, long cacheTimeout) {
    	m_requestTimeout = requestTimeout;
    	m_cacheTimeout = cacheTimeout;    	
    }
    
    public long getCacheTimeout() {
    	return m_cacheTimeout;
    }
    
    public void setCacheTimeout(long timeout) {
    	m_cacheTimeout = timeout;
    }
    
    public long getRequestTimeout() {
    	return m_requestTimeout;
    }
    
    public void setRquestTimeout(long timeout) {
    	m_requestTimeout = timeout;
    }    
    
    public String toString() {
    	return "request timeout: " + m_requestTimeout + " cache timeout: " + m_cacheTimeout; 
    }
}
