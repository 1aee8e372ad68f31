/*
 * Tells collector servers which time slice size to use after a configuration change.
 * serverClassFunction reads the work mode from the request. CLUSTER or ENVIRONMENT_SETTINGS is
 * treated as an instance move: the moved instance's server is found by querying all
 * server/instance rows, and only that server is notified. Any other mode sends the size to every
 * server hosting an instance in the listed environments, or in all environments when no list is
 * given. Both paths query instances first, then load slice sizes per environment, then start one
 * CollectorSet per distinct server; a progress reply is written only after that succeeds.
 */
package com.sydalia.tpm.expert.dotnet.informer;

import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.shared.pw.SliceSizeDataManager;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlUtility;
import com.sydalia.tpm.expert.dotnet.gui.CollectorSet;
import com.sydalia.tpm.expert.dotnet.gui.XMLTags;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Holds no state between calls; every call queries the database and the slice size manager afresh.
 */
public class TimeSliceConfigChangeHandler implements ServerClassInterface {
	
	private static final String PW_DB_POOL = "pw";
	private static final String PDQ_FILE_NAME = "in_dn_predefined_queries.xml";	
	private static final String PDQ_ALL_INST_SERVERS_QUERY_NAME = "GetAllInstancesServersDetails";	
	
	private static final String ENV_ID_COL = "ENV_ID";
	private static final String SERVER_ID_COL = "SRV_ID";
	private static final String SERVER_NAME_COL = "SRV_NAME";
	private static final String INSTANCE_ID_COL = "INST_ID";
	private static final String INSTANCE_NAME_COL = "INST_NAME";
	
	private static final String COLLECTOR_REQUEST_ID = "update-time-slice-size";
	
	public static final String WORK_MODE_TAG = "work-mode";
	public static final String FREE_PARAMS_TAG = "free-parameters";
	public static final String INSTANCE_ID_TAG = "instance-id";
	
	public static final String UPDATED_ENV_LIST = "updated-env-list";

	public TimeSliceConfigChangeHandler() throws PssInternalException {
		super();
	}
	
	/**
	 * Any exception from either branch propagates before the progress reply is written, so the
	 * caller receives no reply text on failure.
	 */
	public void serverClassFunction(ServerClassDataInterface data)throws Exception{
		Document requestDoc = data.getXml();
		
		// Inspect the reason of request coming from the caller
		Element requestRoot = requestDoc.getRootElement();
		String requestType = requestRoot.getChildText(WORK_MODE_TAG);
		
		// Handle the code differently for instance move.
		// If it's an instance move then we need to notify only the moved instance server to load the slice size.
		if (isInstanceMoveEvent(requestType)){
			Logger.fine("TimeSliceConfigChangeHandler: got instance move event");
			
			String instanceId = getInstanceIdFromRequest(requestRoot);
			
			handleTimeSliceChangeForInstanceMove(instanceId);
			
			Logger.fine("TimeSliceConfigChangeHandler: finished instance move event processing");
		}
		else{
			Logger.fine("TimeSliceConfigChangeHandler: got environment time slice change event");
			// Check whether an environment list of environments whose slice size was changed is specified.
			// If it's specified then the notifications should be sent 
			// only to instances belonging to the environments from the list. 
			List<String> envIdsList = getEnvIdsListFromRequest(requestRoot);
			
			handleEnvironmentTimeSliceSizeUpdate(envIdsList);
			
			Logger.fine("TimeSliceConfigChangeHandler: finished environment time slice change event processing");
		}
		
		// Fixed progress text written as UTF-8 once processing has completed.
		String response = "+PROGRESS\n+100 100\n";
		data.getOutputStream().write(response.getBytes("UTF-8"));
	}
	
	/**
	 * Passing null means no environment filter, so every server with any instance is notified.
	 */
	public void syncAllTheTimeSliceSettings() throws PssInternalException{
		handleEnvironmentTimeSliceSizeUpdate(null);
	}
	
	/**
	 * A null or empty envIdsList means all environments; instances are queried before slice sizes
	 * so that a failed query stops the run before any notification is sent.
	 */
	private void handleEnvironmentTimeSliceSizeUpdate(List<String> envIdsList) throws PssInternalException{
		// Run predefined query to get all server/instance combination in the DB
		List<InstanceInfo> allServerInstancesList = queryAllServerInstancesForEnv(envIdsList);
		
		// Get time slice size for all the environments.
		Map<Integer, Integer> environmentsTimeSliceSizesMap = getTimeSlicesSizesForAllTheEnvironments(envIdsList);
		
		// Notify all the collector servers with the time slice size for the servers environments
		notifyCollectors(allServerInstancesList, environmentsTimeSliceSizesMap);		
	}

	/**
	 * Refreshes the slice sizes and keeps only the wanted environments. Example: with envIdsList
	 * ["3"] and sizes for DEFAULT_ENVID, 3 and 5, the result holds DEFAULT_ENVID and 3, and 5 is
	 * dropped. A failed refresh is rethrown with code 8020024, and a null map raises code 8020023.
	 */
	private Map<Integer, Integer> getTimeSlicesSizesForAllTheEnvironments(List<String> envIdsList) throws PssInternalException{
		Map<Integer, Integer> envsTimeSliceSizesMap = new HashMap<Integer, Integer>();
		
			Map<Integer, Integer> envsSliceSizesMap = null;
			try{
				envsSliceSizesMap = SliceSizeDataManager.getInstance().getSliceSizeListWithRefresh();
			}
			catch(PssInternalException pse){
				String errorCode = "8020024";
				Logger.severe(errorCode, pse);
				
				throw new PssInternalException(Integer.parseInt(errorCode), pse.getMessage());
			}
			
			if (envsSliceSizesMap == null){
				String errorCode = "8020023";
				
				throw new PssInternalException(Integer.parseInt(errorCode));
			}
				
			// keep only the time slice sizes of the requested environments
			// and of the default environment
			for (Integer envIdObj : envsSliceSizesMap.keySet()){
				Integer sliceSizeObj = envsSliceSizesMap.get(envIdObj);
				// The default environment entry is always kept so getTimeSliceSizeForCollector can
				// fall back to it; ids are compared as exact decimal strings.
				if (envIdsList == null || 
					envIdsList.isEmpty() ||
					envIdObj.intValue() == SliceSizeDataManager.DEFAULT_ENVID ||
					envIdsList.contains(envIdObj.toString())){
					
					envsTimeSliceSizesMap.put(envIdObj, sliceSizeObj);
				}
			}

		
		return envsTimeSliceSizesMap;
	}

	/**
	 * Sends one notification per distinct server; a server whose size cannot be resolved is logged
	 * with 8020028 and skipped while the loop continues.
	 */
	private void notifyCollectors(List<InstanceInfo> serverInstancesList, Map<Integer, Integer> environmentsTimeSliceSizesMap) throws PssInternalException{
		
		List<String> collectorServersList = getCollectorServersList(serverInstancesList);
		
		for (String collectorServerName : collectorServersList) {
			// Get the time slice size
			String sliceSize = getTimeSliceSizeForCollector(collectorServerName, serverInstancesList, environmentsTimeSliceSizesMap);
			if (sliceSize != null){
				// Build the request to collector
				Element collectorRequestRoot = buildCollectorRequestRoot(collectorServerName, sliceSize);
				
				// Send the notification to the collector
				
				Logger.fine("Sending potential time slice size change notification to collector " + collectorServerName);
				// Passes false where SmartlinkUpdater passes createIfNotExist, and starts the
				// request at once.
				CollectorSet cg = new CollectorSet(COLLECTOR_REQUEST_ID, collectorServerName, collectorRequestRoot, false, true);
				cg.start();
				Logger.fine("Sent potential time slice size change notification to collector " + collectorServerName);
			}
			else{
				/*
				 * Could not determine the time slice size for the collector server.
				 */
				Logger.severe("8020028", new String[] {collectorServerName});
			}
		}
	}
	
	/**
	 * Wraps one instance in a list so the single-server case goes through the same
	 * notifyCollectors path.
	 */
	protected void notifyCollector(InstanceInfo instanceInfo, Map<Integer, Integer> timeSliceSizesMap) throws PssInternalException{
		List<InstanceInfo> instInfosList = new ArrayList<InstanceInfo>(1);
		instInfosList.add(instanceInfo);
		
		notifyCollectors(instInfosList, timeSliceSizesMap);
	}
	
	/**
	 * Runs the all-instances query on the pw pool and keeps rows whose ENV_ID text is in
	 * envIdsList, or every row when the list is null or empty. Any exception, including the
	 * error-code check below, is logged and rethrown with code 8020026 and the original message.
	 */
	private List<InstanceInfo> queryAllServerInstancesForEnv(List<String> envIdsList) throws PssInternalException{
		List<InstanceInfo> instInfosList = new ArrayList<InstanceInfo>();
		
		try
		{
			QueriesBuilder queriesBuilder = new QueriesBuilder(PW_DB_POOL, true);			
			queriesBuilder.addPreDefinedRequest( PDQ_ALL_INST_SERVERS_QUERY_NAME , PDQ_ALL_INST_SERVERS_QUERY_NAME , PDQ_FILE_NAME , null, null, null);
			Document doc = queriesBuilder.runRequestInFocal();
			
			
			if(isErrorResponse(doc.getRootElement()))
				throw new PssInternalException("Unable to run predefined query " + PDQ_ALL_INST_SERVERS_QUERY_NAME);
			
			Element rowsets = doc.getRootElement();
			Element rowset = rowsets.getChild(XMLTags.ROWSET);
			List<Element> rows = XmlUtility.getChildren(rowset, XMLTags.ROW);
			
			for(Element row : rows)
			{
				String envId = row.getChildText(ENV_ID_COL);
				
				if(envIdsList == null || 
				   envIdsList.isEmpty() || 
				   envIdsList.contains(envId)){
					
					String serverId = row.getChildText(SERVER_ID_COL);
					String serverName = row.getChildText(SERVER_NAME_COL);
					String instanceId = row.getChildText(INSTANCE_ID_COL);
					String instanceName = row.getChildText(INSTANCE_NAME_COL);
					
					InstanceInfo instanceInfo = new InstanceInfo(serverId, serverName, instanceId, instanceName, envId);
					
					instInfosList.add(instanceInfo);
				}
			}
			
			return instInfosList;
		}		
		catch(Exception e)
		{
			String errorCode = "8020026"; 			
			Logger.severe(errorCode, e);
			
			throw new PssInternalException(Integer.parseInt(errorCode), e.getMessage());
		}

	}
	
	/**
	 * Removes duplicate server names while keeping first-seen order; a null list gives an empty
	 * result.
	 */
	private List<String> getCollectorServersList(List<InstanceInfo> serverInstancesList){
		List<String> collectorsList = new ArrayList<String>();
		if(serverInstancesList != null){
			for(InstanceInfo instInfo : serverInstancesList){
				String collectorServerName = instInfo.getServerName();
				
				if (!collectorsList.contains(collectorServerName))
					collectorsList.add(collectorServerName);
			}
		}				
		
		return collectorsList;
	}
	
	/**
	 * Builds a Collector.xml request that sets the aggregator interval to the size, then appends
	 * rowsets/rowset/row/SLICE_SIZE with the same value. The size is Integer text, so it needs no
	 * escaping inside the attribute. A failure while building is logged with 8020027.
	 */
	private Element buildCollectorRequestRoot(String collectorServerName, String timeSliceSize){
		Document requestDoc = null;
		try{
			
			String docString =new StringBuilder("<parameters><file>Collector.xml</file><param>").
					   		append(XMLTags.GLOBAL_INSTANCE).
					   		append("</param><entity path=\"collector-config\" alias=\"\" name=\"\"><columns>").
					   		append("<column path=\"activity-collector/aggregator/agginterval\" textValue=\"").
					   		append(timeSliceSize).
					   		append("\" alias=\"SLICE_SIZE\"></column>").
					   		append("</columns>").
					   		append("</entity>").
					   		append("</parameters>").toString();
					   		
			
			SAXBuilder builder = new SAXBuilder();
			StringReader sr = new StringReader(docString);
			requestDoc = builder.build(sr);
			
			Element instanceElem = null;
			
			instanceElem = new Element("SLICE_SIZE");
			instanceElem.setText(timeSliceSize);
			
			Element requestRow = new Element(XMLTags.ROW);
			requestRow.addContent(instanceElem);
			
			// build the rowsets and rowset tags
			Element requestRowsets = new Element(XMLTags.ROWSETS);
			Element requestRowset = new Element(XMLTags.ROWSET);
			requestRowset.addContent(requestRow);
			requestRowsets.addContent(requestRowset);
			
			requestDoc.getRootElement().addContent(requestRowsets);
			
		}
		catch(Throwable t){
			Logger.severe("8020027", t);
		}
		
		return requestDoc.getRootElement();
	}
	
	/**
	 * Returns the size of the first instance on this server whose environment has an entry,
	 * otherwise the DEFAULT_ENVID entry, otherwise null. Example: instances in env 4 (no entry)
	 * then env 7 (size 60) give "60". Env ids must be integer text, since new Integer throws
	 * NumberFormatException otherwise.
	 */
	private String getTimeSliceSizeForCollector(String serverName, List<InstanceInfo> instInfosList, Map<Integer,Integer> envsSlicesSizesMap){
		Integer sliceSize = null;
		
		for (InstanceInfo instInfo : instInfosList){
			if (serverName.equals(instInfo.getServerName())){
				String serverEnvId = instInfo.getEnvId();
				sliceSize = envsSlicesSizesMap.get(new Integer(serverEnvId));
				if(sliceSize != null)
					return sliceSize.toString();
			}
		}
		if (sliceSize == null){
			sliceSize = envsSlicesSizesMap.get(SliceSizeDataManager.DEFAULT_ENVID);
		}
		return sliceSize == null ? null : sliceSize.toString();
	}

	/**
	 * Code 0 means success and any other integer is an error; a missing error element or
	 * non-integer code makes this throw.
	 */
	private boolean isErrorResponse(Element response)
	{
		Element errorBlock = response.getChild("error");
		String error = errorBlock.getChildText("code");

		if( (new Integer(error)).intValue() == 0)
			return false;

		return true;
	}
	
	/**
	 * Splits updated-env-list on commas with no trimming, so "3, 5" yields "3" and " 5", and " 5"
	 * matches no environment. A missing element gives an empty list, which downstream means all
	 * environments.
	 */
	private List<String> getEnvIdsListFromRequest(Element requestRoot){
		List<String> envIdsList = new ArrayList<String>();
		Element freeParamsElement = requestRoot.getChild(FREE_PARAMS_TAG);
		if (freeParamsElement != null){
			String envListParameter = freeParamsElement.getChildText(UPDATED_ENV_LIST);
			if (envListParameter != null){
				String[] envIds = envListParameter.split(",");
				for (String envIdStr: envIds){
					envIdsList.add(envIdStr);
				}
			}
		}

		
		return envIdsList;
	}
	
	/**
	 * True only for the exact texts CLUSTER and ENVIRONMENT_SETTINGS; null or any other mode takes
	 * the environment change path.
	 */
	private boolean isInstanceMoveEvent(String requestType){
		if (!"CLUSTER".equals(requestType) && !"ENVIRONMENT_SETTINGS".equals(requestType))
			return false;
		return true;
	}
	
	/**
	 * A missing free-parameters element fails inside the try and is rethrown as 8020029; a missing
	 * instance-id child just yields null.
	 */
	private String getInstanceIdFromRequest(Element requestRoot) throws PssInternalException{
		String instanceId = null;
		
		try{
			Element freeParamsElement = requestRoot.getChild(FREE_PARAMS_TAG);
			instanceId = freeParamsElement.getChildText(INSTANCE_ID_TAG);
			
			return instanceId;
		}
		catch(Throwable t){
			String errMsg = "8020029";
			Logger.severe(errMsg, t);
			throw new PssInternalException(errMsg, t);
		}	
	}
	
	/**
	 * An instance that no query row matches raises 8020030. Sizes are loaded unfiltered so the
	 * moved instance's environment is present whatever it is.
	 */
	private void handleTimeSliceChangeForInstanceMove(String instanceId) throws PssInternalException{
		// Run predefined query to get all server/instance combination in the DB
		InstanceInfo instanceInfo = queryServerDetailsForInstance(instanceId);
		if (instanceInfo == null){
			String errMsg = "8020030";
			Logger.severe(errMsg);
			throw new PssInternalException(errMsg);
		}
		
		// Get time slice size for all the environments.
		Map<Integer, Integer> environmentsTimeSliceSizesMap = getTimeSlicesSizesForAllTheEnvironments(null);
		
		// Notify the collector server with the time slice size for the servers environments
		notifyCollector(instanceInfo, environmentsTimeSliceSizesMap);		
	}
	
	/**
	 * Runs the unfiltered query and returns the first row whose instance id equals instanceId, or
	 * null when none matches.
	 */
	private InstanceInfo queryServerDetailsForInstance(String instanceId) throws PssInternalException{
		List<InstanceInfo> instInfosList = queryAllServerInstancesForEnv(null);
		for (InstanceInfo instInfo : instInfosList){
			if(instanceId.equals(instInfo.getInstanceId())){
				return instInfo;
			}
		}
		
		return null;
	}

}
