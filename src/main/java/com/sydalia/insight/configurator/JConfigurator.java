package com.sydalia.insight.configurator;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.InsightXMLException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This is the main code of the insight configurator utility. It is responsible
 * for configuring the Insight harvesting agents.
 */
public class JConfigurator {
	
	/**
	 * Holds only the agent xml path, which getFocalPointData fills in from the registry before any
	 * host is configured.
	 */
	public JConfigurator(){
	}

	/*
	 * Location of the agent xml files.
	 */
	private String agentXmlPath;

	/*
	 * Getter for the xml files location.
	 */
	public String getAgentXmlPath(){
		return agentXmlPath;
	}

	/*
	 * Setter for the xml files location.
	 * The location is retrieved from the registry.
	 */
	public void setAgentXmlPath(String path){
		agentXmlPath = path;
	}

	/*
	 * @throws InsightException Thrown when something goes wrong obtaining the
	 * requested registry branches
	 * @return The response xml document gotten from the registry
	 */
	private Document getDataFromRegistry() throws InsightException{
		// The trailing slashes are part of the branch paths passed to the registry request.
		String productsBranch = "/registry/products/insight/";
		String instancesBranch = "/registry/instances/";

		try{
			PsiLog.logDebug(PsiConstants.PSI_XML_DBG,"JConfigurator - " +
								"Requesting registry branches from i3 FocalPoint");

			//Sending the registry request for the products and instances branches
			RegistryRequestBuilder registryRequestBuilder = 
					new RegistryRequestBuilder(1);
			// The ids 1 and 2 tie each get to getResponse(1) and getResponse(2) below, so they
			// must stay in step.
			registryRequestBuilder.addGet(1, productsBranch);
			registryRequestBuilder.addGet(2, instancesBranch);
			RegistryResponseHandler registryResponseHandler =
					registryRequestBuilder.sendRequestToFocal();

			Element respRootElm = new Element("response");
			Element getRootElm = new Element("get");
			Element regRootElm = new Element("registry");
			Element productsRootElm = new Element("products");
			
			// The insight element is detached first because a JDOM element that still has a parent
			// cannot be added to another one. If the products branch is missing, the outer catch
			// turns the failure into error 3010037.
			productsRootElm.addContent(registryResponseHandler.getResponse(1)
					.getChild("insight").detach());
			// The instances branch is optional: if it is missing, this is only logged and the
			// document is built without it.
			try{
				regRootElm.addContent(registryResponseHandler.getResponse(2)
						.getChild("instances").detach());
	        } catch (PssInternalException e){
	        	PsiLog.logDebug(PsiConstants.PSI_XML_DBG,"JConfigurator - The registry branch " +
	        			instancesBranch + " is missing in the response recieved " +
	        			"from i3 FocalPoint.");
	        }
			// The built document is response/get/registry/{instances, products/insight}.
			// getFocalPointData reads paths relative to the response root, starting at
			// "get/registry/...".
			regRootElm.addContent(productsRootElm);
			getRootElm.addContent(regRootElm);
			respRootElm.addContent(getRootElm);

			PsiLog.logDebug(PsiConstants.PSI_XML_DBG,"JConfigurator - Registry received.");

			Document regDoc = new Document(respRootElm);
			PsiLog.printXmlDoc(PsiConstants.PSI_REG_DBG,regDoc,true);
			return regDoc;
		} catch (PssInternalException e){
			throw new InsightException(
					StringUtils.replaceParam("3010037",
							productsBranch + ", ", instancesBranch), e);
		}
	}

	/*
	 * This function is responsible of calculating, and later returning, the list of
	 * available Insight hosts. If the command line provided by the user included a
	 * a list of servers, only the servers that appear in both the list provided by 
	 * the the user and the actual available servers list are returned.
	 * @param args The command line provided by the user
	 * @throws InsightException
	 */
	public List getHostNameList(String[] args) throws InsightException{
		/*
		 * The complete hostList list is built of JConfigHosts from the predefined
		 * query GetInsightHostList, And the list of host by the user as a command line 
		 * arguments. The host will be added only when an host ID could be extracted
		 * from the predefined query GetInsightHostList
		 */
		List hostList = new ArrayList();
		
		//Executing the predefined query GetInsightHostList
		PsiLog.logDebug(PsiConstants.PSI_XML_DBG,"JConfigurator - executing " +
				"GetInsightHostList predefined query.");
		
		// Stays null only if the query returns null, and that case is rejected below with 3010357.
		Document inResponse = null;
		
		try{
			inResponse = QueryUtil.execPredefinedQuery(
					"GetInsightHostList", "ps_is_predefined_queries.xml", "IS", true);

		} catch(InsightException ex){
			throw new InsightException(
					StringUtils.replaceParam("3010047", 
							"GetInsightHostList", 
							"ps_is_predefined_queries.xml",
							"IS"), ex);
		}

		/*
		 * Generating a string representing the command line presented by the user:
		 * It will be used in several exceptions thrown.
		 */
		String argsStr = "[ ";
		// Example: args {"h1","h2"} gives "[ h1 h2 ]", and no args gives "[ ]".
		for(int i=0;i<args.length;i++){
			argsStr += args[i];
			argsStr += " ";
		}
		argsStr += "]";

		// A missing response and a non-zero query error code are both reported as 3010357 with the
		// requested hosts.
		if(inResponse == null || QueryUtil.getQueryErrorCode(inResponse) != 0){
			throw new InsightException(
					StringUtils.replaceParam("3010357", argsStr));
		}
		
		try{
			// A missing rowset surfaces as a NullPointerException, which the catch below reports
			// as error 3010028.
			Element rootElem = inResponse.getRootElement();
			Element rowset = rootElem.getChild("rowset");
			List rows = rowset.getChildren("row");
			Iterator rowsIterator = rows.iterator();
					
			//Element used to hold the XML row containing the host information
			Element row = null;

			//Will be used to hold the HOST_NAME extracted from the XML 
			String hostName;
			//Will be used to hold the HOST_ID extracted from the XML 
			int hostId;

			//True when the current host name appears in the command line arguments
			boolean host_found;
			JConfigHost currHost = null;
			
			//While there are still host elements
			while(rowsIterator.hasNext()){

				//Getting current host element
				row = (Element) rowsIterator.next();

				//Getting current host name
				hostName = row.getChildText("HOST_NAME");

				//Getting current host id
				hostId = Integer.parseInt(row.getChildText("HOST_ID"));

				/*
				 * If there is at least one host name at the command line arguments
				 * the current host will be added only if it is contains in the
				 * arguments.
				 */
				host_found = true;
				// With no host arguments every returned row is kept. Otherwise a row is kept only
				// when its HOST_NAME exactly and case-sensitively equals an argument.
				if(args.length > 0){
					host_found = false;
					for(int i=0;i<args.length && !host_found;i++){
						if(args[i].equals(hostName))
							host_found = true;
					}
				}
				if(host_found){
					currHost = new JConfigHost(hostName, hostId);
					hostList.add(currHost);
				}
			}
		} catch (NullPointerException e){
			throw new InsightXMLException(StringUtils.replaceParam("3010028",
					"rowsets/rowset/row/"), e);
		}
		
		//Makrking whether a host from the command line arguments or all if it was empty
		//was not identified from the hosts identified by the predefined queries.
		if(args.length > 0 && hostList.size() != args.length){
			if(hostList.isEmpty())
				throw new InsightException(StringUtils.replaceParam("3010357", argsStr));
			else
				PsiLog.logWarning(StringUtils.replaceParam("3010350", argsStr,
						hostList.toString()));
		}

		return hostList;
	}

	/*
	 * Getting the path of the agent xmls from the Focal Point registry
	 * @param configXml The xml manager holding the registry data
	 * @throws InsightException
	 */
	public void getFocalPointData(JConfigXml configXml)
			throws InsightException{

		Element ipcElement = null;
		//The xml path of the focal points
		String xmlPath = "get/registry/products/insight/focalpoint";
		
		try{
			// The path is relative to the registry document root built by getDataFromRegistry.
			ipcElement = configXml.getElement(xmlPath);
			String sourceDataPath = ipcElement.getChild("source-data-path")
					.getTextTrim();
			setAgentXmlPath(sourceDataPath);
		} catch (InsightXMLException e1){
			PsiLog.logError("3010038",
					xmlPath + "/" + "source-data-path", e1);
			throw new InsightException(
					"JConfigurator - FocalPoint Harvester directory not found in " +
					"registry under " + xmlPath + "/" + "source-data-path" + ".");
		}
		PsiLog.logDebug(PsiConstants.PSI_XML_DBG,"JConfigurator - Got Insight Focal " +
				"Point Data [" + getAgentXmlPath() + "]");
	}

	//The main part of the configuration process
	/**
	 * Gets the list of hosts to configure, gets the path of the agent xml files
	 * from the registry and starts the configuration of each host.
	 * Any exception is logged and not propagated.
	 * 
	 * @param hostArray the list of hosts given by the user
	 * @param pullMode
	 * @throws InsightException
	 */
	public void config(String[] hostArray, String pullMode)
			throws InsightException{
		// The host list is resolved through the predefined query before the registry is read, so
		// an unknown host fails without a registry request.
		try {
			JConfigHost configHost = null;
			List argList = new ArrayList();

			for(int i=0; i<hostArray.length; i++){
				argList.add(hostArray[i]);
			}

			PsiLog.logDebug(PsiConstants.PSI_XML_DBG, "JConfigurator - mode: " + pullMode);
			PsiLog.logDebug(PsiConstants.PSI_XML_DBG, "JConfigurator - arguments: " +
					argList.toString());

			/*
			 * The complete hostList list is built of JConfigHosts from the predefined
			 * query GetInsightHostList, And the list of host by the user as a command line 
			 * arguments. The host will be added only when an host ID could be extracted
			 * from the predefined query GetInsightHostList
			 */
			List hostList = getHostNameList(hostArray);
			
			PsiLog.logDebug(PsiConstants.PSI_XML_DBG,"JConfigurator - Host List: " +
					hostList.toString());
			
			//Initializing the xml manager
			JConfigXml configXml = new JConfigXml();

			//Initializing an xml manager of the registry
			Document xmlDoc = getDataFromRegistry();
			configXml.initXML(xmlDoc);

			// This sets agentXmlPath on this instance, and the instance is passed to every host
			// below, so it has to run before the loop.
			getFocalPointData(configXml);

			//Configuring each of the selected hosts
			ListIterator hostIterator = hostList.listIterator();
			while(hostIterator.hasNext()){
				configHost = (JConfigHost) hostIterator.next();
				configHost.config(this, configXml, pullMode);
			}

			PsiLog.logDebug(PsiConstants.PSI_XML_DBG,"JConfigurator - Done.");	
		} catch (Exception e) {
			PsiLog.logError("3010007", e);
		}
	}

	/**
	 * The last argument is always the pull mode and all earlier ones are host names. Example: "h1
	 * h2 pull" gives hosts [h1, h2] and mode "pull". With no arguments the index below throws
	 * outside the try.
	 */
	public static void main(String [] args)
			throws InsightException{

		JConfigurator jConfig = new JConfigurator();

		//the pull mode is always the last argument
		String pullMode = args[args.length-1];
		String[] hostArray = new String[args.length-1];
		for(int i=0; i< (args.length-1) ; i++)
			hostArray[i] = args[i];

		try{
			jConfig.config(hostArray,pullMode);
		} catch (Exception e) {
			PsiLog.logError("3010007", e);
		}
	}
}
