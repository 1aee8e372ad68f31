package com.sydalia.infra.informer.core;

import com.sydalia.infra.communication.core.MessageParms;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.informer.InformerLogger;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.StandaloneScript;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiLanguage;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * A single informer agent run and inform's task.<br>
 *
 */
public class InformerAgentTask implements Runnable {

	public static final String ELEMENT_SOURCE_PRODUCT_CODE = "source-product-code";
	public static final String ELEMENT_SOURCE_INSTALLATION_CODE = "source-installation-code";
	public static final String ELEMENT_SOURCE_TECHNOLOGY_CODE = "source-technology-code";
	public static final String ELEMENT_SOURCE_INSTANCE_ID = "source-instance-id";
	public static final String ELEMENT_SOURCE_INSTANCE_NAME = "source-instance-name";
	public static final String ELEMENT_SOURCE_SERVER_NAME = "source-server-name";
	public static final String ELEMENT_SOURCE_ENVIRONMENT_NAME = "source-environment-name";
	public static final String ELEMENT_MODE = "mode";
	public static final String ELEMENT_DST_INSTALLATION_ID = "destination-installation-id";
	public static final String ELEMENT_DST_PRODUCT_CODE = "destination-product-code";
	public static final String ELEMENT_DST_INSTALLATION_CODE = "destination-installation-code";
	public static final String ELEMENT_DST_SERVER_NAME = "destination-server-name";
	public static final String ELEMENT_SOURCE_PROXY_ID = "source-proxy-id";


	private AgentProperties m_srcAgentProperties;
	private AgentProperties m_dstAgentProperties;
	private String m_mode;
	private Element m_freeParameters;
	private String m_msgCode;
	private boolean m_suppressError;
	private boolean m_rerunFailures;
	private int m_timeOut;
	private String m_agentName;
	
	private FailuresRerunParameters m_parameters;


	/**
	 * Constructor.
	 *      
	 * @param srcAgentProperties the source properties of the agent.
	 * @param dstAgentProperties the destination properties of the agent.
	 * @param mode the mode (or event) of informing.
	 * @param freeParameters the free-parameters element.
	 * @param msgCode the agent module to inform.
	 * @param suppressError is the boolean indicating to ignore errors
	 * @param timeOut - the require timeout in milliseconds.
	 * @param rerunFailures - flag indicating whether to rerun failure tasks   
	 * @throws PssInternalException 
	 */


	public InformerAgentTask(
			AgentProperties srcAgentProperties,
			AgentProperties dstAgentProperties,
			String mode,
			Element freeParameters,
			String msgCode,
			boolean suppressError,
			int timeOut,
			boolean rerunFailures) throws PssInternalException {
		
		m_srcAgentProperties = srcAgentProperties;
		m_dstAgentProperties = dstAgentProperties;
		m_mode = mode;
		m_freeParameters = freeParameters;
		m_msgCode = msgCode;
		m_suppressError = suppressError;
		m_timeOut = timeOut;
		m_rerunFailures = rerunFailures;
		
		// The destination properties must be non-null here, since the agent name is built from
		// them at construction time.
		m_agentName =  ComponentInstallationType.getNiceTranslation(
				m_dstAgentProperties.getProductCode(), 
				m_dstAgentProperties.getInstallationCode(),
				UiLanguage.DEFAULT);
		
		// Built once per task so that the failure-indication insert, lookup and delete all use the
		// same key values.
		m_parameters = new FailuresRerunParameters(
				m_srcAgentProperties,
				m_dstAgentProperties,
				m_mode,
				m_freeParameters,
				m_msgCode);
	}





	/**
	 * The function that is called when the thread of this 
	 * task starts running.<br>
	 *
 	 *
	 */
	public void run() {

		// Throwable is caught so that no failure escapes the pool thread; the error is only
		// logged, and the thrown InfraException is not propagated further.
		try {
			// execute the 'run'
			inform();
		} catch (Throwable e) {
			// log the unhandled exception
			logError(e);
		}

	}

	/**
	 * Send the agent's module id with pairs of the source, 
	 * destination agent's properties, ane the mode.<br>
	 *
	 * In addition inform the destination about the free parameters that were resieved
	 * along with the mode.  
	 *
	 * @throws PssInternalException only for errors that need to be reported.
	 *
	 */
	public void inform() throws PssInternalException {
		
		try {						

			// prepare the xml input for sys-link
			Element informRequest = prepareRequest();	        
	        
	        InformerLogger.getLogger().fine(
	        		"Input for " + m_msgCode +
	        		"(" + m_dstAgentProperties.getServerName() + ")" +
	        		":\n "+		        
	        		( new XMLOutputter() ).outputString(informRequest));		        	        

	        // send the informer request to sys-link
	        sendRequest(informRequest);	        
		}
		catch (PssInternalException e) {				        			                		    
		    //failure				    				    	
	        logError(e);
	        
	        //record a failure indication so the task can be rerun
	        updateFailure();		        
	        
            // With suppressError set, the failure is logged and recorded but the caller sees a
            // normal return, so a synchronized job counts the task as a success.
            if(!m_suppressError){
                String errorMsg = getErrorMessage();
                throw new InfraException(e,errorMsg);
            }
            
            // The return keeps a failed run from falling through to deleteFailure, which would
            // erase the indication just recorded.
            return;
        }	    	

        //success	   
        deleteFailure();
	}
	
	private String getErrorMessage() {
		String errorMsg = "The inform request for the " + 
			m_agentName  + 
			" running on " +
			m_dstAgentProperties.getServerName() +
			" was failed.";
		return errorMsg;		
	}





	private void logError(Throwable e) {
		// The message parameters are the agent name and the destination server, in that order, and
		// they match the text built by getErrorMessage.
		InformerLogger.getLogger().warning("1001922",
				getErrorMessage(),
				new String[] { m_agentName, m_dstAgentProperties.getServerName() },
				e);

	}
	
	
	private void sendRequest( Element informRequest ) throws PssInternalException {
		
		// These stay empty only on the main-installation path, where the target becomes "/main" on
		// its own.
		String  aliasType = "";
		String  alias     = "";
		
		// A server-side message is addressed by the destination server's database id, for example
		// "/server_id/" plus "17" giving "/server_id/17".
		if ( getIsRunOnServer() ) {
			DbProxy dbProxy = DbProxy.loadById(m_dstAgentProperties.getProxyId(), true);
			DbServer dbServer = DbServer.loadByProxyAndName(dbProxy, m_dstAgentProperties.getServerName(), false, true);
			
			aliasType   = "/server_id/";
			alias       = String.valueOf( dbServer.getId());
		} else {
			
			// The main installation has a fixed alias and needs no id; any other installation is
			// addressed by its installation id.
			if (m_dstAgentProperties.getInstallationCode().equals(RegisteredProductInfrastructure.INSTALLATION_MAIN.getCode())) {
				aliasType          = "/main";
				alias              = "";
			} else {
				aliasType          = "/install_id/";
				alias              = m_dstAgentProperties.getInstallationId();
			}
						
		}				
		
		InformerLogger.getLogger().fine("Sending " + m_msgCode + " request to: " + aliasType + alias);
				
		ScriptInput input = new ScriptInput();
		input.setAutoInput(false);
		// The whole request goes to the script as a single stdin line of XML, and setStdinIsXml
		// below marks it as such.
		input.addLineWithoutValue(( new XMLOutputter()).outputString(informRequest));
		
		StandaloneScript script = new StandaloneScript(null, m_msgCode, input, aliasType + alias, getIsRunOnServer());
		// The timeout comes from the job or from the registration row; an unparsable value falls
		// back to InformerJob.DEFAULT_TIME_OUT.
		script.setTimeoutMilliseconds(m_timeOut);
		script.setStdinIsXml(true);

		//execute the request
		script.invoke();
	}


	private Element prepareRequest() throws PssInternalException {
		
		String  rootFolder       = "";
		Element request = new Element("informer");		
		
		// The destination server is looked up to supply the i3-root folder.
		DbProxy       dbProxy         = DbProxy.loadById(m_dstAgentProperties.getProxyId(), true);
		DbServer      dbServer        = DbServer.loadByProxyAndName(dbProxy, m_dstAgentProperties.getServerName(),	 false, true)	;
		rootFolder = dbServer.getInstallationFolder();
		
		request.addContent( new Element ("i3-root").setText(rootFolder));

		request.addContent( new Element( ELEMENT_SOURCE_PRODUCT_CODE).
				setText(m_srcAgentProperties.getProductCode()));
		
		request.addContent( new Element( ELEMENT_SOURCE_INSTALLATION_CODE).
				setText(m_srcAgentProperties.getInstallationCode()));
		
		DbInstance dbInstance = null;
		// The instance is looked up only when a source technology code is present; otherwise the
		// instance id element is sent empty.
		if (!new EnhancedString(m_srcAgentProperties.getTechnologyCode()).isEmptyOrNull()){
			TechnologyCode technologyCode = RegisteredProducts.getInstance().produceTechnology(m_srcAgentProperties.getTechnologyCode());
			
			// The instance is searched on the source server.
			DbProxy  srcDbProxy  = DbProxy.loadById(m_srcAgentProperties.getProxyId(), true);
			DbServer srcDbServer = DbServer.loadByProxyAndName(srcDbProxy, m_srcAgentProperties.getServerName(), false, false);
			if (srcDbServer != null){
				dbInstance = DbInstance.loadByServerTechnologyAndName( srcDbServer,
						technologyCode,			
						m_srcAgentProperties.getInstanceName(),		
						false,
						false);	
			}
			
		}		
		
		String instanceId = "";
		if ( dbInstance != null){
			instanceId = String.valueOf( dbInstance.getTranslatedId());			
		}
		
		request.addContent( new Element( ELEMENT_SOURCE_INSTANCE_ID).
				setText(instanceId));
		
		request.addContent( new Element( ELEMENT_SOURCE_INSTANCE_NAME).
				setText(m_srcAgentProperties.getInstanceName()));
		
		request.addContent( new Element( ELEMENT_SOURCE_SERVER_NAME).
				setText(m_srcAgentProperties.getServerName()));
		
		request.addContent( new Element( ELEMENT_SOURCE_TECHNOLOGY_CODE).
				setText(m_srcAgentProperties.getTechnologyCode()));
		
		request.addContent( new Element( ELEMENT_SOURCE_ENVIRONMENT_NAME).
				setText(m_srcAgentProperties.getEnvironmentName()));
		
		request.addContent( new Element( ELEMENT_MODE).
				setText(m_mode));
		
		// The installation id must parse as an integer, otherwise NumberFormatException escapes
		// inform(); it is not caught as a PssInternalException.
		DbInstallation dbInstallation = DbInstallation.loadById(Integer.parseInt(m_dstAgentProperties.getInstallationId()), true);
		String installationId = String.valueOf( dbInstallation.getTranslatedId());
		
		request.addContent( new Element( ELEMENT_DST_INSTALLATION_ID).
				setText(installationId));
		
		request.addContent( new Element( ELEMENT_DST_PRODUCT_CODE).
				setText(m_dstAgentProperties.getProductCode()));
		
		request.addContent( new Element( ELEMENT_DST_INSTALLATION_CODE).
				setText(m_dstAgentProperties.getInstallationCode()));
		
		request.addContent( new Element( ELEMENT_DST_SERVER_NAME).
				setText(m_dstAgentProperties.getServerName()));
		
		// The element is added as a child, so it must have no parent; InformerJob detaches it and
		// hands each task its own clone.
		request.addContent( m_freeParameters);
		
		request.addContent(new Element(ELEMENT_SOURCE_PROXY_ID).
				setText(String.valueOf(m_srcAgentProperties.getProxyId())));
		
		return request;
	}	
	
	private void updateFailure() throws PssInternalException {
	    try {
	        // The existence check keeps repeated failures of the same task from inserting
	        // duplicate indications.
	        if(m_rerunFailures && !isFailureIndicationExists()){
	            I3DbQuery.runAndCheck(
	    			    "InsertFailureIndication",
	    			    "in_informer.xml",
	    			    m_parameters.getParameters(true));	            
	        }
	    } catch (PssInternalException e) {
	        InformerLogger.getLogger().warning(
	                "1001927", 
	                "Unable to add failure indication to the Infra DB.", null, e);
	    }
	}

	private void deleteFailure() throws PssInternalException {
	    
	    try {
	        // On success, a stale indication is removed so the task is not rerun; database errors
	        // are logged and not thrown.
	        if(m_rerunFailures && isFailureIndicationExists()){
	            m_parameters.delete();  
	        }
	    } catch (PssInternalException e) {
	        InformerLogger.getLogger().warning(
	                "1001928", 
	                "Unable to delete failure indication from the Infra DB.", null, e);
	    }
	    
    }

    private boolean isFailureIndicationExists() throws PssInternalException{
        
	    Element response = I3DbQuery.runAndCheck(
			    		    "IsFailureIndicationExists",
							"in_informer.xml",
							m_parameters.getParameters(false));
	    String isExists =  I3DbQuery.getRowColumn(response, "IS_EXISTS");
	    // Any value other than "0" counts as existing, and a null column would throw
	    // NullPointerException.
	    if ( isExists.equals("0"))
	    	return false;
	    else
	    	return true;
    }
	
    private boolean getIsRunOnServer() throws PssInternalException 
	{
		MessageParms msgParams = new MessageParms(m_msgCode);
		// a message code without a class name runs on the server
		if (msgParams.getClassName() == null)
			return true;
		return false;
	}


	/**
	 * Returns the value of the destination product properties.<br>
	 *
	 * @return returns the value of the destination product properties.
	 *
	 */
	public AgentProperties getDstAgentProperties(){

		return m_dstAgentProperties;

	}
	
	public AgentProperties getSrcAgentProperties(){
		
		return m_srcAgentProperties;
		
	}


	/**
	 * Returns the work mode to be performed by the destination.<br>
	 *
	 * @return returns the work mode to be performed by the destination.
	 *
	 */
	public String getWorkMode(){

		return m_mode;

	}

	/**
	 * Returns the free-parameters element.<br>
	 *
	 * @return returns the free-parameters element.
	 *
	 */
	public Element getFreeParametersText(){

		return m_freeParameters;

	}


	/**
	 * The i3 service name to be run (informed).<br>
	 *
	 * @return the i3 service name to be run (informed).<br>
	 *
	 */
	public String getMsgCode(){

		return m_msgCode;

	}

	/**
	 * Returns a string representation of the object.<br>
	 *
	 * @return a string representation of the object.
	 *
	 */
	public String toString(){

		return "source " + this.m_srcAgentProperties +
		" destination " +
		this.m_dstAgentProperties + " serviceId " +
		this.m_msgCode + " mode " +
		this.m_mode;

	}
}
