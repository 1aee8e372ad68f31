/*
 * Builds XML responses for two request methods, chosen by the text of the request's referral
 * method element. Both start by loading every environment from the main query store into
 * applicationsMap, keyed by environment ID. The applications method merges those environments with
 * per-application rows gathered from all proxies, filters them by the user's view permission, adds
 * derived columns, sorts them and writes one rowset. The topology method attaches tiers and their
 * outgoing connections to a single environment and emits one row per tier plus one row per
 * connection. Instance maps and the result list are shared state, cleared and refilled on each
 * call.
 */
package com.sydalia.tpm.requests.applications;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.federation.FederationRequestor;
import com.sydalia.shared.util.federation.ProxyResponse;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.tpm.shared.Constants;
import com.sydalia.tpm.shared.FpLogger;
import com.sydalia.tpm.shared.QueryUtilities;
import com.sydalia.tpm.shared.RequestParser;
import com.sydalia.tpm.shared.ResponseUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

public class RequestGetApplications implements InterfaceRequestXml
{
	private static final String APPLICATIONS_METHOD = "applications";
	private static final String TOPOLOGY_METHOD = "topology";
	
	/* Topology - Start */
	private static final String NODE_ID = "NODE_ID";
	/**
	 * Column names for topology rows; tier rows and connection rows both carry all of them,
	 * leaving the unused ones empty so each row has the same shape.
	 */
	private static final String IS_EDGE = "IS_EDGE";
	private static final String SOURCE = "SOURCE_ID";
	private static final String TARGET = "TARGET_ID";
	private static final String NODE_NAME = "NODE_NAME";
	private static final String NODE_TYPE = "NODE_TYPE";
	private static final String NODE_TECHNOLOGY = "NODE_TECHNOLOGY";
	private static final String NODE_TEXT = "NODE_TEXT";
	private static final String NODE_SIZE = "NODE_SIZE";
	private static final String EDGE_SIZE = "EDGE_SIZE";
	private static final String LABEL_LINK = "LABEL_LINK";
	private static final String NODE_LINK = "NODE_LINK";
	private static final String SM_TIER_ID = "SM_TIER_ID";
	private static final String SM_TIER_TYPE = "SM_TIER_TYPE";
	private static final String MAIN_APPLICATION_ID = "MAIN_APPLICATION_ID";
	
	/**
	 * Values written to TOPOLOGY_RESOURCE_NUM in createResultList; which one is picked depends on
	 * the packaged application type, the upgrade status and isVcenterInstalled.
	 */
	protected static final String TOPOLOGY_RESOURCE_NUM_EMPTY = "334";
	protected static final String TOPOLOGY_RESOURCE_NUM_TRANS_ALERTS = "335";
	protected static final String TOPOLOGY_RESOURCE_NUM_ALL_LINKS = "336";
	protected static final String TOPOLOGY_RESOURCE_NUM_INFRA_ALERTS = "337";
	protected static final String TOPOLOGY_RESOURCE_NUM_ALERTS = "338";
	/* Topology - End */
	
	Map<String, Environment> applicationsMap = new HashMap<String, Environment>();
	/**
	 * Proxy rows keyed by application name, so createResultList can look them up by environment
	 * name; applicationsMap, above it, is keyed by environment ID.
	 */
	Map<String, Element> applicationsDataMap = new HashMap<String, Element>();
	/* Contains the data to be returned to the GUI */
	List<Element> resultList = new LinkedList<Element>();
	
	/**
	 * Output is written into the response element given to doWork, so no stream is returned here.
	 */
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}

	public void doWork(Element request, Element response) throws Throwable
	{
		try 
		{	
			// Runs before either branch, because updateTiersListForLegends and
			// getTopologyViewForEnvironment both look environments up in applicationsMap and would
			// fail on a missing entry.
			retrieveAllApplicationsFromMain();
			Element method = request.getChild("referral").getChild("method");

			if (method.getText().equals(APPLICATIONS_METHOD))
			{
				// With no environments the proxies are not queried, and the response is an empty
				// rowset with error code "0".
				if(applicationsMap != null && applicationsMap.size() > 0)
				{
					retrieveApplicationsDataFromProxies(request);
					
					updateTiersListForLegends();
					
					createResultList(request);
					
					sortResultList(request);
				}
				
				buildResponseForGUI(request,response);
			}
			else if (method.getText().equals(TOPOLOGY_METHOD))
			{
				// Topology is only built when the predicate key is MAIN_APPLICATION_ID; any other
				// key, or an unknown method text, leaves the response unchanged.
				Element predicate = request.getChild("parameters").getChild("context").getChild("navigation").getChild("predicate");
				
				if(predicate.getAttribute("key").getValue().equals(MAIN_APPLICATION_ID))
				{
					String envID = predicate.getChild("value").getText();
					getTopologyViewForEnvironment(envID);
					buildGUIResponseForTopologyView(envID, request, response);
				}
			}
		} 
		catch (Exception e) 
		{
			// Any Exception from the steps above, including null pointers from missing request
			// children or unknown tier environment IDs, becomes an error element in the response;
			// Throwables that are not Exceptions propagate to the caller.
			response.addContent(RequestParser.buildErrorResponseElem(request.getAttributeValue("id"),36624, e.getMessage(), e));
		}
	}

	/**
	 * Retrieve the data from all working Focal Points related to the applications in applicationsMap (on completion: populated applicationsDataMap)
	 * @param request
	 */
	private void retrieveApplicationsDataFromProxies(Element request) throws Throwable
	{
		// Passed to FederationRequestor together with the request document, which is forwarded
		// unchanged to every proxy.
		int timeout = 30000;
		FederationRequestor federation = new FederationRequestor("tp-run-rh" ,
				"/product_n_code/TP/FP",
				request.getDocument(), timeout);

		// get response from FPs
		LinkedList<ProxyResponse> responses = null;
		responses = federation.sendToAllProxies();

		Document proxyResponseDoc;
		// Cleared before the loop so rows from an earlier call cannot leak into this one.
		applicationsDataMap.clear();

		// process results
		boolean gotDataForAtLeastOneEnv = false; // In case no Proxy fails, but also no data is returned from any Proxy
		// Failures are handled per proxy: one proxy's error or unparsable reply is logged and
		// skipped, and the remaining proxies are still processed.
		for (ProxyResponse proxyResponse : responses)
		{
			if (proxyResponse.getError() == null)
			{
				try
				{
					proxyResponseDoc = proxyResponse.getResponseAsXml();
					Element proxyResp = proxyResponseDoc.getRootElement();
					
					Element proxyRowset = proxyResp.getChild("rowset");
					Element error = proxyRowset.getChild("error");
					String errorCode = error.getChildText("code");
					
					// Only code "0" counts as success; a proxy reporting any other code is skipped
					// silently and does not set gotDataForAtLeastOneEnv.
					if (errorCode.equals("0"))
					{
						List<Element> applicationsRows = proxyRowset.getChildren("row");
						for(Element applicationRow : applicationsRows)
							applicationsDataMap.put(applicationRow.getChildText(Constants.ProxyQueryFields.APPLICATION_NAME.name()),applicationRow);
						gotDataForAtLeastOneEnv = true;
					}
					
				}
				catch (Exception e)
				{
					FpLogger.getLogger().warning("Parsing proxy response failed, error=" + e.getMessage(), e);
				}
			}
			else
			{
				FpLogger.getLogger().severe( "-1", "Failed to get applications data from proxy, proxyId=" + proxyResponse.getProxyId() + ". error=" + proxyResponse.getError(), null);
			}
		}
		
		// Fails the whole request only when no proxy succeeded; a successful proxy with zero rows
		// still counts, so an empty but error-free reply is accepted.
		if(!gotDataForAtLeastOneEnv)
			throw new PssInternalException("Failed to get applications data. For more details, see TPM focalpoint trace file.");
	}
	
	/**
	 * Retrieve all the applications info from TP Main (on completion: populated applicationsMap)
	 */
	private void retrieveAllApplicationsFromMain() throws Exception
	{
		List<Element> rows;
		StringBuffer errorsDetailsSbf = new StringBuffer("");	
		
	    rows = (List<Element>) QueryUtilities.runQuery("getAllEnvironments", "in_tp_predefined_queries.xml", (Hashtable<String, String>)null,(List<BindVariable>) null, errorsDetailsSbf);
		
	    // Cleared after the query but before the error check, so on a query error the map is left
	    // empty when the exception is thrown.
	    applicationsMap.clear();
	    
		if(errorsDetailsSbf.length() > 0)
			throw new PssInternalException(errorsDetailsSbf.toString());

		for(Element row : rows)
		{
			Environment currentEnv = new Environment();
			
			if(currentEnv != null)
			{
				QueryUtilities.parseRow(currentEnv, row);
				// Keyed by environment ID; a repeated ID keeps the last parsed row.
				applicationsMap.put(currentEnv.getEnvID(),currentEnv);
			}
		}
	}
	
	/**
	 * Populate the legends objects 
	 */
	private void updateTiersListForLegends()  throws Exception
	{
		List<Element> rows;
		StringBuffer errorsDetailsSbf = new StringBuffer("");	
		
		rows = (List<Element>) QueryUtilities.runQuery("getAllTiers", "in_tp_predefined_queries.xml", (Hashtable<String, String>)null,(List<BindVariable>) null, errorsDetailsSbf);
		
		if(errorsDetailsSbf.length() > 0)
			throw new PssInternalException(errorsDetailsSbf.toString());

		for(Element row : rows)
		{
			Tier currentTier = new Tier();
			
			QueryUtilities.parseRow(currentTier, row);
			// Every tier must belong to an environment already in applicationsMap; an unknown
			// environment ID makes get return null and the call throws. Environments are rebuilt
			// on each call, so tiers do not accumulate across requests.
			applicationsMap.get(currentTier.getEnvID()).getTiers().add(currentTier);
		}	
	}
	
	private void getTopologyViewForEnvironment(String envID) throws Exception
	{
		List<Element> rows;
		StringBuffer errorsDetailsSbf = new StringBuffer("");	
		
		rows = (List<Element>) QueryUtilities.runQuery("getAllConnections", "in_tp_predefined_queries.xml", (Hashtable<String, String>)null,(List<BindVariable>) null, errorsDetailsSbf);
		
		if(errorsDetailsSbf.length() > 0)
			throw new PssInternalException(errorsDetailsSbf.toString());
		
		// Adjacency list from source tier ID to its target tier IDs; repeated source/target pairs
		// are kept as repeated entries.
		Map<String, List<String>> connections = new HashMap<String, List<String>>();
		
		for(Element row : rows)
		{
			String sourceID = row.getChildText("SOURCE_ID");
			String targetID = row.getChildText("TARGET_ID");
			
			if (connections.get(sourceID) != null)
				connections.get(sourceID).add(targetID);
			else
			{
				List<String> targets = new ArrayList<String>();
				targets.add(targetID);
				// Creates the list on the first row for a source; later rows for the same source
				// append to it. For rows (1,2),(1,3),(4,2) the map becomes {1:[2,3], 4:[2]}.
				connections.put(row.getChildText("SOURCE_ID"), targets);
			}
		}
		
		List<BindVariable> variables = new ArrayList<BindVariable>();
		variables.add(new BindVariable(1,envID,"NUMBER"));

		// Reuses errorsDetailsSbf; the earlier check throws when it is non-empty, so any text
		// found below comes from this second query only.
		rows = (List<Element>) QueryUtilities.runQuery("getEnvTiers", "in_tp_predefined_queries.xml", (Hashtable<String, String>)null, variables, errorsDetailsSbf);
		
		if(errorsDetailsSbf.length() > 0)
			throw new PssInternalException(errorsDetailsSbf.toString());
		
		for(Element row : rows)
		{
			Tier currentTier = new Tier();
			
			QueryUtilities.parseRow(currentTier, row);
			// Tiers with no outgoing connections get null targets, which
			// buildGUIResponseForTopologyView checks before iterating.
			currentTier.setTargets(connections.get(currentTier.geTierID()));
			applicationsMap.get(currentTier.getEnvID()).getTiers().add(currentTier);
		}	
	}


	/**
	 * Create the result list, by iterating over the applicationMap and adding the applications the user is allowed to view.
	 * @param request
	 * @throws PssInternalException 
	 * @throws NumberFormatException 
	 */
	private void createResultList(Element request) throws NumberFormatException, PssInternalException {
		//make sure resultList is clear
		resultList.clear();
		//reset the upgrade applications instance held by Environment
		Environment.nullUpgradeApplicationsInstance();
		//for each environment in the applications map - do :
		for(String envIdKey : applicationsMap.keySet()){
			// Environments reported as empty are left out entirely, even before the permission
			// check.
			Environment env = applicationsMap.get(envIdKey);
			if(env.isEmptyEnvironment()){
				continue;
			}
			//check permissions
			UserPermissionsManager manager =  new UserPermissionsManager(Integer.parseInt(request.getChildText("login-user-id")));  
			Permission[] permissions = {UserPermissionsManager.MONITOR_VIEW};  
			boolean hasPermission = manager.hasPermission(UserPermissionsManager.RESOURCE_TYPE_ENVIRONMENT, env.getEnvID(), true, permissions);  
			if(hasPermission){
				//get the element by using full environment name as the row name
				Element envElement = applicationsDataMap.get(env.getEnvName());
				//if no such environment was returned from the proxies, it's an empty application and we'll create an empty application
				if(envElement == null){
					// Environments the user may view but that no proxy returned are still listed,
					// built from the environment data alone.
					EmptyApplication emptyApplication = new EmptyApplication(env);
					resultList.add(emptyApplication.getRow());
					continue;
				}
				String packagedApplicationTypeValue = env.getPackagedApplicationType();
				//clear values of resources that are not shown according to packaged application type
				switch (Constants.PackagedApplicationType.valueOf(packagedApplicationTypeValue)) {
				case SAP:
					//clear GROSS_TIME_AVG
					envElement.setContent(Constants.ProxyQueryFields.GROSS_TIME_AVG.getIndex(), new Element(Constants.ProxyQueryFields.GROSS_TIME_AVG.name()));
				// The first case has no break, so it clears GROSS_TIME_AVG and then falls through
				// to clear the same columns as the grouped cases below.
				case PeopleSoft:
				case OracleApplication:
				case Siebel:
					//clear WEB_CLIENT_TIME_AVG
					envElement.setContent(Constants.ProxyQueryFields.WEB_CLIENT_TIME_AVG.getIndex(), new Element(Constants.ProxyQueryFields.WEB_CLIENT_TIME_AVG.name()));
					//clear WEB_SERVER_TIME_AVG
					envElement.setContent(Constants.ProxyQueryFields.WEB_SERVER_TIME_AVG.getIndex(), new Element(Constants.ProxyQueryFields.WEB_SERVER_TIME_AVG.name()));
					//clear J2EE_TIME_AVG
					envElement.setContent(Constants.ProxyQueryFields.J2EE_TIME_AVG.getIndex(), new Element(Constants.ProxyQueryFields.J2EE_TIME_AVG.name()));
					//clear DOT_NET_TIME_AVG
					envElement.setContent(Constants.ProxyQueryFields.DOT_NET_TIME_AVG.getIndex(), new Element(Constants.ProxyQueryFields.DOT_NET_TIME_AVG.name()));
					//clear DATABASE_TIME_AVG
					envElement.setContent(Constants.ProxyQueryFields.DATABASE_TIME_AVG.getIndex(), new Element(Constants.ProxyQueryFields.DATABASE_TIME_AVG.name()));
					//clear TUXEDO_TIME_AVG
					envElement.setContent(Constants.ProxyQueryFields.TUXEDO_TIME_AVG.getIndex(), new Element(Constants.ProxyQueryFields.TUXEDO_TIME_AVG.name()));
					//clear SAP_RFC_TIME_AVG
					envElement.setContent(Constants.ProxyQueryFields.SAP_RFC_TIME_AVG.getIndex(), new Element(Constants.ProxyQueryFields.SAP_RFC_TIME_AVG.name()));
					//clear CONTENT_MANAGER_TIME_AVG
					envElement.setContent(Constants.ProxyQueryFields.CONTENT_MANAGER_TIME_AVG.getIndex(), new Element(Constants.ProxyQueryFields.CONTENT_MANAGER_TIME_AVG.name()));
					//clear EXITPOINT_TIME_AVG
					envElement.setContent(Constants.ProxyQueryFields.EXITPOINT_TIME_AVG.getIndex(), new Element(Constants.ProxyQueryFields.EXITPOINT_TIME_AVG.name()));
					//clear UNMONITORED_TIME_AVG
					envElement.setContent(Constants.ProxyQueryFields.UNMONITORED_TIME_AVG.getIndex(), new Element(Constants.ProxyQueryFields.UNMONITORED_TIME_AVG.name()));	
					break;
				// Any other type keeps every proxy column as returned.
				default:
					//do nothing here
					break;
				}
				//add a child element for upgrade status
				String upgradeStatusStr = env.getUpgradeStatusForGUI();
				Element upgradeStatus = new Element(Constants.ProxyQueryFields.UPGRADE_STATUS.name());
				upgradeStatus.setText(upgradeStatusStr);
				envElement.addContent(upgradeStatus);
				//add the proxy ID to the element
				Element proxyIdElement = new Element(Constants.ProxyQueryFields.INEN_INPX_ID.name());
				proxyIdElement.setText(env.getProxyID());
				envElement.addContent(proxyIdElement);
				//add main application id
				Element mainEnvIdElement = new Element(Constants.ProxyQueryFields.MAIN_APPLICATION_ID.name());
				mainEnvIdElement.setText(env.getEnvID());
				envElement.addContent(mainEnvIdElement);
				//add topology view resource num for click event
				Element topologyResourceNum = new Element(Constants.ProxyQueryFields.TOPOLOGY_RESOURCE_NUM.name());
				/* 
				 * Upgrade status transition to resource num -
				 * for upgraded / not_upgraded (and PeopleSoft) - if vCenter is installed there is a link to the All Links topology view
				 * otherwise, a link to the Transactions with Alerts topology view.
				 * for SAP, Oracle Applications and any other upgrade status - if vCenter is installed there is a link
				 * to the Infrastructure Alerts topology view, otherwise to the Alerts topology view.
				 */
				if(packagedApplicationTypeValue.equals(Constants.PackagedApplicationType.SAP.name()) ||
			   	   packagedApplicationTypeValue.equals(Constants.PackagedApplicationType.OracleApplication.name()))
				{
					if(env.isVcenterInstalled())
						topologyResourceNum.setText(TOPOLOGY_RESOURCE_NUM_INFRA_ALERTS);
					else 
						topologyResourceNum.setText(TOPOLOGY_RESOURCE_NUM_ALERTS);
				}
				//PeopleSoft is treated as upgraded
				else if(packagedApplicationTypeValue.equals(Constants.PackagedApplicationType.PeopleSoft.name()) || 
					   upgradeStatusStr.equals("UPGRADED") ||
					   upgradeStatusStr.equals("NOT_UPGRADED"))
				{
					if(env.isVcenterInstalled())
						topologyResourceNum.setText(TOPOLOGY_RESOURCE_NUM_ALL_LINKS);
					else 
						topologyResourceNum.setText(TOPOLOGY_RESOURCE_NUM_TRANS_ALERTS);
				}
				else if(env.isVcenterInstalled())
					topologyResourceNum.setText(TOPOLOGY_RESOURCE_NUM_INFRA_ALERTS);
				else 
					topologyResourceNum.setText(TOPOLOGY_RESOURCE_NUM_ALERTS);
					
				envElement.addContent(topologyResourceNum);
				//add packaged application type to element
				Element packagedApplicationType = new Element(Constants.ProxyQueryFields.PACKAGED_APPLICATION_TYPE.name());
				packagedApplicationType.setText(packagedApplicationTypeValue);
				envElement.addContent(packagedApplicationType);
				//add to the envElement all of the tiers for the legends hover
				addTiersList(env, envElement);
				// The row is still attached to the proxy response document, and a JDOM element may
				// have only one parent, so it is detached before being added to the response
				// later.
				envElement.detach();
				resultList.add(envElement);
			}
		}
		
	}

	/**
	 * Sorts the result list according to the sort column and direction in the request. 
	 * @param request
	 */
	private void sortResultList(Element request)
	{
		// Get the sorting instruction from the request
		Element sortElement = request.getChild("parameters").getChild("display").getChild("sort").getChild("column");
		// Sorting happens only when both key and direction attributes are present; a missing sort
		// or column element, however, throws on the chain above.
		String sortColumn = sortElement.getAttributeValue("key");
		String sortOrder = sortElement.getAttributeValue("direction");
		if(sortColumn != null && sortOrder != null)
		{
			// sort
			Collections.sort(resultList, new ApplicationComparator(sortColumn,sortOrder));
		}
	}

	/**
	 * builds GUI response for applications
	 * @param request
	 * @param response
	 */
	private void buildResponseForGUI(Element request, Element response)
	{
		Element responseRowsets = new Element("rowsets");
		Element responseRowset = new Element("rowset");
		responseRowset.setAttribute(new Attribute("id", request.getAttributeValue("id")));
		responseRowset.addContent(ResponseUtil.createErrorElement("0"));
		responseRowsets.addContent(responseRowset);
		
		for(Element appElement : resultList)
		{
			// Detached again because a JDOM element may belong to only one parent when added to
			// responseRowset.
			appElement.detach();
			responseRowset.addContent(appElement);
		}

		response.addContent(responseRowsets);
	}

	
	private void buildGUIResponseForTopologyView(String envId, Element request, Element response)
	{
		Element responseRowsets = new Element("rowsets");
		Element responseRowset = new Element("rowset");
		responseRowset.setAttribute(new Attribute("id", request.getAttributeValue("id")));
		responseRowset.addContent(ResponseUtil.createErrorElement("0"));
		
		// An unknown environment ID still yields a rowset with error code "0" and no rows, plus a
		// logged warning.
		if (applicationsMap.get(envId) != null)
		{
			List<Tier> tiers = applicationsMap.get(envId).getTiers();
			int rowsCounter = 0;
			String oracleOrSQLTierId = null;
			String oracleOrSQLTierType = null;
			for(Tier tier : tiers)
			{

				Element tierRow = new Element("row");
				// rownum is one counter across tier and connection rows: a tier with two targets
				// takes rownums 0, 1 and 2, and the next tier starts at 3.
				tierRow.setAttribute("rownum", "" + rowsCounter++);
				tierRow.addContent(new Element(NODE_ID).setText(tier.geTierID()));
				tierRow.addContent(new Element(IS_EDGE).setText("false"));
				tierRow.addContent(new Element(SOURCE));
				tierRow.addContent(new Element(TARGET));
				tierRow.addContent(new Element(NODE_NAME).setText(tier.getTierName()));
				tierRow.addContent(new Element(NODE_TEXT).setText(tier.getTierText()));
				tierRow.addContent(new Element(NODE_TECHNOLOGY).setText(tier.getTierTechnology()));
				tierRow.addContent(new Element(NODE_TYPE).setText(tier.getTierType()));
				tierRow.addContent(new Element(NODE_SIZE).setText("0"));
				tierRow.addContent(new Element(EDGE_SIZE).setText("0"));
				tierRow.addContent(new Element(SM_TIER_ID));
				tierRow.addContent(new Element(SM_TIER_TYPE));
				tierRow.addContent(new Element(LABEL_LINK).setText("true"));
				tierRow.addContent(new Element(NODE_LINK).setText("true"));
				
				// Remembers the last tier of type "OR" or "SQ"; if several exist, only the last
				// one in the list is used in the pass below.
				if(tier.getTierType().equals("OR") || tier.getTierType().equals("SQ"))
				{
					oracleOrSQLTierId = tier.geTierID();
					oracleOrSQLTierType = tier.getTierType();
				}
				
				responseRowset.addContent(tierRow);
				// Connection IDs restart at 0 for each tier, so connection rows of different tiers
				// can share a NODE_ID; SOURCE and TARGET tell them apart.
				int edgeId = 0;
				if (tier.getTargets() != null)
				{
					for (String target : tier.getTargets())
					{
						Element connectionRow = new Element("row");
						connectionRow.setAttribute("rownum", "" + rowsCounter++);
						connectionRow.addContent(new Element(NODE_ID).setText("" + edgeId++));
						connectionRow.addContent(new Element(IS_EDGE).setText("true"));
						connectionRow.addContent(new Element(SOURCE).setText(tier.geTierID()));
						connectionRow.addContent(new Element(TARGET).setText(target));
						connectionRow.addContent(new Element(NODE_NAME));
						connectionRow.addContent(new Element(NODE_TEXT).setText("0"));
						connectionRow.addContent(new Element(NODE_TECHNOLOGY));
						connectionRow.addContent(new Element(NODE_TYPE));
						connectionRow.addContent(new Element(NODE_SIZE).setText("0"));
						connectionRow.addContent(new Element(EDGE_SIZE).setText("0"));
						connectionRow.addContent(new Element(LABEL_LINK).setText("false"));
						connectionRow.addContent(new Element(NODE_LINK).setText("false"));
						connectionRow.addContent(new Element(SM_TIER_ID));
						connectionRow.addContent(new Element(SM_TIER_TYPE));
					
						responseRowset.addContent(connectionRow);
					}
				}
			}
			//add oracle or sql tier id and type ,only to SM tiers
			List<Element> rows = responseRowset.getChildren("row");
			for (Element row : rows) {
				if(row.getChild("NODE_TYPE").getText() != null 
						&& !row.getChild("NODE_TYPE").getText().equals(""))
				{
					if(row.getChild("NODE_TYPE").getText().equals("SM")){

						row.getChild("SM_TIER_ID").setText(oracleOrSQLTierId);
						row.getChild("SM_TIER_TYPE").setText(oracleOrSQLTierType);
					}
				}
			}
		}
		else
			FpLogger.getLogger().warning("The selected application id: " + envId + " is not exists in applicationsMap", null);
		
		responseRowsets.addContent(responseRowset);
		response.addContent(responseRowsets);
	}

	/**
	 * Add the tiers list for the legends hover (not for the legends, for the tiers themselves)
	 * @param env
	 * @param envElement
	 */
	private void addTiersList(Environment env, Element envElement) {
		List<Tier> tiers = env.getTiers();
		// Starts at 1 so the names run TIER_NAME1 to TIER_NAME10; tiers whose type is not in the
		// list below use no number.
		int tiersCounter = 1;
		for (Tier tier : tiers) {
			String tierType = tier.getTierType();
			if(tierType.equals("WW") || 
					tierType.equals("DN") ||
					tierType.equals("JE") ||
					tierType.equals("SP") ||
					tierType.equals("OA") ||
					tierType.equals("TU") ||
					tierType.equals("OR") ||
					tierType.equals("SY") ||  
					tierType.equals("UD") || 
					tierType.equals("SQ")
					){
				Element tierName = new Element("TIER_NAME"+tiersCounter);
				tierName.setText(tier.getTierName());
				envElement.addContent(tierName);
				//increase to show only the top ten tiers
				tiersCounter++;
			}
			// The check runs after every tier, matching or not, so the loop stops right after the
			// tenth matching tier; for example, 12 matching tiers yield only the first ten names.
			if(tiersCounter > 10){
				break;
			}
		}
		
	}

}
