/*
 * Loads the auto-discovery client's session timeouts from the registry and serves them through one
 * lazily built instance. getADCilenConfig creates the instance under the class lock and at once
 * runs loadConfiguration. loadConfiguration reads adClientConfig.xml through
 * getConfigXMLRootElement and takes the clientSession requestTimeout and cacheTimeout values. If
 * the registry load fails, the error is logged and the fields keep their initial values. The load
 * is not retried for that instance.
 */
package com.sydalia.autodiscovery.client;

import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.shared.util.I3Util;
import com.sydalia.autodiscovery.shared.util.XMLUtils;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;

import org.jdom.Element;

public class ADClientConfig {
	//AD client config unique instance
	private static ADClientConfig m_adClientConfig;
	
    // the configuration file name
    public static final String CONFIG_FILENAME = "adClientConfig";
    
    // fields
    private long m_clientSessionRequestTimeout = 60000L;
    /**
     * Value kept when the registry load fails: 24*60*60*1000 = 86,400,000 milliseconds.
     */
    private long m_clientSessionCacheTimeout = 24*60*60*1000L; // a whole day
    
    private final static long DEFAULT_CLIENT_SESSION_REQUEST_TIMEOUT = 60000L;
    private final static long DEFAULT_CLIENT_SESSION_CACHE_TIMEOUT = 24*60*60*1000L;
    
    //xml entry names
	public static final String ENTRY_SESSSIONS = "sessions";
    /**
     * XML path read by loadConfiguration: root > sessions > clientSession > requestTimeout and
     * cacheTimeout, each a text value parsed with Long.parseLong.
     */
    public static final String ENTRY_SESSIONS_CLINETSESSION = "clientSession";
    public static final String ENTRY_CLINETSESSION_REQUESTTIMEOUT = "requestTimeout";
    public static final String ENTRY_CLINETSESSION_CACHETIMEOUT = "cacheTimeout";
    public static final String ENTRY_JVM = "JVM";
   
    private final static String XML_SUFFIX = ".xml";
    
    /**
     * get the AD client configuration.
     */
    public static synchronized ADClientConfig getADCilenConfig() {
        // The instance is stored before loadConfiguration returns, but the method is synchronized,
        // so other callers block until the first load has finished.
        if (m_adClientConfig == null) {
            m_adClientConfig = new ADClientConfig();
            m_adClientConfig.loadConfiguration();
        }
        return m_adClientConfig;
    }
   
	
  public static Element getConfigXMLRootElement(String rootElementName) 
  		throws ADException {
	Element rootElement = null;
	// For example, adClientConfig becomes /registry/products/auto-discovery/adClientConfig.xml,
	// loaded with adClientConfig as the expected root element name.
	String fileName = rootElementName+XML_SUFFIX;
 	try {
 		fileName = "/registry/products/auto-discovery/"+fileName;
 		rootElement = I3Util.loadElementFromRegistry(fileName, rootElementName);
 	} catch (PssInternalException ex) {
 		// A registry failure surfaces as an ADException with REGISTRY_PROBLEM, and the message
 		// names the root element rather than the full path.
 		throw new ADException("Unable to load configuration for file: "+rootElementName, 
				ADException.REGISTRY_PROBLEM, ex);
 	} 
 	return rootElement;
  }
    /**
     * load the configuration from the registry.
     */
    private void loadConfiguration() {
        Element discoveryRootElement = null;
        try {
	        // get the AD root Element
	        discoveryRootElement = getConfigXMLRootElement(CONFIG_FILENAME);
	       
	        // get the sessions config element
	        Element sessionsElement = discoveryRootElement.getChild(ENTRY_SESSSIONS);
	        
	        //get the client session configuration.
	        Element sessionClientElement = sessionsElement.getChild(ENTRY_SESSIONS_CLINETSESSION);
	        m_clientSessionCacheTimeout = Long.parseLong(getValue(sessionClientElement, ENTRY_CLINETSESSION_CACHETIMEOUT,
	        		String.valueOf(DEFAULT_CLIENT_SESSION_CACHE_TIMEOUT+1)));
	        m_clientSessionRequestTimeout = Long.parseLong(getValue(sessionClientElement, ENTRY_CLINETSESSION_REQUESTTIMEOUT,
	        		String.valueOf(DEFAULT_CLIENT_SESSION_REQUEST_TIMEOUT+1)));
        } catch (ADException e) {
            ADLogger.focalLogger.log(Level.SEVERE, "1006004", new Object[]{CONFIG_FILENAME}, e);
        } 
        // The root stays null when the registry load threw, so this logs that default values are
        // in use.
        if (discoveryRootElement == null) {
            ADLogger.sharedlogger.log(Level.FINE, "1005024", new Object[]{"Default Values", ""});
        }
    }

	/**
	 * Return the text of the given child, or the default value if it is missing.
	 * @param element
	 * @param childName
	 * @param defaultVal
	 */
	private static String getValue(Element element, String childName,String defaultVal) {
		// Only a null lookup result falls back to defaultVal; any text found is returned as is.
		String retVal = XMLUtils.getChildTextValue(element, childName);
		if (retVal == null) {
		    retVal = defaultVal;
		}
		return retVal;
	}

	public long getClientSessionRequestTimeout() {
    	return m_clientSessionRequestTimeout;
    }

    public long getClientSessionCacheTimeout() {
    	return m_clientSessionCacheTimeout;
    }
    
   
}
