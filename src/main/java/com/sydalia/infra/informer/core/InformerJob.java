package com.sydalia.infra.informer.core;

import com.sydalia.infra.informer.InformerLogger;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.dbms.I3DbResultSetQuery;
import com.sydalia.shared.util.dbms.QuickBind;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;

import org.jdom.Element;

/**
 *
 * This class, instance of which is initialized upon an informer's activation, is an isolated informer
 * module that is responsible for sending inform requests to the appropriate agent according to the registry settings
 * (collected by the Informer Registration instance).<br>
 *
 */


public class InformerJob {

		
	/**
	 * Only the source fields read from the request are set here; the ids and the instance id stay
	 * null.
	 */
	private AgentProperties m_sourceAgentProperties;

	private String m_mode;

	private Element m_freeParameters;
	
	private boolean m_suppressError;
	private boolean m_isSynchronized;
	
	private int m_timeOut;
	
	private List<InformerAgentTask> m_agentsToBeInformed = new ArrayList<InformerAgentTask>();
	
	/**
	 * 60 * 1000 ms = 60 seconds, used when the time-out text is missing or is not an integer.
	 */
	public static final int DEFAULT_TIME_OUT = 60 * 1000;

	/**
	 * Constructor.
	 *
	 * @param request - contains request for a specific informer activation
	 * @throws PssInternalException
	 */
	public InformerJob(Element request)  throws PssInternalException {		
				
		m_sourceAgentProperties = new AgentProperties(
				null, 
				request.getChildText("product-code"), 
				request.getChildText("installation-code"), 
				null,
				request.getChildText("server-name"), 
				null,
				request.getChildText("instance-name"),
				request.getChildText("technology-code"), 
				null, 
				request.getChildText("environment-name"),
				request.getChildText("dest-technology-code"),
				request.getChildText("proxy-id"));
								
		m_mode = request.getChildText("work-mode");
		m_freeParameters = request.getChild("free-parameters");
		if (m_freeParameters == null){
			m_freeParameters = new Element("free-parameters");
		}
		// The element is detached so that it can later be cloned and attached under each task's
		// request without a parent conflict.
		m_freeParameters.detach();
		
		m_timeOut = validateTimeOutParam(request.getChildText("time-out"));
		// Boolean(String) is true only for "true" ignoring case, so a missing element gives false.
		m_suppressError = (new Boolean(request.getChildText("suppress-error"))).booleanValue();
		m_isSynchronized = (new Boolean(request.getChildText("is-synchronized"))).booleanValue();						
	}

	private int validateTimeOutParam(String value) {
	    
	   try {
	    // A null or non-numeric value gives NumberFormatException and falls back to the default; a
	    // negative value is passed on as is.
	    return Integer.parseInt(value);
	   }catch(NumberFormatException e){
	       return DEFAULT_TIME_OUT;
	   }
	              
    }

    /**
	 * This method is invoked upon the informer initialization to do the following:<br>
	 * 1) Fetch all the registered agents that are supposed to be informed.<br>
	 * 2) Send inform requests trough the comunicator.<br>
	 *
	 *
	 * @throws PssInternalException informing fails.
	 *
	 */
	public void inform() throws PssInternalException{

		prepareAgentsToBeInformed();
		informAgents();
	}
	
	private void prepareAgentsToBeInformed() throws PssInternalException{
		
		InformerLogger.getLogger().fine("The Informer was activated for" +
				" Product:" + m_sourceAgentProperties.getProductCode() +
				" Installation:" + m_sourceAgentProperties.getInstallationCode() +
				" Technology:" + m_sourceAgentProperties.getTechnologyCode() +
				"Proxy:" + m_sourceAgentProperties.getProxyId() +
				"Mode:" + m_mode);
						
		setAgentsToBeInformed();

	}
	
	private void informAgents() throws PssInternalException{
		
		if(m_isSynchronized){
		    synchronizedInformAgents();
		} else {
		    nonSynchronizedInformAgents();
		}
		    
	}
	
	private void fetchAgentsToBeInformed(String destProduct,
								String destInstallation,
								String destInstnace,
								String destServer,
								String destEnvironment,
								String destTechnology,
								String proxyId,
								String msgCode,								
								boolean groupRequestPerServerAndProduct,								
								boolean rerunFailures,
								int timeOut) throws PssInternalException{
		
		// The bind order must match the placeholders of the GetAgents query. Product,
		// installation, server and proxy id are repeated because the query uses them in more than
		// one place.
		QuickBind bind = new QuickBind();
		bind.add(destProduct);
		bind.add(destInstallation);
		bind.add(destServer);
		bind.add(destInstnace);
		bind.add(destTechnology);
		bind.add(proxyId,"integer");
		bind.add(proxyId,"integer");
		
		bind.add(destEnvironment);
		bind.add(destProduct);			
		bind.add(destInstallation);
		bind.add(destServer);
		bind.add(proxyId,"integer");
		bind.add(proxyId,"integer");
		
		bind.add(destProduct);
		bind.add(destInstallation);
				
		I3DbResultSetQuery agentsToBeInformed = new I3DbResultSetQuery(
				"GetAgents",
				"in_informer.xml",
				bind.getVariables()); 
		
		try { 
		    addAgentsToBeInformed(agentsToBeInformed, msgCode, 
		    				groupRequestPerServerAndProduct, rerunFailures, timeOut);
		} finally {
			// The result set is freed even when reading the rows fails.
			agentsToBeInformed.free();
		}
	}
	
	
	/**
	 * Checks if some informer registration stands in the given registration criteria;<br>
	 *
	 * @param row - the informer registration that is checked
	 *
	 * @return boolean true if stands in criteria false otherwise
	 */
	private boolean standsInCriteria(Hashtable<String,String> row){
		
		String sourceProduct = row.get("source-product-code");
		String sourceInstallation = row.get("source-installation-code");
		String sourceTechnology = row.get("source-technology-code");

		//no match if the product does not fit
		if (!sourceProduct.equals("") &&
				!sourceProduct.equals(m_sourceAgentProperties.getProductCode()))
		{	
			return false;
		}
		//no match if the installation does not fit
		if (!sourceInstallation.equals("") &&
			!sourceInstallation.equals(m_sourceAgentProperties.getInstallationCode()))
		{			
			return false;
		}
		
		if (!sourceTechnology.equals("") && 
			!sourceTechnology.equals("") &&
			!sourceTechnology.equals(m_sourceAgentProperties.getTechnologyCode()))
		{			
			return false;
		}
		
		//no match if the mode does not fit
		String mode = row.get("mode");
		// The mode field is tokenized without a null check, so every registration row must carry a
		// mode.
		if( !isRightMode(mode) )
		{	
			return false;			
		}
			
		return true;
	}
	
	/**
	 * Set the agents destination properties list to be informed.
	 * (according to the agents properties and mode)<br>
	 *
	 */
	private void setAgentsToBeInformed() throws PssInternalException{				
	
		List<Hashtable<String,String>> informerRegistrationList = 
						InformerRegistration.getInstance().getInformerRegistrationList();
		
		//go over all the informer rows that stands in criteria								
		for (Hashtable<String,String> registrationRowFields : informerRegistrationList) {
			
			if( !standsInCriteria( registrationRowFields ) )
			{	
				continue;			
			}
									
			
			boolean allInstances = (new Boolean(registrationRowFields.get
							("inform-all-destination-instances"))).booleanValue();				
			boolean allMachines = (new Boolean(registrationRowFields.get
							("inform-all-destination-servers"))).booleanValue();	
			boolean allEnvironments = (new Boolean(registrationRowFields.get
							("inform-all-destination-environments"))).booleanValue();
			String msgCode = registrationRowFields.get("destination-message-code");
			
			boolean groupRequestPerServerAndProduct =  (new Boolean(registrationRowFields.get
			("group-product-agents"))).booleanValue();
			
			boolean rerunFailures = (new Boolean(registrationRowFields.get("retry-on-failure"))).booleanValue();
	        boolean ignoreErrors = (new Boolean(registrationRowFields.get("ignore-errors"))).booleanValue();
			
	        // Once any matching row asks to ignore errors, suppression stays on for every task
	        // created after it in this job, including tasks from later rows.
	        m_suppressError |= ignoreErrors;			
	        
	        int timeOut = m_timeOut;
	        
			String timeOutString = registrationRowFields.get("time-out");
			if(timeOutString != null){
			    timeOut = validateTimeOutParam(timeOutString);
			}
			
			String instance = m_sourceAgentProperties.getInstanceName(); // DB Name. Not ID.
			String server = m_sourceAgentProperties.getServerName();
			String environment = m_sourceAgentProperties.getEnvironmentName();
			String destTechnology =  m_sourceAgentProperties.getDestTechnologyCode();			
			String proxyId = Integer.toString(m_sourceAgentProperties.getProxyId());
			
			String destinationProduct = registrationRowFields.get("destination-product-code");
			String destinationInstallation = registrationRowFields.get("destination-installation-code");

			
			//in case of * replace it to be % for the select command
			if(destinationProduct.equals("*")){
				destinationProduct = "%";
			}
			if(destinationInstallation.equals("*")){
				destinationInstallation = "%";
			}

			//in case we want to inform all the instances in a certain server
			//we must put % instead of the given name
			if(allInstances || instance == null || instance.equals("")){
				instance = "%";
				destTechnology = "%";
			}
			
			if(destTechnology == null || destTechnology.equals("")){
				destTechnology = "%";
			}

			//in case we want to inform all the servers we must put % instead
			//of the given name (which wil be ignored)
			if(allMachines || server == null || server.equals("")){
				server = "%";
			}

			if(allEnvironments || environment == null || environment.equals("")){
				environment = "%";
			}
						
			fetchAgentsToBeInformed(destinationProduct, 
					destinationInstallation, 					
					instance, 
					server,
					environment,
					destTechnology,
					proxyId,
					msgCode,					
					groupRequestPerServerAndProduct,
					rerunFailures,
					timeOut);
		}		
    }	
	
	/**
	 * Add the filtered subset of agents to be informed into the agents to be informed result set.<br>
	 *
	 * @param agentsToBeInformed the result set of all the agents to aim at.
	 * @param msgCode the agent to inform.
	 * 
	 * @throws PssInternalException
	 */
	private void addAgentsToBeInformed(I3DbResultSetQuery agentsToBeInformed,
							   String msgCode,																 
							   boolean groupRequestPerServerAndProduct,
							   boolean rerunFailures,
							   int timeOut) throws PssInternalException{
		
		try { 
			HashMap<String,String> row; 
			while ((row = agentsToBeInformed.getNext()) != null){
				
		    	// A single row in the installation result set.
				AgentProperties dstAgentProperties = new AgentProperties(row.get("INSTALLATION_ID") ,
											row.get("PRODUCT_CODE"),
											row.get("INSTALLATION_CODE"),											
											row.get("SERVER_ID"),
											row.get("SERVER_NAME"),
											null,
											null,
											null,
											null,
											null,											
											null,
											row.get("PROXY_ID"));
		    						        				
				//clone the content of the free-parameters element since if we do not clone
				//we override the m_freeParameters element in the InformerJob and detach it
				//from it's father AFTER the first task has already been run. (no children -> nothing to inform!)
		        Element freeParameters = (Element)m_freeParameters.clone();
		        
				InformerAgentTask agent = new InformerAgentTask(
						m_sourceAgentProperties, 
						dstAgentProperties,
						m_mode,										
						freeParameters,
						msgCode,
						m_suppressError,
						timeOut,
						rerunFailures);
				
				m_agentsToBeInformed.add(agent);		        						        
			}
		}
		catch (RetrieverException e) {
			
			throw new InfraException(e,"Failed to read the agent to be informed result set.");
			
        } 		
	}
	
	/**
	 * Add each agent to be informed as a task into the informer task pool.<br>
	 *
	 * @throws PssInternalException
	 */
	
	
	private void nonSynchronizedInformAgents() throws PssInternalException{
		try {
			// add the tasks into the common pool 
			ListIterator<InformerAgentTask> agents = m_agentsToBeInformed.listIterator();
			while(agents.hasNext()) {
			    try {
			        
			        InformerAgentTask agentToBeInformed = agents.next();	
			        
			        // A failure to queue one task is logged and the loop goes on with the
			        // remaining agents.
			        InformerTaskPool.getInstance().getTaskPool().addTask(agentToBeInformed);
			        
			    }catch (Exception e) {
			        InformerLogger.getLogger().warning("1001924", 
			                "Failed to add informer agent task.", null, e);
			    }
            }
						
		} catch (Exception e) {
			
			throw new InfraException(e,"An error occured during agent informing.");
		}
	}
	
	
	
	/**
	 * Inform each agent in turn and throw the first failure, if any.<br>
	 *
	 */
	private void synchronizedInformAgents() throws PssInternalException{
		
		boolean anyInformFailed = false;
		// This placeholder is never thrown; it is replaced before anyFailed becomes true.
		PssInternalException firstException = new PssInternalException("", null);
				
		if(m_agentsToBeInformed.size() == 0){
			return;
		}		
				
		Iterator<InformerAgentTask> iterator = m_agentsToBeInformed.iterator(); 
		while(iterator.hasNext()) {
			
		    InformerAgentTask agent = iterator.next();
			try {			
				// Every agent is tried before the first failure is rethrown, so one bad agent does
				// not block the others.
				agent.inform();
			} catch (PssInternalException e) {
				// the informer should continue with the rest of the agents
				if(!anyInformFailed){
				    firstException = e;
					anyInformFailed = true;
				}				
			}
		}

		if(anyInformFailed){
			throw firstException;
		}
	}

	

	/**
	 * Check if a mode is the right one for the informer.<br>
	 *
	 *
	 * @param mode the modes to check where devided with the '|' sign<br>
	 *
	 * @return boolean indicating whether one of the modes is the
	 * current informer mode.<br>
	 *
	 */
	private boolean isRightMode(String mode){

		// A row mode such as "install|uninstall" matches either token; an empty mode string never
		// matches.
		StringTokenizer tokenizer = new StringTokenizer(mode, "|");

		while (tokenizer.hasMoreTokens()) {

			String singleMode = tokenizer.nextToken();

			if (m_mode.equals(singleMode)){

				return true;

			}

		}

		return false;

	}
	

}
