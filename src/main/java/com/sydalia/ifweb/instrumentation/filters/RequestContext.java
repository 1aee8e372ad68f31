package com.sydalia.ifweb.instrumentation.filters;

import javax.servlet.http.HttpServletRequest;

/**
 * The "RequestContext" holds per-request structures: the request, its URI and its settings.
 *
 */
public class RequestContext {
	/**
	 * Kept together so later steps can read the request, its URI and its settings from one object.
	 */
	public final HttpServletRequest 			m_request;
	public final String           				m_requestUri;
	
	/**
	 * Null until setRequestSettings is called; callers must handle the unset case.
	 */
	private 	 RequestSettings 				m_reqSettings = null; 
	// true if the request URI suffix was specifically included in the request settings
	private     boolean 						m_suffixSpecificallyIncluded = false;
	
    public RequestContext(HttpServletRequest req, String uri)
    { 
    	m_request = req;
    	m_requestUri = uri;
    }
   
    /**
     * sets the request settings of this request
     */
    public void setRequestSettings(RequestSettings reqSettings)
    { 
    	m_reqSettings = reqSettings;
    }
    
    /**
     * @return the request settings if they were set, otherwise null
     */
    public RequestSettings getRequestSettings() {
    	return m_reqSettings;
    }

	public void setSuffixSpecificInclude( boolean suffixInclude ) {
		m_suffixSpecificallyIncluded = suffixInclude; 
	}
	
	public boolean isSuffixSpecificIncluded() { 
		return m_suffixSpecificallyIncluded; 
	}
}
