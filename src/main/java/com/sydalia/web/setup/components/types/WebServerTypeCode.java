package com.sydalia.web.setup.components.types;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ObjectsTable;
import com.sydalia.web.setup.components.configuration.CollectorInstallConfiguration;

/**
 * List of supported web server types.
 * 
 */
public class WebServerTypeCode extends Code
{
	/**
	 * Web server type - IIS.
	 * 
	 */
	public static final WebServerTypeCode IIS = new WebServerTypeCode("IIS", false, null, false);

	/**
	 * Web server type - Apache.
	 * 
	 */
	public static final WebServerTypeCode APACHE = new WebServerTypeCode("Apache", false, null, false);

	/**
	 * Web server type - SAPWAS J2EE.
	 * 
	 */
	public static final WebServerTypeCode SAP_WAS_J2EE = new WebServerTypeCode("SAP WAS J2EE", true, "SAP", true);

	/**
	 * Web server type - Oracle Application Server.
	 * 
	 */
	public static final WebServerTypeCode ORACLE_AS = new WebServerTypeCode("Oracle AS", false, null, true);
	
	/**
	 * Web server type - WebLogic.
	 * 
	 */
	public static final WebServerTypeCode WEBLOGIC = new WebServerTypeCode("WebLogic", false, "WebLogic", false);
	
	/**
	 * Web server type - WebSphere.
	 * 
	 */
	public static final WebServerTypeCode WEBSPHERE = new WebServerTypeCode("WebSphere", false, "WebSphere", false);
	
	/**
	 * Web server type - Sun ONE.
	 * 
	 */
	public static final WebServerTypeCode SUN_ONE = new WebServerTypeCode("Sun ONE", false, "Other", true);
	
	/**
	 * Web server type - Other.
	 * 
	 */
	public static final WebServerTypeCode OTHER = new WebServerTypeCode("Other", false, "Other", true);
	
	/**
	 * Web server type - Other J2EE.
	 * 
	 */
	public static final WebServerTypeCode OTHER_J2EE = new WebServerTypeCode("Other J2EE", false, "Other", true);
	
	/**
	 * Web server type - Tomcat.
	 * 
	 */
	public static final WebServerTypeCode TOMCAT = new WebServerTypeCode("Tomcat", false, "Tomcat", true);
	
	/**
	 * Web server type - iPlanet.
	 * 
	 */
	public static final WebServerTypeCode IPLANET = new WebServerTypeCode("iPlanet", false, null, false);
	
	/**
	 * Built lazily on the first produce call, then reused.
	 */
	private static ObjectsTable<WebServerTypeCode> m_types = null;
	
	/**
	 * Only the SAP WAS J2EE type sets this to true.
	 */
	private boolean m_isEmptyConfiguration;
	
	/**
	 * Null for IIS, Apache, Oracle AS and iPlanet, so callers of getJ2eeType must handle null.
	 */
	private String							m_j2eeType;
	
	/**
	 * Unsupported codes also get true here through produce.
	 */
	private boolean							m_isOnlyStsLoad;

	/**
	 * Class constructor.
	 * 
	 * @param code Code of the web server type to create.
	 * @param isEmptyConfiguration <code>true</code> if this is an empty configuration.
	 * @param j2eeType J2EE type to use for this web server, e.g. WebLogic.
	 * @param isOnlyStsLoad Only perform load of latest STS installation.
	 */
	private WebServerTypeCode(String code, boolean isEmptyConfiguration, String j2eeType, boolean isOnlyStsLoad)
	{
		super(code);
		
		m_isEmptyConfiguration = isEmptyConfiguration;
		
		m_j2eeType = j2eeType;
		
		m_isOnlyStsLoad = isOnlyStsLoad;
	}

	/**
	 * Returns <code>true</code> if configuration using this type is empty (i.e. there are no real configuration
	 * details).
	 * 
	 * @return <code>true</code> if this is an empty configuration.
	 */
	public boolean isEmptyConfiguration()
	{
		return m_isEmptyConfiguration;
	}
	
	/**
	 * Returns <code>true</code> if only the STS load is performed for this web server type.
	 * 
	 * @return <code>true</code> if only the STS load is performed for this web server type.
	 */
	public boolean isOnlyStsLoad()
	{
		return m_isOnlyStsLoad;
	}
	
	/**
	 * Get a web server type by code, returned an internal unmapped type if the type is not supported.
	 * 
	 * @param code Code of the web server type to produce.
	 * @return Web server type represented by the provided code.
	 * @throws PssInternalException if an error occurs while producing the web server type.
	 */
	public static WebServerTypeCode produce(String code) throws PssInternalException
	{
		// Filled in a local table first and assigned only when complete, so the field never holds
		// a partly filled table.
		if (m_types == null)
		{
			ObjectsTable<WebServerTypeCode> types = new ObjectsTable<WebServerTypeCode>();
			
			types.addType(IIS);
			types.addType(APACHE);
			types.addType(SAP_WAS_J2EE);
			types.addType(ORACLE_AS);
			types.addType(WEBLOGIC);
			types.addType(WEBSPHERE);
			types.addType(SUN_ONE);
			types.addType(OTHER);
			types.addType(OTHER_J2EE);
			types.addType(TOMCAT);
			types.addType(IPLANET);
			
			m_types = types;
		}

		// The flags true and false are passed as given. A null result means the code is not one of
		// the eleven listed types.
		WebServerTypeCode webServerType = m_types.get(code, true, false);
		
		// Web server type not supported explicitly by system or not supported in this version?
		if (webServerType == null)
		{
			// Look up the type in the collector configuration
			CollectorInstallConfiguration.getInstance().getWebServerType(code);
		
			// Create same web server type object but with internal code to represent it (STS load only)
			webServerType = new WebServerTypeCode(code, false, null, true);
		}
		
		return webServerType;
	}
	
	/**
	 * Produce web server type object from parameter
	 * 
	 * @param parameters Parameters holding the web server type.
	 * @return Web server type represented by the parameter value.
	 * @throws PssInternalException if an error occurs while producing the web server type.
	 */
	public static WebServerTypeCode produce(Parameters parameters) throws PssInternalException
	{
		// Reads the "web-type" parameter, with true passed as given, and resolves it by code.
		String type = parameters.getParameterValue("web-type", true);
		
		return produce(type);
	}
	
    /**
     * Returns associated j2ee type
     * 
     * @return Web server specific j2ee type
     */
    public String getJ2eeType()
    {
    	// May be null; see the field.
    	return m_j2eeType;
    }
}
